/*
 * Password screen for the signed-in account. initData reads the mode, account name and uid from
 * GiantSharedPrefs, shows one of two input groups and puts a masked account name in the tip. In
 * set mode the user requests an SMS code with tv_origin_send and submits it with the new password;
 * in change mode the old and new passwords are submitted. Every request carries the auth code read
 * from the inherited db for the uid at that moment, and the presenter answers through the
 * PasswordSettingView callbacks. Both successful submissions show a toast and close the screen
 * with result code 1; a successful set also stores the returned auth code first.
 */
package com.galbevel.jujias.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpView.PasswordSettingView;
import com.galbevel.jujias.presenter.PasswordSettingPresenter;
import com.galbevel.jujias.utils.ValidateUtils;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;
import com.galbevel.jujias.common.GiantSharedPrefs;

import org.json.JSONObject;

/**
 * Sets a password (loginType 2) or changes one (loginType 1) for the account stored in
 * GiantSharedPrefs. A tap outside the window closes it.
 */
public class PasswordSettingActivity extends AutoLayoutActivity<PasswordSettingView, PasswordSettingPresenter>
        implements View.OnClickListener, PasswordSettingView {
    private TextView tv_title;
    private ImageView iv_back;
    private TextView tv_setpw_tip;
    private View rel_setting_pw;
    private LinearLayout lin_modify_pw;
    private EditText ed_change_captcha;
    private TextView tv_origin_send;
    private EditText et_origin_pw;
    private EditText et_pw;
    private ImageView iv_change_captcha;
    private ImageView iv_pw_img;
    private Button btn_next_and_finish;
    private String account;
    private String uid;
    /**
     * Holds 1 only until initData overwrites it from GIANT_USER_LEVEL; a value other than 1 or 2
     * leaves the layout's default visibility and makes btn_next_and_finish do nothing.
     */
    private int loginType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //接收窗口外部的触摸事件
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(ResourceUtil.getLayoutId(this, "giant_set_password"));
        // initView must run first: initData writes into tv_title, tv_setpw_tip and the group
        // views, which stay null until they are found.
        initView();
        initData();
    }

    public void initData() {
        loginType = GiantSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
        account = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        uid = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        if (loginType == 2) {
            //设置密码
            tv_title.setText(ResourceUtil.getStringId(this, "text_setpw_title"));
            // The account name is masked by getAccount, and the giant_other_font_s colour string
            // is passed through getColorString before it goes into the font tag.
            tv_setpw_tip.setText(Html.fromHtml("正在设置<font color='"
                    + getColorString(getResources().getString(ResourceUtil.getColorId(this, "giant_other_font_s"))) + "'>"
                    + getAccount(account) + "</font>的账号密码"));
            // Set mode shows rel_setting_pw and iv_pw_img and hides lin_modify_pw; change mode
            // below does the reverse.
            rel_setting_pw.setVisibility(View.VISIBLE);
            lin_modify_pw.setVisibility(View.GONE);
            iv_pw_img.setVisibility(View.VISIBLE);
        } else if (loginType == 1) {
            //修改密码
            tv_title.setText(ResourceUtil.getStringId(this, "text_changepw_title"));
            tv_setpw_tip.setText(Html.fromHtml("正在修改<font color='"
                    + getColorString(getResources().getString(ResourceUtil.getColorId(this, "giant_other_font_s"))) + "'>"
                    + getAccount(account) + "</font>的账号密码"));
            rel_setting_pw.setVisibility(View.GONE);
            lin_modify_pw.setVisibility(View.VISIBLE);
            iv_pw_img.setVisibility(View.GONE);
        }
    }

    /**
     * 转换字符串颜色
     *
     * @param color
     * @return 转字符串颜色
     */
    public String getColorString(String color) {
        // Keeps the first character and drops the next two, e.g. "#ff336699" becomes "#336699"; a
        // string shorter than 3 characters makes substring throw.
        return color.substring(0, 1) + color.substring(3);
    }

    /**
     * 获取Account字符串拼接***
     *
     * @param account 账号名称
     * @return 拼接***字符串
     */
    public String getAccount(String account) {
        // Strings of fewer than 4 characters come back unmasked, an empty one stays empty, and
        // null becomes the text "null".
        if (TextUtils.isEmpty(account) || account.length() < 4) {
            return account == null ? "null" : account;
        }

        StringBuilder mStringBuilder = new StringBuilder();

        // Keeps the first three characters and the last one, e.g. "13812345678" becomes "138***8"
        // and a 4-character "abcd" gives "abc***d".
        mStringBuilder.append(account.subSequence(0, 3)).append("***").append(account.substring(account.length() - 1));

        return mStringBuilder.toString();
    }


    private void initView() {
        tv_title = findCastViewById("tv_title");
        iv_back = findCastViewById("iv_back");

        btn_next_and_finish = findCastViewById("btn_next_and_finish");
        tv_setpw_tip = findCastViewById("tv_setpw_tip");

        //设置密码
        rel_setting_pw = findCastViewById("rel_setting_pw");
        ed_change_captcha = findCastViewById("ed_change_captcha");
        tv_origin_send = findCastViewById("tv_origin_send");

        //修改密码
        et_origin_pw = findCastViewById("et_origin_pw");
        et_pw = findCastViewById("et_pw");
        lin_modify_pw = findCastViewById("lin_modify_pw");
        iv_pw_img = findCastViewById("iv_pw_img");
        iv_change_captcha = findCastViewById("iv_change_captcha");

        // Only these three views get click listeners; the input fields just take text.
        tv_origin_send.setOnClickListener(this);
        btn_next_and_finish.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        ZTGiantCommonUtils.ZTLog.i("onClick", "id: " + id + " " + ResourceUtil.getId(this, "acc_btn_switch_account_tv"));

        if (id == ResourceUtil.getId(this, "tv_origin_send")) {
            //获取验证码
            String auth = db.queryAuthCode(uid);
            // The reset-password SMS type is used for the code that the set-mode submission needs.
            getPresenter().sendCodeByPhone(GiantConsts.SmsTypePhone.GIANT_SMS_RESET_PASSWORD,
                    uid, auth);
        } else if (id == ResourceUtil.getId(this, "btn_next_and_finish")) {
            if (loginType == 1) {
                //修改密码
                String oldPwd = et_origin_pw.getText().toString().trim();
                if (ValidateUtils.isEmpty(this, oldPwd, "请输入旧密码")) {
                    return;
                }
                String newPwd = et_pw.getText().toString().trim();
                // 6 and 16 are passed along with the {0}-{1} prompt.
                if (ValidateUtils.isEmpty(this, newPwd, "请输入{0}-{1}字符新密码", 6, 16)) {
                    return;
                }
                String auth = db.queryAuthCode(uid);
                getPresenter().updatePassword(account, oldPwd, newPwd, uid, auth);
            } else if (loginType == 2) {
                //设置密码
                String captcha = ed_change_captcha.getText().toString().trim();
                if (ValidateUtils.isEmpty(this, captcha, "请输入验证码")) {
                    return;
                }

                String newPwd = et_pw.getText().toString().trim();
                if (ValidateUtils.isEmpty(this, newPwd, "请输入{0}-{1}字符新密码", 6, 16)) {
                    return;
                }
                String auth = db.queryAuthCode(uid);
                getPresenter().setMobilePassword(captcha, newPwd, uid, auth);
            }
        } else if (id == ResourceUtil.getId(this, "iv_back")) {
            finish();
        }
    }

    @Override
    @NonNull
    public PasswordSettingPresenter createPresenter() {
        return new PasswordSettingPresenter();
    }

    @Override
    public void onUpdatePwdSuccess(int code) {
        // A successful change keeps the stored auth code; only onSetPwdSuccess replaces it.
        showToast(getString(ResourceUtil.getStringId(this, "text_updatepw_success")));
        // Result code 1 is the value that MainGiantActivity.onActivityResult reacts to.
        GiantUtil.closeAcPageForResult(this, 1);
    }

    @Override
    public void onUpdatePwdFail(int statusCode, String content) {
        showToast(content);
    }

    @Override
    public void onSetPwdSuccess(int code, JSONObject jsonObjec, String auth) {
        // The returned auth code is stored before closing, so later requests for this uid use it.
        updateAuthCode(auth);
        showToast(getString(ResourceUtil.getStringId(this, "text_setpw_success")));
        GiantUtil.closeAcPageForResult(this, 1);
    }

    @Override
    public void onSetPwdFail(int statusCode, String content) {
        showToast(content);
    }

    @Override
    public void onBindCodeSuccess(JSONObject jsonObjec, String auth) {
        try {
            // A missing or non-integer lock_time makes getInt throw, and the countdown then starts
            // with 0.
            int lock_sec = jsonObjec.getInt("lock_time");
            sendCaptchaSucc(tv_origin_send, lock_sec);
        } catch (Exception e) {
            sendCaptchaSucc(tv_origin_send, 0);
        }
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }

    @Override
    public void onBindCodeFail(int statusCode, String content) {
        showToast(content);
        // Stops a countdown started by an earlier successful send and runs its end handling at
        // once.
        if (mGiantCountTimer != null) {
            mGiantCountTimer.cancel();
            mGiantCountTimer.onFinish();
        }
    }

    private void updateAuthCode(String auth) {
        // A null or empty auth leaves the stored row unchanged; otherwise only the authCode column
        // of the row for uid is replaced.
        if (!TextUtils.isEmpty(auth)) {
            ContentValues cv = new ContentValues();
            cv.put("authCode", auth);
            db.updateByUid(cv, uid);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the outside tap; every other event goes to the default handling.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {//点击外部消失
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
