/*
 * Shows the accounts saved in the local database, newest first, and logs in with the chosen one,
 * or sends the user to passport, phone or guest login. beanList, accountBeanMap and oldAccount are
 * shared state. initData fills them, the popup changes or shrinks them, and tv_login sends
 * oldAccount's stored auth code to the presenter. The presenter reports back through the
 * AccountSwitchView callbacks. A 401 failure opens AccountVerificationActivity for the selected
 * account. Child screens that return result code 1 close this screen with result 1 as well.
 */
package com.galbevel.jujias.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.common.GiantAccountUtil;
import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.mvpView.AccountSwitchView;
import com.galbevel.jujias.presenter.AccountSwitchPresenter;
import com.galbevel.jujias.sqlDb.DBManager;
import com.galbevel.jujias.utils.Base64Utils;
import com.galbevel.jujias.view.GiantCaptchaDialog;
import com.galbevel.jujias.widget.PopwinSwitchAccount;
import com.google.gson.Gson;
import com.plugin.ZTLibGiant;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;
import com.galbevel.jujias.common.GiantSharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSwitchActivity extends AutoLayoutActivity<AccountSwitchView,AccountSwitchPresenter> implements View.OnClickListener,AccountSwitchView {

    private ImageView acc_switch_account_image;//下拉账号的显示图标
    private ImageView img_acc_login_type;//账号类型的显示图标
    private LinearLayout ll_downlist_layout;//存放账号框的布局
    private TextView tv_downlist_account;//显示账号信息的文字
    private TextView tv_login;//登录按钮
    private LinearLayout ll_passport_login;//通行证登录的跳转入口
    private LinearLayout ll_phone_login;//手机登录的跳转入口
    private ImageView main_logo;//Logo显示
    private LinearLayout ll_more;//游客登录按钮
    //放置当前账号，上一个登录的账号
    AccountBean oldAccount = new AccountBean();
    /**
     * Keyed by uid, so when the list holds duplicate uids, the entry put last (the one nearest the
     * end of beanList) is the one kept.
     */
    private Map<String,AccountBean> accountBeanMap;
    /**
     * Popup row positions are used as indexes into this list, so it must stay in the same order as
     * the rows the popup shows.
     */
    private List<AccountBean>  beanList;//设置listView的数据源

    private PopwinSwitchAccount popwinSwitchAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, views and drawables are found by resource name at runtime through ResourceUtil,
        // not through R constants.
        setContentView(ResourceUtil.getLayoutId(this,"giant_switch_account_login"));
        initView();
        // Must run after initView, because it fills accountBeanMap and writes to views that
        // initView creates.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        acc_switch_account_image = findCastViewById("acc_switch_account_image");
        ll_downlist_layout = findCastViewById("ll_downlist_layout");
        tv_downlist_account = findCastViewById("tv_downlist_account");
        tv_login = findCastViewById("tv_login");
        ll_passport_login = findCastViewById("ll_passport_login");
        ll_phone_login = findCastViewById("ll_phone_login");
        ll_more = findCastViewById("ll_more");
        main_logo = findCastViewById("main_logo");
        img_acc_login_type = findCastViewById("img_acc_login_type");
        acc_switch_account_image.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        ll_passport_login.setOnClickListener(this);
        ll_phone_login.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        accountBeanMap = new HashMap<String, AccountBean>();
        beanList = new ArrayList<AccountBean>();

    }

    private void initData() {
        // Reversing puts the last rows returned by queryAll first. Example: rows A, B, C become C,
        // B, A, so C is the fallback account and the top row of the popup.
        beanList = db.queryAll();
        Collections.reverse(beanList);
        if (beanList != null && beanList.size()>0){
            for (int i = 0 ; i < beanList.size();i++){
                AccountBean bean = beanList.get(i);
                accountBeanMap.put(bean.getUid(),bean);
            }
        }

        String loginUID = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        String loginViewName = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        // 1 selects the passport icon, 2 the mobile icon, and any other value the guest icon (see
        // setLoginTypeImg).
        int loginType = GiantSharedPrefs.getInt(this,GiantConsts.UserInfo.GIANT_USER_LEVEL);

        // With no uid saved in prefs, or none stored under it, the first listed account is shown
        // instead. With an empty list, the pref values are shown as they are.
        if (TextUtils.isEmpty(loginUID) || !accountBeanMap.containsKey(loginUID)) {
            if (beanList != null && beanList.size() > 0) {
                AccountBean bean = beanList.get(0);
                loginUID = bean.getUid();
                loginViewName = bean.getView_name();
                loginType = bean.getType();
            }
        }
        tv_downlist_account.setText(loginViewName);
        setLoginTypeImg(loginType);
        // This is null only when no account is stored.
        oldAccount = accountBeanMap.get(loginUID);
    }

    /**
     * 从账号列表中移除指定账号
     * */
    private void removeCurrentAccount(String uid) {
        if (TextUtils.isEmpty(uid))
            return;
        for (int i = 0; i < beanList.size(); i++) {
            if (uid.equals(beanList.get(i).getUid())) {
                // Stepping i back after a removal re-checks the element that shifted into index i.
                // Example: matches at 1 and 2; index 1 is removed, i goes back to 0 and then to 1,
                // which now holds the old element 2. As a result, every entry with that uid is
                // removed.
                beanList.remove(i--);
            }
        }
    }


    private void setLoginTypeImg(int imgType){
        if (imgType == 1){
            img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this,"ic_item_acc_txz"));
        }else if (imgType == 2){
            img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this,"ic_item_acc_mobile"));
        }else{
            img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this,"ic_item_acc_youke"));
        }
    }
    /**
     * Decodes the Base64 string to a bitmap. The default logo drawable is used when the string is
     * empty or decoding gives null.
     */
    private void setGiantLogo(String base64Str){
        if (TextUtils.isEmpty(base64Str)){
            main_logo.setImageResource (ResourceUtil.getDrawableId(this,"ic_logo_switch_login"));
        }else{
            Bitmap bitmap = Base64Utils.base64ToBitmap(base64Str);
            if (bitmap != null)
                main_logo.setImageBitmap(bitmap);
            else
                main_logo.setImageResource (ResourceUtil.getDrawableId(this,"ic_logo_switch_login"));
        }
    }


    @Override
    public void onClick(View v) {
        // Taps arriving too quickly after the previous one are dropped, which keeps requests and
        // screens from being started twice.
        if (GiantUtil.isFastDoubleClick()){
            return;
        }
        int id = v.getId();
        // View ids are looked up by name at runtime, so they are compared in an if/else chain
        // rather than a switch.
        if (id == ResourceUtil.getId(this,"tv_login")){
            // With no stored account there is nothing to log in with.
            if (oldAccount == null)
                return;
            showDialog();
            // No captcha id or input is sent. The result comes back through onAutoLoginSuccess or
            // onFailure.
            getPresenter().autoLoginAuth(oldAccount.getAuthCode(),null,null);
        }else if (id == ResourceUtil.getId(this,"ll_passport_login")){
            Intent mIntent = new Intent(this, LoginPassportActivity.class);
            // Request code 1. onActivityResult closes this screen when the child returns result
            // code 1.
            startActivityForResult(mIntent,1);
        } else if (id == ResourceUtil.getId(this,"ll_phone_login")){
            Intent mIntent = new Intent(this, LoginPhoneActivity.class);
            startActivityForResult(mIntent,1);
        } else if (id == ResourceUtil.getId(this,"ll_more")){
            showDialog();
            ll_more.setEnabled(false);//设置按钮不可点击
            // Reuses the guest account saved on a previous guest login. onGuestSuccess saves it.
            String visitor = GiantAccountUtil.getVisitorFromFile();
            getPresenter().guestLogin(this,visitor,null,null);
        } else if (id == ResourceUtil.getId(this,"acc_switch_account_image")){
            accountPopShow();
        }
    }

    /**
     * 点击下拉列表出现，显示可以切换的账号的PopWindow
     * */
    private void  accountPopShow(){
        // The popup is built once and reused. Its listeners read the shared beanList by position
        // on every click.
        if (popwinSwitchAccount == null && beanList != null && beanList.size() > 0) {
            popwinSwitchAccount = new PopwinSwitchAccount(this, beanList, ll_downlist_layout.getWidth(), ll_downlist_layout.getHeight());
            popwinSwitchAccount.setOnPopItemClickListener(new PopwinSwitchAccount.OnPopItemClicklListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    oldAccount = beanList.get(position);
                    tv_downlist_account.setText(oldAccount.getView_name());
                    setLoginTypeImg(oldAccount.getType());
                    popwinSwitchAccount.dismiss();
                }
            });
            popwinSwitchAccount.setOnPopClickListener(new PopwinSwitchAccount.OnPopClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete control carries its row position as its tag.
                    int position = (Integer) v.getTag();
                    AccountBean delBean = beanList.get(position);
                    // The account is removed from the list, the map and the database. The popup is
                    // then told which position went away.
                    removeCurrentAccount(delBean.getUid());
                    accountBeanMap.remove(delBean.getUid());
                    if (db == null)
                        db = new DBManager(AccountSwitchActivity.this);
                    db.deleteByUID(delBean.getUid());
                    popwinSwitchAccount.updateAdapter(position);
                    // If the deleted account is the one on display, the first remaining account
                    // becomes the one shown and logged in.
                    if (oldAccount.getUid().equals(delBean.getUid())&&beanList != null && beanList.size()>0){
                        oldAccount = beanList.get(0);//弹窗消失同时，显示的登录账号需要变化
                        tv_downlist_account.setText(oldAccount.getView_name());
                        setLoginTypeImg(oldAccount.getType());
                    }
                    // If the deleted account is the one saved as logged in, the saved login prefs
                    // are cleared.
                    if (delBean.getUid().equals(
                            GiantSharedPrefs.getString(AccountSwitchActivity.this, GiantConsts.UserInfo.GIANT_USER_UID))) {
                        GiantUtil.saveAccountIntoSPNull(AccountSwitchActivity.this);
                    }
                    // Rewrites the account file from the database so that it matches the deletion.
                    GiantAccountUtil.readDBDateToFile(AccountSwitchActivity.this,db);
                    // Deleting the last account logs out, clears the prefs, opens
                    // MainGiantActivity and closes this screen with result 1.
                    if (beanList!=null&&beanList.size()==0){//删除当前账号直到没账号的情况下
                        popwinSwitchAccount.dismiss();
                        ZTLibGiant.getInstance().logoutZtgame();
                        GiantUtil.saveAccountIntoSPNull(AccountSwitchActivity.this);
                        Intent intent = new Intent(AccountSwitchActivity.this,MainGiantActivity.class);
                        startActivity(intent);
                        GiantUtil.closeAcPageForResult(AccountSwitchActivity.this,1);
                    }
                }
            });
        }
        // With no accounts left, the popup is not shown.
        if (popwinSwitchAccount != null && beanList != null && beanList.size() > 0)
            popwinSwitchAccount.showPop(ll_downlist_layout);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        if (popwinSwitchAccount != null)
            popwinSwitchAccount.dismiss();
        popwinSwitchAccount = null;
    }

    @NonNull
    @Override
    public AccountSwitchPresenter createPresenter() {
        return new AccountSwitchPresenter();
    }

    @Override
    public void onSuccess(JSONObject jsonObject,String auth) {
        // Only the progress dialog is closed here. Login results are handled in onAutoLoginSuccess
        // and onGuestSuccess.
        dismissDialog();
    }

    @Override
    public void onFailure(int statusCode,String content) {
        dismissDialog();
        // Re-enables the guest button that is disabled when guest login starts.
        ll_more.setEnabled(true);
        showToast(content);
        // A 401 sends the selected account's type, view name and mobile to the verification
        // screen, so the user can confirm that account.
        if (statusCode == 401 ){
            Intent intent = new Intent(AccountSwitchActivity.this,AccountVerificationActivity.class);
            intent.putExtra("login_type",oldAccount.getType());
            intent.putExtra("login_view_name",oldAccount.getView_name());
            intent.putExtra("login_mobile",oldAccount.getMobile());
            intent.putExtra("login_failure_msg",content);
            startActivityForResult(intent,1);
        }
    }

    @Override
    public void onAutoLoginSuccess(JSONObject jsonObject,String auth) {
        dismissDialog();
        if (!TextUtils.isEmpty(jsonObject.toString())){
            // Hands the login response, the auth string and the database to the shared login
            // handling.
            GiantUtil.loginAutoOrSwitchData(AccountSwitchActivity.this,jsonObject,auth,db);
        }
    }

    @Override
    public void onGuestSuccess(JSONObject jsonObject,String auth) {
        dismissDialog();
        if (!TextUtils.isEmpty(jsonObject.toString())){
            try {
                Gson gson = new Gson();
                // Parses the "account" object with Gson and saves its account name, so the next
                // guest login reuses it. If "account" is missing, a JSONException is logged and
                // the login step is skipped.
                AccountBean accountBean  = gson.fromJson(jsonObject.get("account").toString(),AccountBean.class);
                GiantAccountUtil.saveVisitorToFile(accountBean.getAccount());
                ZTGiantCommonUtils.ZTLog.d("成功保存游客信息 : "+accountBean.getAccount());
                GiantUtil.loginSuccessData(AccountSwitchActivity.this,jsonObject,auth,db);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVerificationImage(int code,JSONObject jsonObject) {
        dismissDialog();
        ll_more.setEnabled(true);
        // The server asked for a captcha. When the user enters one, guest login is retried with
        // the captcha id and input.
        showCaptchaDialog(jsonObject, new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captchaInput) {
                showDialog();//成功输入验证码，网络请求框重新开始。
                String visitor = GiantAccountUtil.getVisitorFromFile();//获取游客账号，用于游客登录
                getPresenter().guestLogin(AccountSwitchActivity.this,visitor,captchaId,captchaInput);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Any child returning result code 1 shows the name saved
        // in prefs and closes this screen with result 1, passing the close up the chain.
        if (resultCode == 1) {
            String loginAccount = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
            tv_downlist_account.setText(loginAccount);
            GiantUtil.closeAcPageForResult(AccountSwitchActivity.this,1);
        }
    }

}
