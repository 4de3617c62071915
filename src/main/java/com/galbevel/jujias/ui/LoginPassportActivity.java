/*
 * Logs a user in with account and password, and links to the password reset and registration
 * screens. A login tap validates both fields, shows a progress dialog and asks
 * LoginPassportPresenter to log in. The presenter answers through onSuccess, onFailure or
 * onVerificationImage, and each of these dismisses the dialog first. When the server asks for an
 * image captcha, the dialog's answer is sent with a second login call. Both child screens are
 * started with request code 1, and result code 1 from either one closes this screen too.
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
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.mvpView.LoginPassportView;
import com.galbevel.jujias.presenter.LoginPassportPresenter;
import com.galbevel.jujias.view.GiantCaptchaDialog;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

public class LoginPassportActivity extends AutoLayoutActivity<LoginPassportView,LoginPassportPresenter> implements View.OnClickListener,LoginPassportView {

    private ImageView iv_back;
    private EditText et_passport;
    private ImageView iv_password;
    private EditText et_input_password;
    private TextView tv_login;
    private TextView tv_register;
    private TextView tv_forget_password;
    private TextView tv_login_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"login_passport"));
        initView();

    }

    private void initView() {
        iv_back = findCastViewById("iv_back");
        et_passport = findCastViewById("et_passport");
        iv_password = findCastViewById("iv_password");
        et_input_password = findCastViewById("et_input_password");
        tv_login = findCastViewById("tv_login");
        tv_register = findCastViewById("tv_register");
        tv_forget_password = findCastViewById("tv_forget_password");
        tv_login_title = findCastViewById("tv_login_title");
        iv_back.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        // The login button starts enabled, with its label set here whatever the layout defines.
        tv_login.setText("登录");
        tv_login.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }

        int id = v.getId();
        if(id==ResourceUtil.getId(this,"iv_back")){
            finish();
        }else if(id == ResourceUtil.getId(this,"tv_login")){
            String account = et_passport.getText().toString();
            String password = et_input_password.getText().toString();

            // The account is checked before the password, and each empty field gets its own toast
            // with no request sent.
            if(TextUtils.isEmpty(account)){
                GiantUtil.showShort(this,getString(ResourceUtil.getStringId(this,"toast_input_account")));
            }else if(TextUtils.isEmpty(password)){
                GiantUtil.showShort(this,getString(ResourceUtil.getStringId(this,"hint_input_password")));
            }else {
                showDialog();
                // Positions three and four carry the captcha id and answer on a retry. All four
                // trailing values are null on a first attempt.
                getPresenter().passportLogin(account,password,null,null,null,null);
            }
        }else if(id == ResourceUtil.getId(this,"tv_forget_password")){
            gotoForgetPassword();
        }else if(id == ResourceUtil.getId(this,"tv_register")){
            gotoAccountRegister();
        }
    }

    @NonNull
    @Override
    public LoginPassportPresenter createPresenter() {
        return new LoginPassportPresenter();
    }

    @Override
    public void onSuccess(JSONObject jsonObject,String auth) {
        dismissDialog();
        if(TextUtils.isEmpty(jsonObject.toString())){
            return;
        }
        // Passes the response, auth value and db to GiantUtil.loginSuccessData for the rest of the
        // success handling.
        GiantUtil.loginSuccessData(this, jsonObject, auth,db);

    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        showToast(content);
        // After the message toast, the failure is reported to GiantSdkApi.onLoginComplete with
        // LOGIN_FAILE and an empty AccountBean.
        GiantSdkApi.onLoginComplete(GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from either child screen makes this screen close itself with the same
        // code.
        if (resultCode == 1) {
            GiantUtil.closeAcPageForResult(this, 1);
        }
    }

    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();
        showCaptchaDialog(jsonObject, new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captchaInput) {
                String account = et_passport.getText().toString();
                String password = et_input_password.getText().toString();
                showDialog();
                getPresenter().passportLogin(account,password,captchaId,captchaInput,null,null);
            }
        });
    }

    private void gotoForgetPassword() {
        Intent mIntent = new Intent(this,LoginForgetPasswordActivity.class);
        // False opens the reset flow at its first step, which is account and phone entry.
        mIntent.putExtra(LoginForgetPasswordActivity.FORGET_PASSWORD_TYPE,false);
        startActivityForResult(mIntent,1);
    }

    private void gotoAccountRegister() {
        Intent mIntent = new Intent(this,AccountRegisterActiivty.class);
        startActivityForResult(mIntent,1);
    }
}
