/*
 * First login screen, offering phone, account and guest login. The phone and account choices open
 * LoginPhoneActivity or LoginPassportActivity for a result, and when such a screen returns result
 * code 1 this one closes with the same code. The ll_more choice logs in as a guest right here
 * through LoginGuestPresenter, using a visitor account kept in a file. The presenter answers
 * through onGuestSuccess, onFailure or onVerificationImage; the last shows a captcha and repeats
 * the request with the answer. main_guest_login_tv is disabled while a guest request is pending
 * and enabled again when the request fails or needs a captcha.
 */
package com.galbevel.jujias.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.api.GiantSdkApi;
import com.galbevel.jujias.common.GiantAccountUtil;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.mvpView.LoginGuestView;
import com.galbevel.jujias.presenter.LoginGuestPresenter;
import com.galbevel.jujias.utils.Base64Utils;
import com.galbevel.jujias.view.GiantCaptchaDialog;
import com.google.gson.Gson;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainGiantActivity extends AutoLayoutActivity<LoginGuestView, LoginGuestPresenter> implements View.OnClickListener, LoginGuestView {
    private TextView main_guest_login_tv;
    private ImageView main_logo;
    private LinearLayout ll_passport_login, ll_phone_login, ll_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "giant_main_visitors_login"));
        initView();
    }

    @Override
    @NonNull
    public LoginGuestPresenter createPresenter() {
        return new LoginGuestPresenter();
    }

    private void initView() {
        main_guest_login_tv = findCastViewById("main_guest_login_tv");
        main_logo = findCastViewById("main_logo");
        ll_passport_login = findCastViewById("ll_passport_login");
        ll_phone_login = findCastViewById("ll_phone_login");
        ll_more = findCastViewById("ll_more");
        main_guest_login_tv.setOnClickListener(this);
        ll_passport_login.setOnClickListener(this);
        ll_phone_login.setOnClickListener(this);
        ll_more.setOnClickListener(this);

    }

    /**
     * TextUtils.isEmpty treats null like an empty string, so a null argument also gets the default
     * drawable.
     */
    private void setGiantLogo(String base64Str) {
        if (TextUtils.isEmpty(base64Str)) {
            //没有数据时展示默认的图
            main_logo.setImageResource(ResourceUtil.getDrawableId(this, "ic_logo_first_login"));
        } else {
            //Base64转 Bitmap 成功展示
            Bitmap bitmap = Base64Utils.base64ToBitmap(base64Str);
            if (bitmap != null) {
                main_logo.setImageBitmap(bitmap);
            } else {
                //展示默认的图
                main_logo.setImageResource(ResourceUtil.getDrawableId(this, "ic_logo_first_login"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        // main_guest_login_tv and ll_phone_login both open LoginPhoneActivity.
        if (id == ResourceUtil.getId(this, "main_guest_login_tv")) {
            Intent mIntent = new Intent(this, LoginPhoneActivity.class);
            // Request code 1 is used for every child screen; onActivityResult ignores it and reads
            // only the result code.
            startActivityForResult(mIntent, 1);
        } else if (id == ResourceUtil.getId(this, "ll_passport_login")) {
            //帐号登陆
            Intent mIntent = new Intent(this, LoginPassportActivity.class);
            startActivityForResult(mIntent, 1);
        } else if (id == ResourceUtil.getId(this, "ll_phone_login")) {
            //手机登陆
            Intent mIntent = new Intent(this, LoginPhoneActivity.class);
            startActivityForResult(mIntent, 1);
        } else if (id == ResourceUtil.getId(this, "ll_more")) {
            showDialog();
            // Disabled for the length of the guest request; onFailure and onVerificationImage
            // enable it again, while onGuestSuccess and onSuccess leave it disabled.
            main_guest_login_tv.setEnabled(false);
            String visitor = GiantAccountUtil.getVisitorFromFile();
            // The visitor account saved by an earlier onGuestSuccess is sent back with the
            // request, and the two nulls mean no captcha on the first attempt.
            getPresenter().guestLogin(this, visitor, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 closes this screen; any other result, such as the user backing out of
        // the child screen, leaves it open.
        if (resultCode == 1) {
            GiantUtil.closeAcPageForResult(this, 1);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        dismissDialog();
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        main_guest_login_tv.setEnabled(true);
        showToast(content);
        GiantSdkApi.onLoginComplete(GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
    }

    @Override
    public void onGuestSuccess(JSONObject jsonObject, String auth) {
        dismissDialog();
        // If the response has no "account" entry, get throws JSONException, which is only printed:
        // the visitor is not saved and loginSuccessData is not called, though the dialog is
        // already gone.
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            try {
                Gson gson = new Gson();
                AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
                // The account is saved before loginSuccessData runs, so the next guest request
                // from ll_more sends this account.
                GiantAccountUtil.saveVisitorToFile(accountBean.getAccount());
                ZTGiantCommonUtils.ZTLog.d("成功保存游客信息 : " + accountBean.getAccount());
                GiantUtil.loginSuccessData(this, jsonObject, auth, db);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        // The server asked for a captcha. The pending state is cleared first, then the dialog's
        // callback reopens the busy dialog and repeats guestLogin with the captcha id and input,
        // along with the same stored visitor.
        dismissDialog();
        main_guest_login_tv.setEnabled(true);
        showCaptchaDialog(jsonObject, new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captchaInput) {
                showDialog();
                String visitor = GiantAccountUtil.getVisitorFromFile();
                getPresenter().guestLogin(MainGiantActivity.this, visitor, captchaId, captchaInput);
            }
        });
    }
}
