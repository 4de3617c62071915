/*
 * Exposes the SDK to the game as static calls that all share one host Activity and one result
 * callback, both stored by onCreate; the other methods read them, so onCreate must run first, and
 * onDestroy clears them. Login, account switch, user center, promoter center and real-name calls
 * start SDK screens from that Activity. Login picks the screen from the accounts kept in DBManager
 * and the current uid kept in GiantSharedPrefs. Results reach the callback through the static
 * on*Complete methods; doPay calls onPayComplete itself. Promoter settings go from doSet to server
 * requests whose outcome is broadcast as a ZTMessage instead of through the callback.
 */
package com.galbevel.jujias.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.net.MyCallback;
import com.galbevel.jujias.net.RetrofitManager;
import com.galbevel.jujias.sqlDb.DBManager;
import com.galbevel.jujias.ui.AccountManagerActivity;
import com.galbevel.jujias.ui.AccountSwitchActivity;
import com.galbevel.jujias.ui.GiantWebviewActivity;
import com.galbevel.jujias.ui.MainGiantActivity;
import com.galbevel.jujias.ui.ProgressActivity;
import com.galbevel.jujias.ui.RealinfoActivity;
import com.google.gson.Gson;
import com.plugin.ZTGiantFab;
import com.plugin.ZTLibGiant;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;
import com.ztgame.mobileappsdk.common.ZTMessage;
import com.ztgame.mobileappsdk.common.ZTPromoterUtils;
import com.galbevel.jujias.common.GiantSharedPrefs;
import com.ztgame.websdk.payment.common.CommonCallback;
import com.ztgame.websdk.payment.common.LibPlatform;
import com.ztgame.websdk.payment.common.PayCallbackInfo;
import com.ztgame.websdk.payment.common.SDKLibPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GiantSdkApi {
        /*
        *   构造方法私有化
        * */
    private GiantSdkApi(){}

        /*
        *   单例模式获取该类对象
        * */
    private static GiantSdkApi getInstance(){
        // The first null check skips the lock once the instance exists. The second, under the
        // class lock, keeps two threads that both saw null from creating two instances. onCreate
        // calls this only for that effect and ignores the returned object.
        if (null == api){
            synchronized (GiantSdkApi.class){
                if (null == api){
                    api = new GiantSdkApi();
                }
            }
        }
        return api;
    }

        /*
        * 回调接口
        * */
    public interface IGaintCallback{
        void onInitFinish(boolean result);
        void onLoginFinish(int code, AccountBean account);
        void onSwitchFinish(int code, AccountBean account);
        void onLoginConvertFinish(int code, ConvertAccountBean userInfo);
        void onPayFinish(int code, UserPayRet userPayRet);
    }

    /**
     * Status codes 0 to 11, which the javadoc of the on*Complete methods names for their code
     * argument; doPay does not map to them and forwards the payment library's own code unchanged.
     */
    public static class GiantApiStatus {
        public static final int LOGIN_SUCCESS = 0x0000;
        public static final int LOGIN_FAILE = 0x0001;
        public static final int LOGIN_CANCLE = 0x0002;
        public static final int LOGOUT_SUCCESS = 0x0003;
        public static final int LOGOUT_FAILE = 0x0004;
        public static final int LOGOUT_CANCLE = 0x0005;
        public static final int PAY_SUCCESS = 0x0006;
        public static final int PAY_FAILE = 0x0007;
        public static final int PAY_CANCLE = 0x0008;
        public static final int SWITCH_LOGIN_SUCCESS = 0x0009;
        public static final int SWITCH_LOGIN_FAILE = 0x000A;
        public static final int SWITCH_LOGIN_CANCLE = 0x000B;
    }

        /*
        * 实例化api对象
        * */
    private static GiantSdkApi api = null;

        /*
        *回调接口的实例化对象
        *验证登录时  存储是否需要显示悬浮窗的标识
        * */
    private static IGaintCallback mCallback = null;
    /**
     * Host Activity set by onCreate; every method that starts a screen, posts to the UI thread or
     * opens DBManager or GiantSharedPrefs uses it, so those calls need onCreate to have run and
     * onDestroy not yet.
     */
    private static Activity mActivity = null;
    /**
     * Set only by showOrHideFloating; while false, onResume, onPause and onDestroy leave the
     * floating button alone.
     */
    private static boolean isShowFloating = false;

        /*
        * 对外暴露的调用sdk初始化方法
        *  @activity
        * */
    public static void onCreate(Activity activity,IGaintCallback callback){
        ZTGiantCommonUtils.ZTLog.i("onCreate","初始化操作");
        try {
            getInstance();
            mActivity = activity;
            mCallback = callback;
            // initSDK and onInitFinish(true) run later on the UI thread, so the result arrives
            // after onCreate returns. The catch below only sees exceptions thrown before the
            // Runnable is posted, such as from a null activity, not failures inside initSDK.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKLibPlatform.getInstance().initSDK(mActivity);
                    if(null != mCallback){
                        mCallback.onInitFinish(true);
                    }
                }
            });

        } catch (Exception e) {
            if(null != mCallback){
                mCallback.onInitFinish(false);
            }
        }
    }

    public static void onResume() {
        if(isShowFloating) {
            ZTGiantFab.onResume();
        }
    }

    public static void onPause() {
        if(isShowFloating) {
            ZTGiantFab.onPause();
        }
    }

    public static void onDestroy() {
        if(isShowFloating) {
            ZTGiantFab.destory();
        }

        //组件退出，及时释放资源引用。
        mActivity = null;
        // With the callback gone, any later on*Complete call is dropped. api is reset so that the
        // next onCreate builds a fresh instance.
        mCallback = null;
        api = null;
    }

    /**
     *  回调用户登陆完成事件
     *
     *  @param code    返回状态码，取值 {@link GiantApiStatus }
     *  @param account 登陆的账户信息
     *  @return void
     */
    public static void onLoginComplete(int code, AccountBean account) {
        // Does nothing when no callback is registered, that is before onCreate or after onDestroy.
        if (mCallback != null) {
            mCallback.onLoginFinish(code, account);
        }
    }

    /**
     *  回调用户切换账号完成事件
     *
     *  @param code    返回状态码，取值 {@link GiantApiStatus }
     *  @param account 切换的账户信息
     *  @return void
     */
    public static void onSwitchComplete(int code, AccountBean account) {
        if (mCallback != null) {
            mCallback.onSwitchFinish(code, account);
        }
    }

    /**
     *  回调用户账号转换完成事件
     *
     *  @param code         返回状态码，取值 {@link GiantApiStatus }
     *  @param convertAccountBean 转换账号登陆的账户信息
     *  @return void
     */
    public static void onLoginConvertComplete(int code, ConvertAccountBean convertAccountBean) {
        if (mCallback != null) {
            mCallback.onLoginConvertFinish(code, convertAccountBean);
        }
    }

    /**
     *  回调用户支付完成事件
     *
     *  @param code         返回状态码，取值 {@link GiantApiStatus }
     *  @param msg 支付返回的信息
     *  @return void
     */
    public static  void onPayComplete(int code, UserPayRet msg) {
        if(mCallback != null) {
            mCallback.onPayFinish(code, msg);
        }
    }

    /**
     *  SDK登录
     *
     *  @param isAutoLogin 是否自动登陆
     *                      true:若本地只有一个账号,则直接用该账号登陆,否则显示切换账号界面;
     *                      false:显示切换账号界面
     *                  本地没有账号时显示登陆界面
     *  @return void
     */

    public static void doLogin(boolean isAutoLogin){
        ZTGiantCommonUtils.ZTLog.i("doLogin","登录操作  ");
        // With no stored account the login screen MainGiantActivity opens and the account list is
        // never read.
        if (GiantUtil.getAccountCount(mActivity) <= 0) {
            Intent intent = new Intent(mActivity, MainGiantActivity.class);
            mActivity.startActivity(intent);
        } else {
            List<AccountBean> accountBeanList = new ArrayList<>();
            try {
                // If no current uid is stored but the database holds accounts, the last row
                // returned by queryAll becomes the current account; with three rows, index 2 is
                // saved.
                String uid = GiantSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
                DBManager mDB = new DBManager(mActivity);
                accountBeanList = mDB.queryAll();
                mDB.close();
                if (TextUtils.isEmpty(uid) && accountBeanList.size() > 0) {
                    AccountBean account = accountBeanList.get(accountBeanList.size()-1);
                    GiantUtil.saveAccountIntoSP(mActivity,account);
                }
            } catch (Exception e) {
                // A storage failure is only printed; if it happens in queryAll the list stays
                // empty and the flow below falls to the account switch screen.
                e.printStackTrace();
            }
            if (isAutoLogin) {
                // Auto-login goes ahead only with exactly one stored account: it becomes current
                // and ProgressActivity gets it under the extra "AccountBean". Two or more
                // accounts, or an empty list after a failure, open AccountSwitchActivity instead,
                // as does isAutoLogin false.
                if ((accountBeanList != null) && (accountBeanList.size() == 1)) {
                    AccountBean account = accountBeanList.get(0);
                    GiantUtil.saveAccountIntoSP(mActivity,account);
                    Intent intent = new Intent(mActivity, ProgressActivity.class);
                    intent.putExtra("AccountBean",account);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, AccountSwitchActivity.class);
                    mActivity.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(mActivity, AccountSwitchActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     *  SDK切换账号
     *
     *  @param
     *  @return
     */
    public static void doSwitch(){
        ZTGiantCommonUtils.ZTLog.i("doSwitch","切换账号操作");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marks the user as logged out, clears accid in the shared user info and sends
                // message type 7 with errcode 0 before opening the switch screen; while the logout
                // flag is true, doUserCenter opens nothing.
                GiantSharedPrefs.putPair(mActivity, GiantConsts.GIANT_USER_IS_LOGOUT, true);

                IZTLibBase.getUserInfo().set("accid", null);

                // 通知注销成功（消息类型 7）
                ZTMessage msg = new ZTMessage();
                msg.errcode = 0;
                IZTLibBase.getInstance().sendMessage(7, msg);

                Intent intent = new Intent(mActivity, AccountSwitchActivity.class);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     *  SDK账号转换
     *
     *  @param accountBean [in]:AccountBean 实例对象
     *                         注: 通过 new AccountBean(public AccountBean(String userName,String uid,String token,String type)构造函数，构造AccountBean对象。
     *                              如下示例(enmu可以传入的账号类型：传入其他账号类型无效)：
     *                                 enum Login_Scene{QQ,WX,WB};
     *                                AccountBean(userName,uid,token,QQ.toString());
     *
     *                       [out]: AccountBean 该参数引用在函数调用后会自动填充用户信息，调用者自行维护，用于用户下次直接登陆
     *  @return void
     */
    public static void doConvertAccount(AccountBean accountBean){
        ZTGiantCommonUtils.ZTLog.i("doConvertAccount","账号验证操作");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The account's uid is sent as "openid" together with its token; GiantConvert performs the
        // request with both the map and the bean.
        params.put("openid", accountBean.getUid());
        params.put("token", accountBean.getToken());
        GiantConvert.convertAccountLogin(accountBean,params);
    }

    /**
     *  SDK支付
     *
     *  @param
     *  @return
     */
    public static void doPay(LibPlatform platform) {
        ZTGiantCommonUtils.ZTLog.i("doPay","支付操作");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The payment runs on the UI thread; the library's result code is passed through
                // unchanged, and its exception message and third-party order id become the
                // UserPayRet given to onPayComplete.
                SDKLibPlatform.getInstance().pay(platform, new CommonCallback() {
                    @Override
                    public void callback(int code, PayCallbackInfo payBackInfo) {
                        onPayComplete(code,new UserPayRet(payBackInfo.getExceptionMsg(),payBackInfo.getOrder3rd()));
                    }
                });
            }
        });
    }

    /**
     *  SDK退出,游戏客户端退出游戏
     *
     *  @param
     *  @return
     */
    public static void doQuit(){
        ZTGiantCommonUtils.ZTLog.i("doQuit","退出操作");
    }

    /**
     *  SDK注销(此时SDK应该注销登录用户)
     *
     *  @param
     *  @return
     */
    public static void doLogout(){
        ZTGiantCommonUtils.ZTLog.i("doLogout","注销操作");
        // Only sets the logout flag; unlike doSwitch it clears no user info, sends no message and
        // opens no screen.
        GiantSharedPrefs.putPair(mActivity, GiantConsts.GIANT_USER_IS_LOGOUT, true);
    }


    /**
     *  显示/隐藏悬浮窗
     *
     *  @param isVisible boolean值:true显示,false隐藏
     *  @return
     */
    public static void showOrHideFloating(boolean isVisible) {
        // Hiding takes the bubble (and an open menu) off the window, and later lifecycle calls
        // stop being forwarded.
        if (isVisible) {
            isShowFloating = true;
            ZTGiantFab.getInstance();
        } else {
            isShowFloating = false;
            ZTGiantFab.destory();
        }
    }

    /**
     *  用户中心界面
     *
     *  @param
     *  @return
     */
    public static void doUserCenter(){
        ZTGiantCommonUtils.ZTLog.i("doUserCenter","用户中心操作  ");
        // Opens the user center only when the SDK reports a login and the logout flag from
        // doSwitch or doLogout is not set; otherwise the call does nothing and reports nothing.
        if(IZTLibBase.getInstance().isLogined()) {
            //用户登陆后才显示用户中心
            if(!GiantSharedPrefs.getBoolean(mActivity, GiantConsts.GIANT_USER_IS_LOGOUT)) {
                Intent intent = new Intent(mActivity, AccountManagerActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     *  打开推广员中心
     *
     *  @param
     *  @return
     */
    public static void doPromoterCenter(){
        ZTGiantCommonUtils.ZTLog.i("doPromoterCenter","推广员中心操作  ");
        // Unlike doUserCenter, only the login state is checked here, not the logout flag.
        if(IZTLibBase.getInstance().isLogined()) {
            //用户登陆后才打开推广员中心
            Intent intent = new Intent(mActivity, GiantWebviewActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     *  推广员ID是否已设置
     *
     *  @param
     *  @return true 已设置,false 未设置
     */
    public static boolean isRefererSetted(){
        boolean ret = false;
        ZTGiantCommonUtils.ZTLog.i("isRefererSetted","推广员ID是否设置");
        // Not logged in counts as not set. Otherwise the referer stored for the current uid is
        // read, and null or an empty string means not set.
        if(IZTLibBase.getInstance().isLogined()){
            //判断是否设置推广员ID
            DBManager mDB = new DBManager(mActivity);
            String uid = GiantSharedPrefs.getString(mActivity,GiantConsts.UserInfo.GIANT_USER_UID);
            String referer = mDB.queryReferer(uid);
            mDB.close(); mDB = null;

            if(TextUtils.isEmpty(referer)){
                ret = false;
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     *  推广员ID设置
     *
     *  @param
     *  @return
     */
    public static void setReferer(String refererId,String uid,String authcode){
        ZTGiantCommonUtils.ZTLog.i("setReferer","推广员ID设置  ");

        Map<String, Object> map = new HashMap<>();
        map.put("referer", refererId);

        // The uid is placed into the URL and authcode into the auth header; the body holds only
        // the referer.
        RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_REFERER_SETTING,
                uid),
                map,
                GiantRequest.requestHeaderAuth(authcode),
                new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int code, JSONObject response,String serverAuthcode) {
                        ZTGiantCommonUtils.ZTLog.i("Referer setting request", "success" + response.toString());
                        // The response's "account" object becomes an AccountBean, given the
                        // response's "token" (empty when absent) and the authcode the server
                        // returned, and is saved as the login account; the 834 message then
                        // carries the referer read back from that bean.
                        if(!TextUtils.isEmpty(response.toString())){
                            try {
                                Gson gson = new Gson();
                                AccountBean accountBean = gson.fromJson(response.get("account").toString(),AccountBean.class);
                                accountBean.setToken(response.optString("token"));
                                accountBean.setAuthCode(serverAuthcode);
                                DBManager mDB = new DBManager(mActivity);
                                GiantUtil.saveLoginAccountInfo(mActivity, accountBean, mDB);
                                mDB.close(); mDB = null;

                                // 推广员设置结果（消息类型 834）
                                ZTMessage msg = new ZTMessage();
                                msg.errcode = 0;
                                msg.put("referer",accountBean.getReferer());
                                ZTLibGiant.getInstance().sendMessage(GiantConsts.ZTGAME_REFERER_SETTING, msg);

                            } catch (Exception e) {
                                ZTGiantCommonUtils.ZTLog.i("exception","JSON error");
                            }
                        }
                    }
                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // A failure of this chained request is reported as 834 failed, as the
                        // init request's own failure is.
                        ZTGiantCommonUtils.ZTLog.i("Referer setting request", "failed" + code + errorMsg);
                        sendFailedMessage(GiantConsts.ZTGAME_REFERER_SETTING);
                    }
                    @Override
                    public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                        // The base handling runs first, then a failed 834 message is sent, as for
                        // a server failure.
                        super.onNetErrorResponse(call, t);
                        sendFailedMessage(GiantConsts.ZTGAME_REFERER_SETTING);
                    }
                });
    }

    /**
     *  是否实名注册
     *
     *  @param
     *  @return  true 已设置,false 未设置
     */
    public static boolean isRealInfoSetted(){
        ZTGiantCommonUtils.ZTLog.i("isRealinfoSetted","实名信息是否注册");
        if(IZTLibBase.getInstance().isLogined()){
            DBManager mDB = new DBManager(mActivity);
            String uid = GiantSharedPrefs.getString(mActivity,GiantConsts.UserInfo.GIANT_USER_UID);
            // Only the first row found for the current uid is checked.
            List<AccountBean> accounts = mDB.queryByUid(uid);
            mDB.close(); mDB = null;
            // No stored row for the uid counts as not registered.
            AccountBean account = accounts.isEmpty() ? new AccountBean() : accounts.get(0);

            // 状态位 1 表示已实名
            if(account.checkStatus(1)){
                return true;
            }
        }

        return false;
    }

    /**
     *  实名信息
     *
     *  @param
     *  @return
     */
    public static void showRealInfoView(){
        ZTGiantCommonUtils.ZTLog.i("showRealInfoView","显示实名信息设置界面  ");
        if(IZTLibBase.getInstance().isLogined()) {
            //登陆后跳转到实名信息设置界面
            Intent intent = new Intent(mActivity, RealinfoActivity.class);
            mActivity.startActivity(intent);
        }
    }

    public static String getAuthCode(){
        String authcode = "";

        // Returns an empty string when not logged in; otherwise whatever queryAuthCode gives for
        // the current uid.
        if(IZTLibBase.getInstance().isLogined()){
            DBManager mDB = new DBManager(mActivity);
            String uid = GiantSharedPrefs.getString(mActivity,GiantConsts.UserInfo.GIANT_USER_UID);
            authcode = mDB.queryAuthCode(uid);
            mDB.close(); mDB = null;
        }

        return authcode;
    }

    /**
     *  设置属性
     *
     *  @param
     *  @return
     */
    public static boolean doSet(JSONObject jsonObj){
        // True only means the request went to a setter; the server outcome arrives later as a
        // ZTMessage. For example {"type": SETTER_REFERER_UPDATE, "data": {"nickname": "n"}} calls
        // setterUpdateRefererInfo and returns true, while an unknown type, or a "type" or "data"
        // of the wrong kind, returns false.
        boolean ret = false;

        int type = 0;
        // Without a "data" object each field takes its default, as an absent key inside it does.
        JSONObject data = new JSONObject();

        try{
            // A missing "type" leaves it 0.
            if(jsonObj.has("type")){
                type = jsonObj.getInt("type");
            }

            if(jsonObj.has("data")) {
                data = jsonObj.getJSONObject("data");
            }

            if(type == GiantConsts.SetterTypes.SETTER_REFERER_INIT){
                //初始化推广员ID
                setterInitReferer(data);
                ret = true;
            }else if(type == GiantConsts.SetterTypes.SETTER_REFERER_UPDATE){
                //更新推广员信息
                setterUpdateRefererInfo(data);
                ret = true;
            }

        }catch (JSONException ex){

        }

        return ret;
    }

    /**
     *  获取属性
     *
     *  @param
     *  @return
     */
    public static String doGet(String key){
        return "";
    }

    /**
     *  初始化推广员ID
     *  @param
     *  @return
     */
    private static void setterInitReferer(JSONObject data){
        String referer = "";
        String nick = "";
        String guid = "";
        try{
            // Each field is optional and stays an empty string when absent; a JSON error aborts
            // with no request and no message.
            if(data.has("referer")){
                referer = data.getString("referer");
            }

            if(data.has("nickname")){
                nick = data.getString("nickname");
            }

            if(data.has("guid")){
                guid = data.getString("guid");
            }
        }catch (JSONException ex){
            ex.printStackTrace();
            return;
        }

        ZTGiantCommonUtils.ZTLog.i("setReferer", "推广员ID设置  ");

        // An empty referer falls back to the default promoter id from ZTPromoterUtils; if that is
        // empty too, the method returns without sending any message.
        if(TextUtils.isEmpty(referer)){
            //渠道ID为空，设置默认渠道
            ZTPromoterUtils.getInstance();
            ZTPromoterUtils.init();
            String defaultPromoterId = ZTPromoterUtils.getPromoterId();
            if(TextUtils.isEmpty(defaultPromoterId)){
                return;
            }
            referer = defaultPromoterId;
        }

        //先判断推广员ID是否已经设置
        if(isRefererSetted()){
            ZTGiantCommonUtils.ZTLog.i("setReferer", "无需设置推广员ID  ");
            return;
        }

        if(IZTLibBase.getInstance().isLogined()){
            DBManager mDB = new DBManager(mActivity);
            String uid = GiantSharedPrefs.getString(mActivity,GiantConsts.UserInfo.GIANT_USER_UID);
            String authcode = mDB.queryAuthCode(uid);
            mDB.close(); mDB = null;

            Map<String, Object> map = new HashMap<>();
            map.put("referer", referer);
            map.put("nickname", nick);
            map.put("guid", guid);

            // referer is reassigned above, so the anonymous callback needs this final copy; uid
            // and authcode are effectively final and used directly.
            final String refererCopy = referer;

            RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_REFERER_INIT,
                    uid),
                    "",
                    map,
                    GiantRequest.requestHeaderAuth(authcode),
                    new MyCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(int code, JSONObject response,String serverAuthcode) {
                            // A successful init chains into a second request, setReferer, which
                            // sends 834 with that second request's outcome.
                            setReferer(refererCopy,uid,authcode);
                        }
                        @Override
                        public void onFailure(int code, String errorMsg) {
                            // A server failure and a network error of the init request both send
                            // 834 with errcode -1.
                            sendFailedMessage(GiantConsts.ZTGAME_REFERER_SETTING);
                        }
                        @Override
                        public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                            super.onNetErrorResponse(call, t);
                            sendFailedMessage(GiantConsts.ZTGAME_REFERER_SETTING);
                        }
                    });
        }
    }

    /**
     *  更新推广员信息
     *  @param
     *  @return
     */
    private static void setterUpdateRefererInfo(JSONObject data){
        // Only the nickname is sent; a missing key sends an empty string, and a JSON error returns
        // with nothing sent.
        String nick = "";
        try{
            if(data.has("nickname")){
                nick = data.getString("nickname");
            }
        }catch (JSONException ex){
            ex.printStackTrace();
            return;
        }


        if(IZTLibBase.getInstance().isLogined()) {
            DBManager mDB = new DBManager(mActivity);
            String uid = GiantSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            String authcode = mDB.queryAuthCode(uid);
            mDB.close();
            mDB = null;

            Map<String, Object> map = new HashMap<>();
            map.put("nickname", nick);

            RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_REFERER_UPDATE,
                    uid),
                    "",
                    map,
                    GiantRequest.requestHeaderAuth(authcode),
                    new MyCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(int code, JSONObject response,String serverAuthcode) {
                            // Success sends ZTGAME_REFERER_INFO with the raw response attached;
                            // both failure paths send the same type with errcode -1. When not
                            // logged in, no request is made and nothing is sent.
                            sendSuccessMessage(GiantConsts.ZTGAME_REFERER_INFO,response);
                        }
                        @Override
                        public void onFailure(int code, String errorMsg) {
                            sendFailedMessage(GiantConsts.ZTGAME_REFERER_INFO);
                        }
                        @Override
                        public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                            super.onNetErrorResponse(call, t);
                            sendFailedMessage(GiantConsts.ZTGAME_REFERER_INFO);
                        }
                    });
        }
    }

    /**
     *  发送成功消息
     *  @param
     *  @return
     */
    private static void sendSuccessMessage(int type,JSONObject json){
        // errcode 0 marks success for the message types sent here, and sendFailedMessage uses -1;
        // both go through ZTLibGiant, while doSwitch sends through IZTLibBase.
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        msg.setJson_obj(json);
        ZTLibGiant.getInstance().sendMessage(type, msg);
    }

    /**
     *  发送失败消息
     *  @param
     *  @return
     */
    private static void sendFailedMessage(int type){
        ZTMessage msg = new ZTMessage();
        msg.errcode = -1;
        ZTLibGiant.getInstance().sendMessage(type, msg);
    }
}
