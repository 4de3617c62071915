/*
 * onCreate lets the base class attach the presenter and open the shared database, then loads the
 * layout, binds the views by id name and fills them from GiantSharedPrefs. Every sub-screen is
 * started with request code 1, and onActivityResult looks only at the result code. The real-name
 * and switch entries are never hidden, whatever the type. Switching hands control to
 * GiantSdkApi.doSwitch and closes this screen.
 */
package com.galbevel.jujias.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.api.GiantSdkApi;
import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantSharedPrefs;
import com.galbevel.jujias.common.GiantUtil;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.ztgame.mobileappsdk.common.ResourceUtil;

/**
 * User centre for the logged-in account stored in GiantSharedPrefs. It shows the account and
 * offers only the entries that apply to its type (0 guest, 1 passport, 2 mobile). A sub-screen
 * returning result 1 has saved a changed account, so the display is read again.
 */
public class AccountManagerActivity extends AutoLayoutActivity<MvpView, MvpBasePresenter<MvpView>> implements View.OnClickListener {

    /**
     * Bound by id name in initView; an id missing from giant_account_manager leaves its field
     * null, and the setOnClickListener call on it then throws.
     */
    private ImageView iv_back;
    private TextView acc_tv_view_name;
    private TextView acc_tv_type;
    private TextView acc_btn_password_tv;
    private TextView acc_btn_realname_tv;
    private TextView acc_btn_phone_tv;
    private TextView acc_btn_bind_account_tv;
    private TextView acc_btn_switch_account_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findCastViewById searches the content
        // view.
        setContentView(ResourceUtil.getLayoutId(this, "giant_account_manager"));
        initView();
        initData();
    }

    private void initView() {
        iv_back = findCastViewById("iv_back");
        acc_tv_view_name = findCastViewById("acc_tv_view_name");
        acc_tv_type = findCastViewById("acc_tv_type");
        acc_btn_password_tv = findCastViewById("acc_btn_password_tv");
        acc_btn_realname_tv = findCastViewById("acc_btn_realname_tv");
        acc_btn_phone_tv = findCastViewById("acc_btn_phone_tv");
        acc_btn_bind_account_tv = findCastViewById("acc_btn_bind_account_tv");
        acc_btn_switch_account_tv = findCastViewById("acc_btn_switch_account_tv");
        iv_back.setOnClickListener(this);
        acc_btn_password_tv.setOnClickListener(this);
        acc_btn_realname_tv.setOnClickListener(this);
        acc_btn_phone_tv.setOnClickListener(this);
        acc_btn_bind_account_tv.setOnClickListener(this);
        acc_btn_switch_account_tv.setOnClickListener(this);
    }

    /**
     * Shows the stored account and the entries for its type. Any type other than 1 or 2 is shown
     * as a guest.
     */
    private void initData() {
        String viewName = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        String mobile = GiantSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_MOBILE);
        int type = GiantSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);

        acc_tv_view_name.setText(viewName);
        boolean guest = false;
        if (type == 1) {
            acc_tv_type.setText("通行证账号");
            // The same button reads change password for a passport account and set password for a
            // mobile account.
            acc_btn_password_tv.setText(ResourceUtil.getStringId(this, "text_changepw_title"));
        } else if (type == 2) {
            acc_tv_type.setText("手机账号");
            acc_btn_password_tv.setText(ResourceUtil.getStringId(this, "text_setpw_title"));
        } else {
            acc_tv_type.setText("游客账号");
            guest = true;
        }
        // Chosen for every type, although the button is hidden for a guest.
        acc_btn_phone_tv.setText(TextUtils.isEmpty(mobile) ? "绑定手机" : "更换手机");

        // A guest sees the bind-account entry instead of the password and phone entries.
        acc_btn_password_tv.setVisibility(guest ? View.GONE : View.VISIBLE);
        acc_btn_phone_tv.setVisibility(guest ? View.GONE : View.VISIBLE);
        acc_btn_bind_account_tv.setVisibility(guest ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // A tap reported as a fast double click is dropped, so a sub-screen is not started twice.
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        // Ids are looked up by name on each click, so they are compared in an if chain rather than
        // a switch.
        if (id == ResourceUtil.getId(this, "iv_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "acc_btn_password_tv")) {
            startActivityForResult(new Intent(this, PasswordSettingActivity.class), 1);
        } else if (id == ResourceUtil.getId(this, "acc_btn_realname_tv")) {
            startActivityForResult(new Intent(this, RealinfoActivity.class), 1);
        } else if (id == ResourceUtil.getId(this, "acc_btn_phone_tv")) {
            startActivityForResult(new Intent(this, BindPhoneActivity.class), 1);
        } else if (id == ResourceUtil.getId(this, "acc_btn_bind_account_tv")) {
            // Bind-account reuses BindPhoneActivity, and the BIND_ACCOUNT extra switches it to
            // account and password binding.
            Intent mIntent = new Intent(this, BindPhoneActivity.class);
            mIntent.putExtra(BindPhoneActivity.BIND_ACCOUNT, true);
            startActivityForResult(mIntent, 1);
        } else if (id == ResourceUtil.getId(this, "acc_btn_switch_account_tv")) {
            // doSwitch runs before finish, so this screen closes only after the switch has been
            // requested.
            GiantSdkApi.doSwitch();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked: result 1 from any of the sub-screens rereads the
        // preferences, while a back press leaves the display as it was.
        if (resultCode == 1) {
            initData();
        }
    }

    @NonNull
    @Override
    public MvpBasePresenter<MvpView> createPresenter() {
        // This screen has no presenter logic; Mosby's base presenter only holds the view.
        return new MvpBasePresenter<>();
    }
}
