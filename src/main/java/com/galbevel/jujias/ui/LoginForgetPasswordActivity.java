/*
 * Runs a two-step password reset in one activity class, with the step chosen by the boolean extra
 * type_finish. Step one takes the account and phone number, then starts a second instance of this
 * class for result with type_finish true and both values as extras. Step two reuses the phone
 * field as a password field, shows the code row, sends the reset SMS to the passed phone, and
 * submits account, phone, code and new password to the presenter. The presenter reports back
 * through the LoginForgetPwdView callbacks, which drive the resend countdown, toasts and closing.
 */
package com.galbevel.jujias.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.mvpView.LoginForgetPwdView;
import com.galbevel.jujias.presenter.LoginForgetPwdPresenter;
import com.galbevel.jujias.utils.ValidateUtils;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

public class LoginForgetPasswordActivity extends AutoLayoutActivity<LoginForgetPwdView,LoginForgetPwdPresenter> implements View.OnClickListener,LoginForgetPwdView {

    private ImageView iv_back;
    private LinearLayout rl_card_layout;
    private ImageView iv_card;
    private EditText et_card;
    private TextView tv_split_line;
    private TextView tv_recycle_send;
    private LinearLayout ll_account_layout;
    private EditText et_account;
    private ImageView iv_phone_img;
    private EditText et_phone_number;
    private TextView tv_next_and_finish;
    /**
     * Set once from the type_finish extra: false selects step one and true selects step two.
     */
    private boolean isFinish = false;
    public final static String FORGET_PASSWORD_TYPE = "type_finish";
    /**
     * Filled only in step two, from the phone and account extras sent by step one, and null in
     * step one.
     */
    private String inputPhone;
    private String inputAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"login_forget_password"));
        initView();

    }

    private void initView() {
        iv_back = findCastViewById("iv_back");
        rl_card_layout = findCastViewById("rl_card_layout");
        et_phone_number = findCastViewById("et_phone_number");
        iv_card = findCastViewById("iv_card");
        et_card = findCastViewById("et_card");
        tv_split_line = findCastViewById("tv_split_line");
        tv_recycle_send = findCastViewById("tv_recycle_send");
        ll_account_layout = findCastViewById("ll_account_layout");
        et_account = findCastViewById("et_account");
        iv_phone_img = findCastViewById("iv_phone_img");
        et_phone_number = findCastViewById("et_phone_number");
        tv_next_and_finish = findCastViewById("tv_next_and_finish");
        iv_back.setOnClickListener(this);
        tv_recycle_send.setOnClickListener(this);
        tv_next_and_finish.setOnClickListener(this);
        isFinish = getIntent().getBooleanExtra(FORGET_PASSWORD_TYPE,false);
        if(isFinish){
            tv_next_and_finish.setText("完成");
            rl_card_layout.setVisibility(View.VISIBLE);
            ll_account_layout.setVisibility(View.GONE);
            // In step two this field holds the new password, so it is masked and given a new hint
            // rather than replaced.
            et_phone_number.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_phone_number.setHint("请输入6-16字符密码");
            inputPhone = getIntent().getStringExtra("phone");
            inputAccount = getIntent().getStringExtra("account");
        }else{
            et_phone_number.setInputType(InputType.TYPE_CLASS_PHONE);
            tv_next_and_finish.setText("下一步");
            rl_card_layout.setVisibility(View.GONE);
            ll_account_layout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Returns early, without handling the view, when GiantUtil.isFastDoubleClick reports true.
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }

        int id = v.getId();
        ZTGiantCommonUtils.ZTLog.i("onClick","id: " + id +" " +ResourceUtil.getId(this,"tv_recycle_send") );
        // View ids are resolved by name at runtime through ResourceUtil, so they cannot be switch
        // case constants and are compared in an if chain.
        if(id==ResourceUtil.getId(this,"iv_back")){
            finish();
        }else if(id == ResourceUtil.getId(this,"tv_recycle_send")){
            // Sends the reset SMS to the phone passed in from step one.
            getPresenter().getVerifierCode(inputPhone, GiantConsts.SmsType.GIANT_SMS_RESET_PASSWORD);
        }else if(id == ResourceUtil.getId(this,"tv_next_and_finish")){
            if(isFinish){
                String newPwd = et_phone_number.getText().toString();
                String card = et_card.getText().toString();
                // Each check returns early when ValidateUtils.isEmpty reports failure. The code is
                // checked before the password, whose hint carries 6 and 16 as its length bounds.
                if(ValidateUtils.isEmpty(this,card,"请输入验证码")){
                    return;
                }
                if(ValidateUtils.isEmpty(this,newPwd,"请输入{0}-{1}位字符密码",6,16)){
                    return;
                }
                getPresenter().resetPwdByPhone(inputAccount,inputPhone,card,newPwd);
            }else{
                String account = et_account.getText().toString();
                String phone = et_phone_number.getText().toString();
                if(ValidateUtils.isEmpty(this,account,"请输入账号")){
                    return;
                }
                if(ValidateUtils.isEmpty(this,phone,"请输入{0}位手机号码",11)){
                    return;
                }
                // Step one makes no server call. It opens step two with request code 1 and waits
                // for that screen to return.
                Intent mIntent = new Intent(this,LoginForgetPasswordActivity.class);
                mIntent.putExtra(FORGET_PASSWORD_TYPE,true);
                mIntent.putExtra("phone",phone);
                mIntent.putExtra("account",account);
                startActivityForResult(mIntent,1);
            }
        }
    }

    /**
     * Any request code is accepted, and only the result code is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished reset closes the first step too, back to the screen that asked for the new
        // password, where the player logs in with it.
        if (resultCode == 1) {
            finish();
        }
    }

    @NonNull
    @Override
    public LoginForgetPwdPresenter createPresenter() {
        return new LoginForgetPwdPresenter();
    }

    @Override
    public void onSendSuccess(JSONObject jsonObjec, String auth) {
        //发送验证码成功
        try {
            // lock_time from the response sets the resend countdown. If it is absent or not a
            // number, getInt throws and the countdown starts with 0 instead, and the toast follows
            // either way.
            int lock_sec = jsonObjec.getInt("lock_time");
            sendCaptchaSucc(tv_recycle_send, lock_sec);

        }catch (Exception e){
            ZTGiantCommonUtils.ZTLog.d("exception:faild to get lock time");
            sendCaptchaSucc(tv_recycle_send, 0);
        }
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }

    @Override
    public void onSendFail(int statusCode, String content) {
        showToast(content);
        // The timer exists only after a successful send. cancel stops it, and the direct onFinish
        // call then runs its end step immediately.
        if (mGiantCountTimer != null) {
            mGiantCountTimer.cancel();
            mGiantCountTimer.onFinish();
        }
    }

    @Override
    public void onUpdatePwdSuccess(int statusCode, JSONObject jsonObjec, String auth) {
        showToast(getString(ResourceUtil.getStringId(this, "text_updatepw_success")));
        // Result code 1 is what the first step's onActivityResult checks to close itself as well.
        GiantUtil.closeAcPageForResult(this, 1);
    }

    @Override
    public void onUpdatePwdFail(int statusCode, String content) {
        showToast(content);
    }
}
