/*
 * Asks the user to prove they own an account after a login was rejected. Passport accounts (type
 * 1) enter their password, and mobile accounts (type 2) request an SMS code and enter it. The
 * type, view name, mobile and failure message come in the Intent extras. The entered value goes to
 * LoginPhonePresenter, and results come back through the LoginPhoneView callbacks. onSuccess
 * handles a sent SMS code and starts the resend countdown from the server's lock_time.
 * onRegisterSuccess finishes the login.
 */
package com.galbevel.jujias.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.api.GiantSdkApi;
import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.mvpView.LoginPhoneView;
import com.galbevel.jujias.presenter.LoginPhonePresenter;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

public class AccountVerificationActivity extends AutoLayoutActivity<LoginPhoneView,LoginPhonePresenter> implements View.OnClickListener,LoginPhoneView {
    private View ll_login_mobile,ll_login_passport;//账号或手机号的布局
    private ImageView iv_back;
    private TextView tv_acc_verifi_timeout,tv_recycle_send,tv_login,tv_forget_password;
    private EditText et_card,et_password;

    private String login_view_name;
    private String login_failure_msg;
    private String login_mobile;
    private int  login_type;//1为账号登录，2为手机登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"giant_account_verification"));
        initView();
    }

    private void initView(){
        ll_login_mobile = findCastViewById("ll_login_mobile");
        ll_login_passport = findCastViewById("ll_login_passport");
        iv_back = findCastViewById("iv_back");
        tv_acc_verifi_timeout = findCastViewById("tv_acc_verifi_timeout");
        tv_recycle_send = findCastViewById("tv_recycle_send");
        tv_login = findCastViewById("tv_login");
        tv_forget_password = findCastViewById("tv_forget_password");
        et_card = findCastViewById("et_card");
        et_password = findCastViewById("et_password");

        //给按钮和其他的功能按钮加上点击事件。
        tv_recycle_send.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // getExtras() must be non-null, so this screen has to be started with these extras, as
        // AccountSwitchActivity does.
        login_view_name = getIntent().getExtras().getString("login_view_name");
        login_mobile = getIntent().getExtras().getString("login_mobile");
        login_type = getIntent().getExtras().getInt("login_type");
        // Defaults to null when the extra is absent.
        login_failure_msg = getIntent().getExtras().getString("login_failure_msg",null);

        // Any type other than 1 or 2 leaves both layouts and the forget-password link as the
        // layout file inflates them.
        if (login_type == 1){
            ll_login_passport.setVisibility(View.VISIBLE);
            ll_login_mobile.setVisibility(View.GONE);
            tv_forget_password.setVisibility(View.VISIBLE);
        }else if (login_type == 2){
            ll_login_passport.setVisibility(View.GONE);
            ll_login_mobile.setVisibility(View.VISIBLE);
            tv_forget_password.setVisibility(View.GONE);

        }

        // The prompt text is built from the account's view name.
        tv_acc_verifi_timeout.setText(GiantUtil.getVerificationInfo(login_view_name));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(this,"tv_login")){//点击登录的时候
            if (login_type == 1){//为账号登录
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(password)){
                    GiantUtil.showShort(this,getString(ResourceUtil.getStringId(this,"hint_input_password")));
                    return;
                }
                showDialog();
                // The view name is sent as the passport account together with the entered
                // password, with no captcha or other optional fields.
                getPresenter().passportLogin(login_view_name,password,null,
                        null,null,null);
            }else if (login_type == 2){//为手机登录
                String mobile_card = et_card.getText().toString();
                if (TextUtils.isEmpty(mobile_card)){
                    GiantUtil.showShort(this,getString(ResourceUtil.getStringId(this,"hint_input_card_info")));
                    return;
                }
                // The SMS code is useless without the mobile number passed in from the previous
                // screen.
                if (TextUtils.isEmpty(login_mobile)){
                    showToast(getString(ResourceUtil.getStringId(this,"toast_mobile_error")));
                    return;
                }
                showDialog();
                // Sends the mobile and the entered code. A successful login arrives in
                // onRegisterSuccess.
                getPresenter().mobileRegister(login_mobile,et_card.getText().toString(),null,null);
            }
        }else if (id == ResourceUtil.getId(this,"tv_forget_password")){
            gotoForgetPassword();
        }else if (id == ResourceUtil.getId(this,"tv_recycle_send")){
            if (TextUtils.isEmpty(login_mobile)){
                showToast(getString(ResourceUtil.getStringId(this,"toast_mobile_error")));
                return;
            }
            // Requests an SMS code of the register type for the passed-in mobile. Success arrives
            // in onSuccess.
            getPresenter().getVerifierCode(login_mobile, GiantConsts.SmsType.GIANT_SMS_REGISTER);

        }else if (id == ResourceUtil.getId(this,"iv_back")){
            finish();
        }
    }

    @NonNull
    @Override
    public LoginPhonePresenter createPresenter() {
        return new LoginPhonePresenter();
    }

    @Override
    public void onRegisterSuccess(JSONObject jsonObject, String auth) {
        dismissDialog();
        if (!TextUtils.isEmpty(jsonObject.toString())){
            GiantUtil.loginSuccessData(this,jsonObject,auth,db);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        try {
            // Seconds before another code can be requested. If lock_time is missing or not an int,
            // the countdown starts with 0.
            int lock_sec = jsonObject.getInt("lock_time");
            sendCaptchaSucc(tv_recycle_send,lock_sec);
        } catch (Exception e) {
            sendCaptchaSucc(tv_recycle_send,0);
        }
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this,"verifi_code_send")));
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        showToast(content);
        // Reports the failed login to the SDK listener with an empty AccountBean.
        GiantSdkApi.onLoginComplete(GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
        if (mGiantCountTimer != null){
            // Cancels the running countdown and then calls onFinish directly, so its end handling
            // runs now instead of when the count would have ended.
            mGiantCountTimer.cancel();
            mGiantCountTimer.onFinish();
        }
    }
    private void gotoForgetPassword(){
        Intent mIntent = new Intent(this, LoginForgetPasswordActivity.class);
        // Request code 1, with type_finish set to false.
        mIntent.putExtra("type_finish",false);
        startActivityForResult(mIntent,1);
    }
}
