/*
 * initData fixes the mode once from the BIND_ACCOUNT extra and the stored mobile, and sendCode and
 * submit branch on the same flags to pick the presenter call. In change mode the presenter's
 * callbacks drive the steps: onMobileKeysSuccess keeps the change key, clears the form and turns
 * on isNewMobileStep, after which send and submit act on the new number. Each request that needs
 * the user carries the stored uid and the auth code read from the shared database at the moment of
 * sending. Both bind callbacks save the account and close; a failure shows the message and ends
 * any running countdown.
 */
package com.galbevel.jujias.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantSharedPrefs;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.mvpView.BindPhoneView;
import com.galbevel.jujias.presenter.BindPhonePresenter;
import com.galbevel.jujias.utils.ValidateUtils;
import com.galbevel.jujias.view.GiantCaptchaDialog;
import com.google.gson.Gson;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

/**
 * Binds an account to the stored user, in one of three cases:
 * with BIND_ACCOUNT true a guest binds an account and password; without a stored mobile a phone
 * is bound; with a stored mobile it is changed in two steps (code to the bound number gives a
 * change key, then the new number is bound with its own code). Success saves the returned account
 * and closes with result 1.
 */
public class BindPhoneActivity extends AutoLayoutActivity<BindPhoneView, BindPhonePresenter> implements View.OnClickListener, BindPhoneView {

    /**
     * Intent extra that AccountManagerActivity sets to true for its bind-account entry; when it is
     * absent it reads as false.
     */
    public static final String BIND_ACCOUNT = "bind_account";

    private ImageView iv_back;
    private TextView tv_bind_title;
    private TextView tv_bind_tip;
    private LinearLayout ll_bind_mobile;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_send_code;
    private LinearLayout ll_bind_account;
    private EditText et_account;
    private EditText et_password;
    private TextView tv_bind_submit;

