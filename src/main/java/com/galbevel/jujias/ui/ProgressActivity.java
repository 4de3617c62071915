/*
 * Shows a loading screen and at once tries a password-free login for the account passed in the
 * intent's "AccountBean" extra. The next screen depends on how that login ends. onCreate reads the
 * extra and calls loginAuto, which shows a dialog and hands the account's auth code to the
 * presenter; the presenter answers through the view callbacks below. A 401 failure opens
 * AccountVerificationActivity for a result, while other failures and an empty success payload
 * return to AccountSwitchActivity. oldAccount is the shared state that carries the account's type,
 * view name and mobile into the verification screen.
 */
package com.galbevel.jujias.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.mvpView.AccountSwitchView;
import com.galbevel.jujias.mvpView.LoginConvertView;
import com.galbevel.jujias.presenter.AccountSwitchPresenter;
import com.ztgame.mobileappsdk.common.ResourceUtil;

import org.json.JSONObject;

public class ProgressActivity extends AutoLayoutActivity<AccountSwitchView, AccountSwitchPresenter> implements AccountSwitchView, LoginConvertView {
    /**
     * Starts as a non-null empty bean and is replaced by the intent extra in onCreate.
     */
    AccountBean oldAccount = new AccountBean();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_progress_loading"));

        try {
            Intent intent = getIntent();
            // A wrong type throws here. A missing extra leaves oldAccount null, so the getAuthCode
            // call inside loginAuto throws within this try.
            oldAccount = (AccountBean) intent.getSerializableExtra("AccountBean");
            loginAutoSwitch();
        } catch (Exception e) {
            // Any failure while reading the account or starting the login falls back to the
            // account switch screen.
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    @NonNull
    public AccountSwitchPresenter createPresenter() {
        return new AccountSwitchPresenter();
    }

    //////////////////////////////////////////////////
    ////////////// AccountSwitchView回调
    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        //登录成功
        dismissDialog();
    }

    @Override
    public void onFailure(int statusCode, String content) {
        //登录失败
        dismissDialog();
        showToast(content);

        // A 401 opens the verification screen with the stored account's type, view name and mobile
        // plus the failure text. Its outcome comes back in onActivityResult under request code 1.
        if (statusCode == 401) {
            Intent intent = new Intent(this, AccountVerificationActivity.class);
            intent.putExtra("login_type", oldAccount.getType());
            intent.putExtra("login_view_name", oldAccount.getView_name());
            intent.putExtra("login_mobile", oldAccount.getMobile());
            intent.putExtra("login_failure_msg", content);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onAutoLoginSuccess(JSONObject jsonObject, String auth) {
        //免密登录成功
        if (jsonObject.length() > 0) {
            GiantUtil.loginAutoOrSwitchData(this, jsonObject, auth, db);
        } else {
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onGuestSuccess(JSONObject jsonObject, String auth) {
        //游客登录成功

    }

    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {

    }

    //////////////////////////////////////////////////
    ////////////// LoginConvertView回调
    @Override
    public void loginConvertSuccess() {
        //登录转换成功
        dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. A result code of 1 ends this flow, and any other code,
        // including a cancel (0), goes back to account switching.
        if (resultCode == 1) {
            finish();
        } else {
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the auto-login after any permission response, whether or not the permissions
        // were granted.
        loginAuto();
    }

    // 切换并使用之前账号登录
    private void loginAutoSwitch() {
        loginAuto();
    }

    private void loginAuto() {
        showDialog();
        // Only the saved auth code is sent, and the other two arguments are null.
        getPresenter().autoLoginAuth(oldAccount.getAuthCode(), null, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction, because finish() can run while the login
        // dialog is still shown.
        dismissDialog();
        super.onDestroy();
    }
}
