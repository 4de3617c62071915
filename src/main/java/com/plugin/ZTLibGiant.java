/*
 * Adapts the base game platform class to the channel SDK reached through GiantSdkApi. Lifecycle,
 * login, account switching, user center, toolbar and payment calls are forwarded to that SDK, and
 * its callbacks are turned into ZTMessage results sent under numeric ids: 8 for init, 1 for login
 * or switch failure, 19 for a created order, and 3 for payment results. Payment runs in two
 * stages: payZTGame fills in missing fields and asks the order server for an order, and on success
 * postPayZTGame passes the server's "extra" JSON to the SDK. The isLoging flag is shared by login,
 * switch, the callbacks and onResume, and it blocks a second login request while one is pending.
 * The callbacks are registered only in initZTGame, so it must run before any other SDK call.
 */
package com.plugin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.api.ConvertAccountBean;
import com.galbevel.jujias.api.GiantSdkApi;
import com.galbevel.jujias.api.UserPayRet;
import com.galbevel.jujias.common.GiantAccountUtil;
import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.sqlDb.DBManager;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.IZTListener;
import com.ztgame.mobileappsdk.common.ZTDeviceInfo;
import com.ztgame.mobileappsdk.common.ZTDeviceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;
import com.ztgame.mobileappsdk.common.ZTMessage;
import com.ztgame.mobileappsdk.common.ZTPayInfo;
import com.galbevel.jujias.common.GiantSharedPrefs;
import com.ztgame.mobileappsdk.http.AsyncHttpClient;
import com.ztgame.mobileappsdk.http.AsyncHttpResponseHandler;
import com.ztgame.mobileappsdk.http.RequestParams;
import com.ztgame.websdk.payment.common.LibPlatform;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTLibGiant extends IZTLibBase {

    /**
     * Holds the order of the current payment. payZTGame sets it, and the HTTP callback and
     * postPayZTGame read it later, so a second payZTGame before the first completes replaces the
     * object those later steps use.
     */
    private ZTPayInfo payInfo;
    /**
     * Set to true just before doLogin or doSwitch. It is cleared by the login, switch and convert
     * callbacks, by initZTGame and by onResumeZTGame, and checkLoginSwitch refuses new requests
     * while it is true.
     */
    private boolean isLoging = false;

    @Override
    public int getPlatform() {
        // 巨人渠道ID一般是十位数,所以要区分开来:
        BigInteger channelId = new BigInteger(getUserInfo().get("config.channel_id"));
        // BigInteger.compareTo returns 1 only when the id is greater than 1,000,000,000. For
        // example "2000000001" maps to platform 1, while "1000000000" or "12" is parsed as an int
        // and returned as it is (12). The comparison is done in BigInteger so a ten-digit id above
        // Integer.MAX_VALUE never reaches parseInt.
        if (channelId.compareTo(BigInteger.valueOf(1000000000)) == 1) {
            return 1;
        } else {
            return Integer.parseInt(getUserInfo().get("config.channel_id"));
        }
    }

    @Override
    public String getAdapter() {
        return "jujia";
    }

    @Override
    public String getChannelSDKVersion() {
        return "5.2.0";
    }

    /**
     * 初始化巨人SDK并设置回调
     */
    @Override
    public void initZTGame(String gameId, String appName, boolean isLandScape, IZTListener listener) {
        // The base initialisation runs before GiantSdkApi.onCreate, which receives mActivity and
        // the callback that carries every later SDK result.
        super.initZTGame(gameId, appName, isLandScape, listener);
        // Clears any pending-login state so a new init does not inherit a request whose callback
        // never arrived.
        isLoging = false;
        GiantSdkApi.onCreate(mActivity, new GiantSdkApi.IGaintCallback() {
            /**
             * 初始化结果 (boolean initFinish) 初始化结果
             */
            @Override
            public void onInitFinish(boolean initFinish) {
                ZTGiantCommonUtils.ZTLog.i("onInitFinish", "初始化结果：" + initFinish);
                /**
                 * 读取文件数据到数据库中
                 */
                GiantAccountUtil.readFileDataToDB(mActivity, AutoLayoutActivity.db);
                // The file data is loaded into the database whatever the init outcome. The result
                // then goes out as message 8, with errcode 0 for success and -1 for failure.
                if (initFinish) {
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 0;
                    sendMessage(8, msg);
                } else {
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = -1;
                    sendMessage(8, msg);
                }
            }

            /**
             *
             * @param code
             *            ＝0 //登录成功 ＝1 //登录失败
             * @param accountBean
             *            账号信息
             */
            @Override
            public void onLoginFinish(int code, AccountBean accountBean) {
                ZTGiantCommonUtils.ZTLog.i("onLoginFinish", "登录相关结果code : " + code + " 内容： " + accountBean);
                isLoging = false;
                // A successful login sends no message here. It calls doConvertAccount, whose
                // result arrives in onLoginConvertFinish. A failure goes through the one-argument
                // sendMessage as message 1 with errcode -1, and any other code is only logged.
                if (code == GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS) {
                    GiantSdkApi.doConvertAccount(accountBean);
                } else if (code == GiantSdkApi.GiantApiStatus.LOGIN_FAILE) {
                    sendMessage(-1);
                }

            }

            /**
             * @param code
             *            code= 9 //切换账号成功 code= 10 //切换账号失败
             * @param accountBean
             *            账号信息
             */
            @Override
            public void onSwitchFinish(int code, AccountBean accountBean) {
                ZTGiantCommonUtils.ZTLog.i("onSwitchFinish", "切换账号登录相关结果code : " + code + " 内容: " + accountBean);
                isLoging = false;
                // Same handling as login: success converts the account, failure reports message 1
                // with errcode -1, and other codes produce no message.
                if (code == GiantSdkApi.GiantApiStatus.SWITCH_LOGIN_SUCCESS) {
                    // 切换成功
                    GiantSdkApi.doConvertAccount(accountBean);
                } else if (code == GiantSdkApi.GiantApiStatus.SWITCH_LOGIN_FAILE) {
                    // 切换失败
                    sendMessage(-1);
                }
            }

            @Override
            public void onLoginConvertFinish(int code, ConvertAccountBean convertAccountBean) {
                ZTGiantCommonUtils.ZTLog.i("onLoginConvertFinish", "登录巨人系统相关结果code : " + code + ",  内容: " + convertAccountBean);
                // Only logs and clears the flag, so after a successful conversion no login result
                // is sent from this class.
                isLoging = false;
            }

            /**
             * 支付结果 code = 10 //支付成功 code = 60 //支付失败 code = 80 //取消支付成功
             */
            @Override
            public void onPayFinish(int code, UserPayRet userPayRet) {
                // 0 :支付成功 ,1:支付失败,3:支付取消 ,-1:其他
                ZTGiantCommonUtils.ZTLog.i("onPayFinish", "支付相关结果code : " + code + " 内容: " + userPayRet);
                // Maps SDK codes to the 0/1/3/-1 scheme, all under message 3: 10 becomes 0, 80
                // becomes 3, 60 becomes 1, and anything else becomes -1.
                if (10 == code) {
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 0;
                    sendMessage(3, msg); // 支付成功
                } else if (80 == code) {
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 3;
                    sendMessage(3, msg); // 支付取消
                } else if (60 == code) {
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 1;
                    sendMessage(3, msg); // 支付失败
                } else {
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = -1;
                    sendMessage(3, msg); // 其他
                }
            }
        });
    }

    @Override
    public void loginZTGame(String zoneId, String zoneName, boolean isAutoLogin) {
        super.loginZTGame(zoneId, zoneName, isAutoLogin);
        ZTGiantCommonUtils.ZTLog.i("loginZTGame", "开始登录 - isAutoLogin : " + isAutoLogin);
        // Whether a login actually starts is decided by checkLoginSwitch inside login.
        login(isAutoLogin);
    }

    /**
     * Returns true as soon as the request is queued. The outcome arrives later as message 3 with
     * errcode -1 on any order failure, or as message 19 followed by the SDK's own payment result.
     */
    public boolean payZTGame(ZTPayInfo mpayInfo) {
        payInfo = mpayInfo;
        // Fills only the fields the caller left empty, so the params below always carry either
        // caller values or defaults.
        covertPayParams(payInfo);
        RequestParams params = new RequestParams();
        mProgress = show("", "请求中...");
        params.put("adapter", payInfo.getAdapter());
        params.put("channel_id", payInfo.getChannelId());
        params.put("openid", payInfo.getOpenid());
        params.put("os_type", "android");
        params.put("server_name", payInfo.getServerName());
        params.put("character", payInfo.getCharName());
        if (payInfo.getToken() != null) {
            params.put("vendor_access_token", payInfo.getToken());
        }
        params.put("game_id", payInfo.getGameId());
        params.put("zone_id", payInfo.getZoneId());
        params.put("uid", payInfo.getOpenid());// 直接传openid
        params.put("account", payInfo.getAccount());
        // 注意,要以元为单位
        params.put("amount", String.valueOf((float) payInfo.getAmount() / 100));
        params.put("product_name", payInfo.getProductName());
        params.put("product_id", payInfo.getProductId());
        params.put("extra", payInfo.getExtra());
        params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
        params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
        //--------------------------下面是巨人平台推广员相关----
        String uid = GiantSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
        AutoLayoutActivity.db = new DBManager(mActivity);
        String promoterId = AutoLayoutActivity.db.queryReferer(uid);
        AutoLayoutActivity.db.close();
        AutoLayoutActivity.db = null;
        // The promoter id is added only when the lookup returns a non-empty value.
        if (promoterId != null && !"".equals(promoterId)) {
            params.put("promoter_id", promoterId);
        }

        AsyncHttpClient client = new AsyncHttpClient();

        ZTGiantCommonUtils.ZTLog.i("payZTGame(ZTPayInfo payInfo)",
                "支付参数: " + getUserInfo().get("config.create.pay.order") + "/service/create");

        client.get(getUserInfo().get("config.create.pay.order") + "/service/create", params,
                new AsyncHttpResponseHandler() {

                    public void onSuccess(int statusCode, String content) {
                        dismiss();
                        ZTGiantCommonUtils.ZTLog.i("payZTGame(ZTPayInfo payInfo)", "网络返回数据: " + content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // A response without "code" keeps -1 and is handled as a failure.
                            int code = -1;
                            if (jsonObject.has("code")) {
                                code = jsonObject.getInt("code");
                            }
                            if (0 == code) { // 创建订单成功
                                if (jsonObject.has("extra")) {
                                    payInfo.setJsonExtra(jsonObject.getJSONObject("extra"));
                                }
                                // getString throws when "order_id" is absent, and the catch below
                                // handles that as a failure too.
                                final String order_id = jsonObject.getString("order_id");
                                if (order_id == null || 0 == order_id.length()) { // 创建订单成功,但order_id为空时按失败处理
                                    failure();
                                    return;
                                }
                                payInfo.setOrderId(order_id);
                                // Posted to the base handler so message 19 with the order id is
                                // sent before the SDK payment starts, both on that handler's
                                // thread.
                                IZTLibBase.getInstance().getBaseHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ZTMessage msg = new ZTMessage();
                                        msg.errcode = 0;
                                        msg.put("order_id", order_id);
                                        IZTLibBase.getInstance().sendMessage(19, msg);

                                        postPayZTGame();
                                    }
                                });
                            } else { // 创建订单失败
                                failure();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            failure();
                        }
                    }

                    public void onFailure(Throwable e, String response) {
                        failure();
                    }

                    // Shared failure path for the HTTP error, a bad JSON body, a non-zero code and
                    // an empty order id. It closes the dialog and reports message 3 with errcode
                    // -1.
                    public void failure() {
                        dismiss();
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = -1;
                        getInstance().sendMessage(3, msg);
                    };
                });
        return true;
    }

    /**
     * Each field is replaced only when TextUtils.isEmpty is true, so values set by the caller win.
     * The channel id comes from getPlatform, so a channel above 1,000,000,000 is sent as "1".
     */
    private void covertPayParams(ZTPayInfo payInfo) {

        if (TextUtils.isEmpty(payInfo.getAdapter())) {
            payInfo.setAdapter(getInstance().getAdapter());
        }
        if (TextUtils.isEmpty(payInfo.getChannelId())) {
            payInfo.setChannelId(getInstance().getPlatform() + "");
        }
        if (TextUtils.isEmpty(payInfo.getServerName())) {
            payInfo.setServerName(getUserInfo().get("zoneName"));
        }
        if (TextUtils.isEmpty(payInfo.getZoneId())) {
            payInfo.setZoneId(getUserInfo().get("zoneId"));
        }
        if (TextUtils.isEmpty(payInfo.getCharName())) {
            payInfo.setCharName(getUserInfo().get("charname"));
        }
        if (TextUtils.isEmpty(payInfo.getGameId())) {
            payInfo.setGameId(getUserInfo().get("game_id"));
        }
        if (TextUtils.isEmpty(payInfo.getOpenid())) {
            payInfo.setOpenid(getUserInfo().get("accid"));
        }
        if (TextUtils.isEmpty(payInfo.getAccount())) {
            String lastLoginType = GiantSharedPrefs.getString(mActivity, "lastlogintype");
            // The "network" login type takes the network account. Any other type uses the
            // "account" pref, but only when it is non-empty; otherwise the account stays empty.
            if (lastLoginType.equals("network")) {
                payInfo.setAccount(GiantSharedPrefs.getString(mActivity, "networkaccount")); // 网游账号
            } else {
                String account = GiantSharedPrefs.getString(mActivity, "account");
                if (!TextUtils.isEmpty(account)) {
                    payInfo.setAccount(account);
                }
            }
        }
    }

    private ProgressDialog mProgress;

    /**
     * Creates a new dialog on each call and shows it on the UI thread only while the activity is
     * alive. It returns the dialog even if it was not shown, or null if building it threw, which
     * the null check in dismiss covers.
     */
    private ProgressDialog show(String title, String message) {
        try {
            ProgressDialog pd = new ProgressDialog(mActivity);
            if (pd.isShowing())
                pd.dismiss();

            ZTGiantCommonUtils.ZTLog.d("ProgressDialog show", " pd success--> " + pd);

            if (null != title) {
                pd.setTitle(title);
            }
            pd.setMessage(message);
            pd.setCancelable(true);

            if (pd != null && mActivity != null && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pd.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            return pd;
        } catch (Exception e) {
            ZTGiantCommonUtils.ZTLog.d("ProgressDialog show", " pd Exception--> ");
            return null;
        }
    }

    /**
     * mProgress is cleared only when the dismiss runs, so a dialog kept while the activity is
     * finishing stays referenced.
     */
    private void dismiss() {
        if (mProgress != null && mActivity != null && !mActivity.isFinishing()) {
            try {
                mProgress.dismiss();
                mProgress = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void switchAccountZTGame() {
        super.switchAccountZTGame();
        // Switching is skipped unless the user is logged in and the GIANT_USER_IS_LOGOUT pref is
        // unset.
        if (getInstance().isLogined() && !GiantSharedPrefs.getBoolean(mActivity, GiantConsts.GIANT_USER_IS_LOGOUT)) {
            switchAccount();
        }
    }

    /* 根据订单信息调用巨人SDK支付 */
    @SuppressLint("DefaultLocale")
    protected void postPayZTGame() {
        // Requires the "extra" object that payZTGame stored from the order response. A missing key
        // among appid, pid, timestamp, notify, uid, fee, order3rd, viewtype, v and sign throws,
        // and the catch reports message 3 with errcode -1.
        try {
            JSONObject extraJson = payInfo.getJsonExtra();
            String appid = extraJson.getString("appid");
            String paypid = extraJson.getString("pid");
            String timestamp = extraJson.getString("timestamp");
            String notify = extraJson.getString("notify");
            String uid = extraJson.getString("uid");
            String fee = extraJson.getString("fee");
            String order3id = extraJson.getString("order3rd");
            // viewtype is read as a number and turned back into text, so 2 becomes "2".
            String viewtype = extraJson.getInt("viewtype") + "";
            String payVersion = extraJson.getString("v");
            String sign = extraJson.getString("sign");

            LibPlatform platform = new LibPlatform(appid, paypid, timestamp, null, notify, uid, fee,
                    order3id, viewtype, payVersion, sign);

            // subject and paypeople are optional and are set only when the server sent them.
            if (extraJson.has("subject")) {
                platform.setSubject(extraJson.getString("subject"));
            }
            if (extraJson.has("paypeople")) {
                platform.setPaypeople(extraJson.getString("paypeople"));
            }

            GiantSdkApi.doPay(platform);
        } catch (Exception e) {
            e.printStackTrace();
            ZTGiantCommonUtils.ZTLog.d("ZTLibGiant-postPayZTGame", "exception : " + e.toString());
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            sendMessage(3, msg);
        }
    }

    @Override
    public void onResumeZTGame() {
        super.onResumeZTGame();
        GiantSdkApi.onResume();
        // Clearing the flag here means a login or switch whose callback never came does not block
        // new requests once the game resumes.
        isLoging = false;
    }

    @Override
    public void onPauseZTGame() {
        super.onPauseZTGame();
        GiantSdkApi.onPause();
    }

    @Override
    public void destroyZTGame() {
        super.destroyZTGame();
        GiantSdkApi.onDestroy();
    }

    @Override
    public void quitZTGame() {
        super.quitZTGame();
        GiantSdkApi.doQuit();
    }

    @Override
    public void logoutZtgame() {
        super.logoutZtgame();
        GiantSdkApi.doLogout();
    }

    @Override
    public void enterCenterZTGame() {
        super.enterCenterZTGame();
        GiantSdkApi.doUserCenter();
    }

    public void doPromoterCenter() {
        GiantSdkApi.doPromoterCenter();
    }

    public boolean isRefererSetted() {
        return GiantSdkApi.isRefererSetted();
    }

    /**
     * Malformed JSON returns false without calling the SDK.
     */
    public boolean doSet(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return GiantSdkApi.doSet(jsonObject);
        } catch (JSONException e) {
            return false;
        }
    }

    public String doGet(String key) {
        return GiantSdkApi.doGet(key);
    }

    public String getAuthCode() {
        return GiantSdkApi.getAuthCode();
    }

    public boolean isRealInfoSetted() {
        return GiantSdkApi.isRealInfoSetted();
    }

    public void showRealInfoView() {
        GiantSdkApi.showRealInfoView();
    }

    /**
     * Reports the user center and account switching as always available for this channel.
     */
    public boolean isHasCenterZTGame() {
        return true;
    }

    public boolean isHasSwitchAccountZTGame() {
        return true;
    }

    @Override
    public void toolBarZTGame() {
        super.toolBarZTGame();
        // The toolbar maps to the SDK's floating button: true shows it here, and false in
        // hideToolBar hides it.
        GiantSdkApi.showOrHideFloating(true);
    }

    @Override
    public void hideToolBar() {
        super.hideToolBar();
        GiantSdkApi.showOrHideFloating(false);
    }

    //--------------------------------------具体方法实现-----------------------------------------------

    private boolean checkLoginSwitch() {
        // Both checks run. With no network a toast is shown and false is returned. If the network
        // check throws, the exception is only printed and loginOK stays true. A pending request
        // also yields false.
        boolean loginOK = true;
        try {
            if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
                GiantUtil.showShort(mActivity, "网络未连接，请检查网络");
                loginOK = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isLoging) {
            ZTGiantCommonUtils.ZTLog.d("checkLoginSwitch", "正在登录中...");
            loginOK = false;
        }
        return loginOK;
    }

    /**
     * 巨人登录
     */
    private void login(boolean isAutoLogin) {
        if (checkLoginSwitch()) {
            // The flag is set before the SDK call, so a repeated request made before the callback
            // is rejected by checkLoginSwitch.
            isLoging = true;
            GiantSdkApi.doLogin(isAutoLogin);
        }
    }

    /**
     * 切换账号
     */
    private void switchAccount() {
        if (checkLoginSwitch()) {
            isLoging = true;
            GiantSdkApi.doSwitch();
        }
    }

    /**
     * The message id is always 1, the login result.
     */
    private void sendMessage(int errcode) {
        // The log text says the channel login failed on every call. In the code shown it is called
        // only with -1, from the login and switch failure branches.
        ZTGiantCommonUtils.ZTLog.d("ZTLIBGIANT-sendMessage", "渠道登录失败");
        ZTMessage msg = new ZTMessage();
        msg.errcode = errcode;
        getInstance().sendMessage(1, msg);
    }
}
