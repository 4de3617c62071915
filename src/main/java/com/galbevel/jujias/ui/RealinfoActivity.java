/*
 * Collects real-name verification details and submits them through RealinfoPresenter. The
 * REALINFO_TYPE extra picks one of two modes. In the default mode the user enters a name and ID
 * number. If the stored user level is 0 and no mobile is saved, a second instance starts in finish
 * mode, carrying the name and ID as extras and asking for a mobile number and SMS captcha. Both
 * modes call registRealinfo with the stored account, uid and auth code. A successful call saves
 * the returned account, posts a ZTMessage and closes with result 1, and the child's close in turn
 * closes the parent through onActivityResult.
 */
package com.galbevel.jujias.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.mvpView.RealinfoView;
import com.galbevel.jujias.presenter.RealinfoPresenter;
import com.galbevel.jujias.sqlDb.DBManager;
import com.galbevel.jujias.utils.ValidateUtils;
import com.google.gson.Gson;
import com.plugin.ZTLibGiant;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;
import com.ztgame.mobileappsdk.common.ZTMessage;
import com.galbevel.jujias.common.GiantSharedPrefs;

import org.json.JSONObject;

public class RealinfoActivity extends AutoLayoutActivity<RealinfoView, RealinfoPresenter> implements View.OnClickListener, RealinfoView {
    private TextView tv_title;
    private ImageView iv_back;
    private EditText et_realname;
    private EditText et_idcard;
    private TextView btn_realinfo_commit;
    private LinearLayout rel_reg_mobile;
    private LinearLayout lin_captcha;
    private TextView tv_realinfo_tip;
    private LinearLayout lin_realname;
    private RelativeLayout rel_idcard;
    /**
     * True only in the mobile-binding mode. It decides which views initView looks up, so onClick
     * must read only the views of the current mode.
     */
    private boolean isFinish = false;
    public static final String REALINFO_TYPE = "type_finish";
    private int loginType = 1;
    private String account;
    private String uid;
    /**
     * realname and idcard are filled only in finish mode, from the extras the first instance
     * passed in.
     */
    private String realname;
    private String idcard;
    private EditText ed_mobile;
    private TextView tv_recycle_send;
    private EditText et_captcha;
    /**
     * Read from the same preference key as loginType. A value of 0 together with an empty stored
     * mobile sends submission through the mobile-binding step.
     */
    private int layout_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // let touches outside the window pass through and be reported as ACTION_OUTSIDE
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(ResourceUtil.getLayoutId(this, "realinfo"));
        initView();
        initData();
    }

    public void initData() {
        loginType = GiantSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
        account = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        uid = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        tv_title.setText(ResourceUtil.getStringId(this, "text_acc_real_name_info"));
    }

    private void initView() {
        tv_title = findCastViewById("tv_realinfo_title");
        iv_back = findCastViewById("iv_back");
        btn_realinfo_commit = findCastViewById("tv_realinfo_submit");
        btn_realinfo_commit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // The mode is read before any lookups. Views belonging to the other mode stay null for the
        // life of this instance.
        isFinish = getIntent().getBooleanExtra(REALINFO_TYPE, false);
        if (isFinish) {
            rel_idcard = findCastViewById("rel_idcard");
            lin_realname = findCastViewById("lin_realname");
            rel_idcard.setVisibility(View.GONE);
            lin_realname.setVisibility(View.GONE);
            rel_reg_mobile = findCastViewById("rel_reg_mobile");
            lin_captcha = findCastViewById("lin_captcha");
            rel_reg_mobile.setVisibility(View.VISIBLE);
            lin_captcha.setVisibility(View.VISIBLE);
            tv_realinfo_tip = findCastViewById("tv_realinfo_tip");
            tv_realinfo_tip.setVisibility(View.VISIBLE);

            ed_mobile = findCastViewById("ed_mobile");
            tv_recycle_send = findCastViewById("tv_recycle_send");
            et_captcha = findCastViewById("et_captcha");
            realname = getIntent().getStringExtra("realname");
            idcard = getIntent().getStringExtra("idcard");
            tv_recycle_send.setOnClickListener(this);
        } else {
            et_realname = findCastViewById("et_input_realname");
            et_idcard = findCastViewById("et_input_idcard");
        }

        // Read here so onClick can choose between direct submission and mobile binding without
        // another preference lookup.
        layout_type = GiantSharedPrefs.getInt(this,
                GiantConsts.UserInfo.GIANT_USER_LEVEL);

    }

    @Override
    public void onClick(View v) {
        // Drops repeated taps so a double click cannot send two registrations or two SMS requests.
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        ZTGiantCommonUtils.ZTLog.i("onClick", "id: " + id + " " + ResourceUtil.getId(this, "tv_realinfo_submit"));
        // View ids are resolved by resource name at runtime, so each click is matched by comparing
        // against the looked-up id.
        if (id == ResourceUtil.getId(this, "tv_realinfo_submit")) { //实名认证
            // Finish mode submits the name and ID received from the first instance, together with
            // the typed mobile and captcha.
            if (isFinish) {//是否绑定了手机号 通过绑定手机号发送验证码
                String mobile = ed_mobile.getText().toString().trim();
                if (ValidateUtils.isEmpty(this, mobile, "请输入手机号")) return;
                String captcha = et_captcha.getText().toString().trim();
                if (ValidateUtils.isEmpty(this, captcha, "请输入手机验证码")) return;
                String auth = db.queryAuthCode(uid);
                getPresenter().registRealinfo(account, realname, idcard, uid, auth, mobile, captcha);
            } else {
                // These locals shadow the fields, which stay null in this mode.
                String realname = et_realname.getText().toString().trim();
                if (ValidateUtils.isEmpty(this, realname, "请输入真实姓名")) return;
                String idcard = et_idcard.getText().toString().trim();
                if (ValidateUtils.isEmpty(this, idcard, "请输入居民身份证号")) return;
                String mobile = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_MOBILE);
                // For example, level 0 with no saved mobile opens a finish-mode copy of this
                // screen. Level 1, or any saved mobile, submits at once with an empty mobile and
                // captcha.
                if (layout_type == 0 && TextUtils.isEmpty(mobile)) {
                    //手机注册账号绑定手机号
                    Intent mIntent = new Intent(this, RealinfoActivity.class);
                    mIntent.putExtra(REALINFO_TYPE, true);
                    mIntent.putExtra("realname", realname);
                    mIntent.putExtra("idcard", idcard);
                    // Request code 1. The child's return closes this instance whatever result it
                    // carries.
                    this.startActivityForResult(mIntent, 1);
                } else {
                    String auth = db.queryAuthCode(uid);
                    getPresenter().registRealinfo(account, realname, idcard, uid, auth, "", "");
                }
            }
        } else if (id == ResourceUtil.getId(this, "iv_back")) {//返回
            finish();
        } else if (id == ResourceUtil.getId(this, "tv_recycle_send")) {
            // 获取验证码
            if (!GiantUtil.checkPhoneNum(ed_mobile.getText().toString())) {
                GiantUtil.showShort(RealinfoActivity.this, getString(ResourceUtil.getStringId(this, "toast_input_phone")));
            } else {
                getPresenter().getVerifierCode(ed_mobile.getText().toString().trim(), GiantConsts.SmsType.GIANT_SMS_REALINFO);
            }
        } else {
            ZTGiantCommonUtils.ZTLog.i("onClick", "event not found");
        }
    }

    //////////////////////////////////////////////////
    ////////////// RealinfoView回调
    @Override
    @NonNull
    public RealinfoPresenter createPresenter() {
        return new RealinfoPresenter();
    }

    @Override
    public void onRealinfoRegSuccess(int statusCode, JSONObject jsonObject, String authCode) {
        showToast(getString(ResourceUtil.getStringId(this, "text_realinfo_reg_success")));
        try {
            Gson gson = new Gson();
            // The "account" object is parsed with Gson, and the token and auth code are attached
            // before saving. Any exception here is swallowed, so the message and close below still
            // happen.
            AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            accountBean.setToken(jsonObject.optString("token"));
            accountBean.setAuthCode(authCode);
            // A local DBManager is opened just for this save and closed straight afterwards.
            DBManager db = new DBManager(this);
            GiantUtil.saveLoginAccountInfo(this, accountBean, db);
            db.close();
            db = null;
        } catch (Exception e) {
        }

        // 发消息
        ZTMessage msg = new ZTMessage();
        // errcode 0 tells listeners of GIANT_REALINFO_SETTING that verification succeeded.
        msg.errcode = 0;
        ZTLibGiant.getInstance().sendMessage(GiantConsts.ZTGAME_REALINFO_SETTING, msg);
        GiantUtil.closeAcPageForResult(this, 1);
    }

    @Override
    public void onRealinfoRegFail(int statusCode, String msg) {
        showToast(msg);
    }

    @Override
    public void onSendSuccess(JSONObject obj, String authcode) {
        try {
            // lock_time sets the countdown length. If it is missing or unreadable, the countdown
            // starts from 0 instead.
            int lock_sec = obj.getInt("lock_time");
            sendCaptchaSucc(tv_recycle_send, lock_sec);
        } catch (Exception e) {
            ZTGiantCommonUtils.ZTLog.d("exception:faild to get lock time");
            sendCaptchaSucc(tv_recycle_send, 0);
        }
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }

    @Override
    public void onSendFail(int statusCode, String msg) {
        showToast(msg);
        // After cancelling the countdown, onFinish is called directly so its end-of-countdown step
        // runs now.
        if (null != mGiantCountTimer) {
            mGiantCountTimer.cancel();
            mGiantCountTimer.onFinish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because of the outside-touch flags set in onCreate, a tap outside the window arrives as
        // ACTION_OUTSIDE and closes the screen.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The incoming result is ignored, so a child that backed out still closes this screen with
        // result 1.
        GiantUtil.closeAcPageForResult(this, 1);
    }

}