    /**
     * Read once from GiantSharedPrefs in initData and not reread while the screen is open.
     */
    private String uid;
    private String mobile;
    private boolean isBindAccount = false;
    /** A mobile is already bound, so this screen changes it. */
    private boolean isChangeMobile = false;
    /** Second step of a change: the code of the bound number was accepted and the new one is entered. */
    private boolean isNewMobileStep = false;
    /**
     * Null until step 1 of a change succeeds; changeBindPhone then sends it with the new number.
     */
    private String changeMobileKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate opens the shared database when needed, and the db.queryAuthCode calls
        // below depend on it.
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "giant_bind_phone"));
        initView();
        initData();
    }

    private void initView() {
        iv_back = findCastViewById("iv_back");
        tv_bind_title = findCastViewById("tv_bind_title");
        tv_bind_tip = findCastViewById("tv_bind_tip");
        ll_bind_mobile = findCastViewById("ll_bind_mobile");
        et_phone = findCastViewById("et_phone");
        et_code = findCastViewById("et_code");
        tv_send_code = findCastViewById("tv_send_code");
        ll_bind_account = findCastViewById("ll_bind_account");
        et_account = findCastViewById("et_account");
        et_password = findCastViewById("et_password");
        tv_bind_submit = findCastViewById("tv_bind_submit");
        iv_back.setOnClickListener(this);
        tv_send_code.setOnClickListener(this);
        tv_bind_submit.setOnClickListener(this);
    }

    private void initData() {
        uid = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        mobile = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_MOBILE);
        isBindAccount = getIntent().getBooleanExtra(BIND_ACCOUNT, false);

        // The account case is chosen before the mobile check, so a stored mobile does not matter
        // here.
        if (isBindAccount) {
            ll_bind_account.setVisibility(View.VISIBLE);
            ll_bind_mobile.setVisibility(View.GONE);
            tv_bind_title.setText("绑定账号");
            tv_bind_tip.setText("绑定后可使用该账号和密码登录");
            tv_bind_submit.setText("绑定");
        } else if (TextUtils.isEmpty(mobile)) {
            ll_bind_account.setVisibility(View.GONE);
            ll_bind_mobile.setVisibility(View.VISIBLE);
            tv_bind_title.setText("绑定手机");
            tv_bind_tip.setText("请输入要绑定的手机号");
            tv_bind_submit.setText("绑定");
        } else {
            // Only this branch turns change mode on; the other two leave et_phone empty and
            // editable.
            isChangeMobile = true;
            ll_bind_account.setVisibility(View.GONE);
            ll_bind_mobile.setVisibility(View.VISIBLE);
            tv_bind_title.setText("更换手机");
            tv_bind_tip.setText("验证码将发送到当前绑定的手机");
            // Step 1 shows the bound number, masked and read-only.
            et_phone.setText(GiantUtil.getFormatString(mobile));
            et_phone.setEnabled(false);
            tv_bind_submit.setText("下一步");
        }
    }

    @Override
    public void onClick(View v) {
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "iv_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "tv_send_code")) {
            sendCode();
        } else if (id == ResourceUtil.getId(this, "tv_bind_submit")) {
            submit();
        }
    }

    private void sendCode() {
        // Step 1 sends the change-mobile SMS type, keyed by uid and auth code instead of a number.
        if (isChangeMobile && !isNewMobileStep) {
            // The code goes to the bound number, so nothing is typed here.
            String auth = db.queryAuthCode(uid);
            getPresenter().getVerifierCodeByPhone(GiantConsts.SmsTypePhone.GIANT_SMS_CHANGE_MOBILE, uid, auth);
        } else {
            String phone = et_phone.getText().toString().trim();
            // A number that fails checkPhoneNum gets a toast and no request.
            if (!GiantUtil.checkPhoneNum(phone)) {
                GiantUtil.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone")));
            } else {
                // Both a plain binding and step 2 of a change send the bind-mobile type to the
                // typed number.
                getPresenter().getVerifierCode(phone, GiantConsts.SmsType.GIANT_SMS_BIND_MOBILE);
            }
        }
    }

    private void submit() {
        // Account binding checks only that both fields are filled; the first attempt goes without
        // a captcha.
        if (isBindAccount) {
            String account = et_account.getText().toString();
            String password = et_password.getText().toString();
            // A true result from ValidateUtils.isEmpty stops the submit before the dialog opens.
            if (ValidateUtils.isEmpty(this, account, "请输入账号")) {
                return;
            }
            if (ValidateUtils.isEmpty(this, password, "请输入密码")) {
                return;
            }
            showDialog();
            String auth = db.queryAuthCode(uid);
            getPresenter().bingGiantAccount(account, password, null, null, uid, auth);
            return;
        }

        // The code field is read before the branch, so step 1 and the final submit share it.
        String code = et_code.getText().toString().trim();
        if (isChangeMobile && !isNewMobileStep) {
            // Step 1 of a change: the code of the bound number gives the change key.
            if (ValidateUtils.isEmpty(this, code, "请输入验证码")) {
                return;
            }
            showDialog();
            String auth = db.queryAuthCode(uid);
            getPresenter().getMobileKeys(code, uid, auth);
            return;
        }

        String phone = et_phone.getText().toString().trim();
        // The phone is checked before the code, so with both fields empty only the phone toast
        // appears.
        if (!GiantUtil.checkPhoneNum(phone)) {
            GiantUtil.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone")));
            return;
        }
        if (ValidateUtils.isEmpty(this, code, "请输入验证码")) {
            return;
        }
        showDialog();
        String auth = db.queryAuthCode(uid);
        // Step 2 of a change sends the key from step 1; a first binding needs no key.
        if (isChangeMobile) {
            getPresenter().changeBindPhone(changeMobileKey, phone, code, uid, auth);
        } else {
            getPresenter().bingPhone(phone, code, uid, auth);
        }
    }

    @NonNull
    @Override
    public BindPhonePresenter createPresenter() {
        return new BindPhonePresenter();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        // Not called by BindPhonePresenter.
    }

    @Override
    public void onSendSuccess(JSONObject jsonObject, String auth) {
        // No dismissDialog here, since sendCode never shows the loading dialog.
        startCountdown(jsonObject);
    }

    @Override
    public void onBindCodeSuccess(JSONObject jsonObject, String auth) {
        startCountdown(jsonObject);
    }

    private void startCountdown(JSONObject jsonObject) {
        try {
            // A missing or non-numeric lock_time starts the countdown with 0.
            int lock_sec = jsonObject.getInt("lock_time");
            sendCaptchaSucc(tv_send_code, lock_sec);
        } catch (Exception e) {
            ZTGiantCommonUtils.ZTLog.d("exception:faild to get lock time");
            sendCaptchaSucc(tv_send_code, 0);
        }
        // The toast appears whether or not lock_time could be read.
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }

    @Override
    public void onMobileKeysSuccess(JSONObject jsonObject, String auth) {
        dismissDialog();
        // optString yields an empty string when the key is absent, and that empty key is then sent
        // in step 2.
        changeMobileKey = jsonObject.optString("change_mobile_key");
        // Step 2 on the same screen: the new number and its own code.
        isNewMobileStep = true;
        et_phone.setText("");
        et_phone.setEnabled(true);
        et_code.setText("");
        // The step-1 countdown is stopped and dropped so the new number can get a code at once;
        // onDestroy and onFailure skip a null timer.
        if (mGiantCountTimer != null) {
            mGiantCountTimer.cancel();
            mGiantCountTimer = null;
        }
        tv_send_code.setText(ResourceUtil.getStringId(this, "text_acc_send_code"));
        tv_send_code.setEnabled(true);
        tv_bind_tip.setText("请输入新的手机号");
        tv_bind_submit.setText("完成");
        et_phone.requestFocus();
    }

    @Override
    public void onBindSuccess(JSONObject jsonObject, String auth) {
        dismissDialog();
        saveAccount(jsonObject, auth);
        // Result 1 makes AccountManagerActivity read the stored account again.
        GiantUtil.closeAcPageForResult(this, 1);
    }

    @Override
    public void onChangesBindSuccess(JSONObject jsonObject, String auth) {
        dismissDialog();
        saveAccount(jsonObject, auth);
        GiantUtil.closeAcPageForResult(this, 1);
    }

    /**
     * Saves the returned account as the logged-in one. A parse or save failure is ignored and the
     * screen still closes.
     */
    private void saveAccount(JSONObject jsonObject, String auth) {
        try {
            Gson gson = new Gson();
            AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            // The token comes from the top level of the reply, not from the account object, and
            // auth is the value passed to this callback.
            accountBean.setToken(jsonObject.optString("token"));
            accountBean.setAuthCode(auth);
            // A null manager makes saveLoginAccountInfo open its own and close it.
            GiantUtil.saveLoginAccountInfo(this, accountBean, null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onVerificationImage(int errorCode, JSONObject jsonObject) {
        dismissDialog();
        // Whatever the mode, the captcha answer is retried as an account binding, and both account
        // fields are read again.
        showCaptchaDialog(jsonObject, new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captchaInput) {
                String account = et_account.getText().toString();
                String password = et_password.getText().toString();
                showDialog();
                // The auth code is looked up again at retry time.
                String auth = db.queryAuthCode(uid);
                getPresenter().bingGiantAccount(account, password, captchaId, captchaInput, uid, auth);
            }
        });
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        dismissDialog();
        showToast(errorMsg);
        // Cancelling stops the ticks, and the direct onFinish call ends the countdown at once
        // instead of letting it run out.
        if (mGiantCountTimer != null) {
            mGiantCountTimer.cancel();
            mGiantCountTimer.onFinish();
        }
    }
}
