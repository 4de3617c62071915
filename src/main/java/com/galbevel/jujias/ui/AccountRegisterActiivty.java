package com.galbevel.jujias.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpView.AccountRegisterView;
import com.galbevel.jujias.presenter.AccountRegisterPresenter;
import com.galbevel.jujias.view.GiantCaptchaDialog;
import com.ztgame.mobileappsdk.common.ResourceUtil;

import org.json.JSONObject;

/**
 * Account and password registration, started for result by LoginPassportActivity. A successful
 * registration logs the new account in and closes this screen with result 1, which closes the
 * passport screen too.
 */
public class AccountRegisterActiivty extends AutoLayoutActivity<AccountRegisterView, AccountRegisterPresenter> implements View.OnClickListener, AccountRegisterView {

    private ImageView iv_back;
    private EditText et_account;
    private EditText et_password;
    private TextView tv_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "giant_account_register"));
        initView();
    }

    private void initView() {
        iv_back = findCastViewById("iv_back");
        et_account = findCastViewById("et_account");
        et_password = findCastViewById("et_password");
        tv_register = findCastViewById("tv_register");
        iv_back.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }

        int id = v.getId();
        if (id == ResourceUtil.getId(this, "iv_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "tv_register")) {
            String account = et_account.getText().toString();
            String password = et_password.getText().toString();

            // Same checks and order as the passport screen: only the first missing field is
            // reported.
            if (TextUtils.isEmpty(account)) {
                GiantUtil.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_account")));
            } else if (TextUtils.isEmpty(password)) {
                GiantUtil.showShort(this, getString(ResourceUtil.getStringId(this, "hint_input_password")));
            } else {
                showDialog();
                // The first attempt sends no captcha; it is added only on the retry from the
                // captcha dialog.
                getPresenter().accountRegister(account, password, null, null, null, null);
            }
        }
    }

    @NonNull
    @Override
    public AccountRegisterPresenter createPresenter() {
        return new AccountRegisterPresenter();
    }

    @Override
    public void accountRegisterSuccess(JSONObject jsonObject, String auth) {
        dismissDialog();
        // Saves the account, reports the login and closes this screen with result 1.
        GiantUtil.loginSuccessData(this, jsonObject, auth, db);
    }

    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();
        showCaptchaDialog(jsonObject, new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captchaInput) {
                // The fields are reread, so edits made while the dialog was open are sent.
                String account = et_account.getText().toString();
                String password = et_password.getText().toString();
                showDialog();
                getPresenter().accountRegister(account, password, captchaId, captchaInput, null, null);
            }
        });
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        dismissDialog();
        showToast(errorMsg);
    }
}
