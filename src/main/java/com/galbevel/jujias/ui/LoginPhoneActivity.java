/*
 * Phone-number registration and login screen: the user enters a phone number, asks for an SMS
 * code, fills the second field (et_card) and registers through LoginPhonePresenter. Clicks are
 * routed by comparing view ids that are looked up by resource name. Each request goes to the
 * presenter, which answers through the LoginPhoneView callbacks: onSuccess when the code was sent,
 * onRegisterSuccess, or onFailure. The busy dialog opened before registering is closed in those
 * callbacks. The send button's countdown starts when a code is sent and is stopped on failure, and
 * agreeServicePrivacy must be true before registration is sent.
 */
package com.galbevel.jujias.ui;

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
import com.galbevel.jujias.view.TermsWebviewDialog;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

public class LoginPhoneActivity extends AutoLayoutActivity<LoginPhoneView, LoginPhonePresenter> implements View.OnClickListener, LoginPhoneView {
    private ImageView iv_back;
    private EditText et_phone_number, et_card;
    private TextView tv_recycle_send, tv_register_and_login;
    private ImageView img_agree_disagree;
    private TextView tv_service, tv_privacy;
    private TextView tv_url_1, tv_url_2, tv_url_3;
    /**
     * Starts true, so the agreement box begins checked; img_agree_disagree toggles it, and it is
     * the last check before registering.
     */
    private boolean agreeServicePrivacy = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are resolved by name through ResourceUtil, so the ids are
        // not compile-time constants; that is why onClick compares them with an if/else chain
        // rather than a switch.
        setContentView(ResourceUtil.getLayoutId(this, "login_phone"));
        initView();
    }

    @Override
    @NonNull
    public LoginPhonePresenter createPresenter() {
        return new LoginPhonePresenter();
    }

    private void initView() {
        iv_back = findCastViewById("iv_back");
        et_phone_number = findCastViewById("et_phone_number");
        et_card = findCastViewById("et_card");
        tv_recycle_send = findCastViewById("tv_recycle_send");
        tv_recycle_send.setText(ResourceUtil.getStringId(this, "text_acc_send_code"));
        tv_register_and_login = findCastViewById("tv_register_and_login");
        img_agree_disagree = findCastViewById("img_agree_disagree");
        tv_service = findCastViewById("tv_service");
        tv_privacy = findCastViewById("tv_privacy");
        tv_url_1 = findCastViewById("tv_url_1");
        tv_url_2 = findCastViewById("tv_url_2");
        tv_url_3 = findCastViewById("tv_url_3");

        iv_back.setOnClickListener(this);
        et_phone_number.setOnClickListener(this);
        et_card.setOnClickListener(this);
        tv_recycle_send.setOnClickListener(this);
        tv_register_and_login.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        tv_service.setOnClickListener(this);
        img_agree_disagree.setOnClickListener(this);

        // Fixed text fragments with escaped quote marks for the agreement line, set in code rather
        // than from string resources.
        tv_url_1.setText("我同意\"");
        tv_url_2.setText("\"和\"");
        tv_url_3.setText("\"");

    }


    @Override
    public void onClick(View v) {
        // Drops a click that GiantUtil.isFastDoubleClick reports as too soon after the previous
        // one, so a double tap cannot fire two requests.
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        ZTGiantCommonUtils.ZTLog.i("onClick", "id: " + id + " " + ResourceUtil.getId(this, "tv_recycle_send"));

        if (id == ResourceUtil.getId(this, "iv_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "tv_recycle_send")) {
            // The number is validated before each code request; a bad number only shows a toast
            // and nothing is sent.
            if (!GiantUtil.checkPhoneNum(et_phone_number.getText().toString())) {
                GiantUtil.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone")));
            } else {
                // No busy dialog is shown for this request; onSuccess starts the button's
                // countdown from the server's lock_time.
                getPresenter().getVerifierCode(et_phone_number.getText().toString(), GiantConsts.SmsType.GIANT_SMS_REGISTER);
            }
        } else if (id == ResourceUtil.getId(this, "tv_register_and_login")) {
            // Checks run in order: phone, second field, agreement, and the first that fails shows
            // its toast and stops; e.g. a valid number with an empty second field shows only the
            // hint_input_card_info message.
            if (!GiantUtil.checkPhoneNum(et_phone_number.getText().toString())) {
                GiantUtil.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone")));
            } else if (TextUtils.isEmpty(et_card.getText().toString())) {
                GiantUtil.showShort(this, getString(ResourceUtil.getStringId(this, "hint_input_card_info")));
            } else if (!agreeServicePrivacy) {
                GiantUtil.showShort(this, getString(ResourceUtil.getStringId(this, "text_agree")));
            } else {
                // The dialog is shown before the request so that onRegisterSuccess or onFailure
                // can dismiss it; the two trailing nulls leave the presenter's last two parameters
                // unset.
                showDialog();
                getPresenter().mobileRegister(et_phone_number.getText().toString(), et_card.getText().toString(),
                        null, null);
            }
        } else if (id == ResourceUtil.getId(this, "tv_service") || id == ResourceUtil.getId(this, "tv_privacy")) {
            // Both links open the same dialog.
            gotoWebviewService();
        } else if (id == ResourceUtil.getId(this, "img_agree_disagree")) {
            // Flips the flag and then swaps the icon to match, so the image follows
            // agreeServicePrivacy after every tap.
            agreeServicePrivacy = !agreeServicePrivacy;
            if (agreeServicePrivacy) {
                img_agree_disagree.setImageResource(ResourceUtil.getDrawableId(this, "ic_xieyi_agree"));
            } else {
                img_agree_disagree.setImageResource(ResourceUtil.getDrawableId(this, "ic_xieyi_disagree"));
            }
        }
    }

    private void gotoWebviewService() {
        // One title string names both documents, separated by "|".
        TermsWebviewDialog dialog = new TermsWebviewDialog(this,"服务条款|隐私政策");
        dialog.show();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        try {
            // If the response has no integer lock_time, getInt throws and the countdown is started
            // with 0 instead, so the code-sent path still finishes with the toast.
            int lock_sec = jsonObject.getInt("lock_time");
            sendCaptchaSucc(tv_recycle_send, lock_sec);
        } catch (Exception e) {
            sendCaptchaSucc(tv_recycle_send, 0);
        }
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        showToast(content);
        // Any failure, including a failed code request, reports LOGIN_FAILE to GiantSdkApi with an
        // empty AccountBean.
        GiantSdkApi.onLoginComplete(GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
        // The timer exists only once a countdown has been started; cancel stops it, and the
        // explicit onFinish runs its end handling at once.
        if (mGiantCountTimer != null) {
            mGiantCountTimer.cancel();
            mGiantCountTimer.onFinish();
        }
    }

    @Override
    public void onRegisterSuccess(JSONObject jsonObject, String auth) {
        dismissDialog();
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            // Hands the response, the auth string and the inherited db to
            // GiantUtil.loginSuccessData.
            GiantUtil.loginSuccessData(this, jsonObject, auth, db);
        }
    }
}
