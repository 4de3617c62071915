/*
 * Exercises the user centre that the plug-in opens from enterCenterZTGame, for passport, mobile
 * and guest accounts. Each test logs in through the SdkTestBase helpers or mobileLogin and opens
 * the centre with userCentre. It then taps one entry and either checks the intent it starts or
 * builds that screen with next() and works it. Codes come from sendCode, which waits for the
 * code-sent toast and then reads the code the server holds for the phone. Results are checked
 * where the plug-in keeps them: the finished screen's result code, the local account database,
 * shared preferences, the server's account record, or a fresh passport login with the new
 * password.
 */
package com.galbevel.jujias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantSharedPrefs;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.sqlDb.DBManager;
import com.galbevel.jujias.ui.AccountManagerActivity;
import com.galbevel.jujias.ui.AccountSwitchActivity;
import com.galbevel.jujias.ui.BindPhoneActivity;
import com.galbevel.jujias.ui.LoginPassportActivity;
import com.galbevel.jujias.ui.LoginPhoneActivity;
import com.galbevel.jujias.ui.MainGiantActivity;
import com.galbevel.jujias.ui.PasswordSettingActivity;
import com.galbevel.jujias.ui.RealinfoActivity;
import com.ztgame.mobileappsdk.common.ZTMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UserCentreTest extends SdkTestBase {

    @Test
    public void passportCentreOpensEachEntryAndSwitches() {
        loginAs("centre_entries", "secret01");
        AccountManagerActivity centre = userCentre();
        assertEquals("centre_entries", ((TextView) view(centre, "acc_tv_view_name")).getText().toString());
        // The bind-account entry is hidden for a passport account; the guest test below relies on
        // it being shown and usable.
        assertEquals(View.GONE, view(centre, "acc_btn_bind_account_tv").getVisibility());

        // startedIntent takes the next started intent off the queue without building its screen,
        // so each tap's target is checked in turn and the next tap's intent is the next one
        // queued.
        click(centre, "acc_btn_password_tv");
        assertEquals(PasswordSettingActivity.class.getName(), startedIntent().getComponent().getClassName());
        click(centre, "acc_btn_realname_tv");
        assertEquals(RealinfoActivity.class.getName(), startedIntent().getComponent().getClassName());
        click(centre, "acc_btn_phone_tv");
        Intent phone = startedIntent();
        assertEquals(BindPhoneActivity.class.getName(), phone.getComponent().getClassName());
        // BIND_ACCOUNT is read with default false, so an absent extra also passes here; the guest
        // test sees it true when coming from the bind-account entry.
        assertFalse(phone.getBooleanExtra(BindPhoneActivity.BIND_ACCOUNT, false));

        // Switching is reported to the game as message 7; the switch screen then starts and the
        // centre finishes itself.
        click(centre, "acc_btn_switch_account_tv");
        assertEquals(0, awaitMessage(7).errcode);
        assertEquals(AccountSwitchActivity.class.getName(), startedIntent().getComponent().getClassName());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void passportAccountChangesItsPassword() {
        loginAs("centre_changepw", "secret01");
        click(userCentre(), "acc_btn_password_tv");
        PasswordSettingActivity pw = next(PasswordSettingActivity.class);
        type(pw, "et_origin_pw", "secret01");
        type(pw, "et_pw", "secret02");
        click(pw, "btn_next_and_finish");

        // The server answers on another thread, so waitUntil idles the main looper until the
        // screen finishes, by which time the toast and result code 1 have been set.
        waitUntil(pw::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(pw).getResultCode());
        // A passport screen built directly, not from a started intent, shows that the server now
        // accepts the new password.
        LoginPassportActivity passport = Robolectric.buildActivity(LoginPassportActivity.class).setup().get();
        assertEquals(0, passportLogin(passport, "centre_changepw", "secret02").errcode);
    }

    @Test
    public void mobileAccountSetsAPasswordWithACodeToItsPhone() {
        String phone = "13900004101";
        mobileLogin(phone);
        AccountManagerActivity centre = userCentre();
        // A mobile account gets the set-password label on this entry, and its screen asks for a
        // code sent to the phone instead of the old password.
        assertEquals("设置密码", ((TextView) view(centre, "acc_btn_password_tv")).getText().toString());
        click(centre, "acc_btn_password_tv");
        PasswordSettingActivity pw = next(PasswordSettingActivity.class);
        // tv_origin_send sends the code to the logged-in phone; the phone is passed to sendCode
        // only to look the code up at the server.
        type(pw, "ed_change_captcha", sendCode(pw, "tv_origin_send", phone));
        type(pw, "et_pw", "mobile01");
        click(pw, "btn_next_and_finish");

        waitUntil(pw::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(pw).getResultCode());
        LoginPassportActivity passport = Robolectric.buildActivity(LoginPassportActivity.class).setup().get();
        // After this, the phone number works as a passport name together with the new password.
        assertEquals(0, passportLogin(passport, phone, "mobile01").errcode);
    }

    @Test
    public void passportAccountBindsAPhoneThenChangesIt() throws Exception {
        String uid = loginAs("centre_bindphone", "secret01");
        String first = "13900004201";
        String second = "13900004202";
        AccountManagerActivity centre = userCentre();
        click(centre, "acc_btn_phone_tv");
        // The controller is kept so that its intent can be handed back to the centre as the
        // request the result answers.
        ActivityController<BindPhoneActivity> bindScreen = nextController(BindPhoneActivity.class);
        BindPhoneActivity bind = bindScreen.get();
        type(bind, "et_phone", first);
        type(bind, "et_code", sendCode(bind, "tv_send_code", first));
        click(bind, "tv_bind_submit");
        waitUntil(bind::isFinishing);
        assertEquals(1, shadowOf(bind).getResultCode());
        // assertSavedMobile requires the local database row, the saved preference and the server
        // record to agree on the number.
        assertSavedMobile(uid, first);

        // The centre hears the result, as it would on a device, and now offers a change.
        shadowOf(centre).receiveResult(bindScreen.getIntent(), 1, null);
        // After receiving result code 1, the centre relabels the phone entry to offer a change of
        // number.
        assertEquals("更换手机", ((TextView) view(centre, "acc_btn_phone_tv")).getText().toString());
        click(centre, "acc_btn_phone_tv");
        BindPhoneActivity change = next(BindPhoneActivity.class);
        // A change first needs a code sent to the number already bound; et_phone stays disabled
        // until that code is accepted, so the test waits for it to be enabled before typing the
        // new number.
        type(change, "et_code", sendCode(change, "tv_send_code", first));
        click(change, "tv_bind_submit");
        waitUntil(() -> view(change, "et_phone").isEnabled());
        type(change, "et_phone", second);
        // sendCode resets toasts before tapping, so the earlier code-sent toast cannot end this
        // wait early.
        type(change, "et_code", sendCode(change, "tv_send_code", second));
        click(change, "tv_bind_submit");
        waitUntil(change::isFinishing);
        assertEquals(1, shadowOf(change).getResultCode());
        assertSavedMobile(uid, second);
    }

    @Test
    public void guestBindsAnAccountFromTheCentre() throws Exception {
        plugin.loginZTGame("1", "zone 1", true);
        click(next(MainGiantActivity.class), "ll_more");
        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        // The accid from the login message is the key used later to find this account's row in the
        // local database and at the server.
        String uid = (String) login.get("accid");

        AccountManagerActivity centre = userCentre();
        // The password entry is hidden for this account, and the bind-account entry is the way
        // forward.
        assertEquals(View.GONE, view(centre, "acc_btn_password_tv").getVisibility());
        click(centre, "acc_btn_bind_account_tv");
        // peekNextStartedActivity reads the intent without removing it, so next() below still
        // builds that same screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(started.getBooleanExtra(BindPhoneActivity.BIND_ACCOUNT, false));
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        // With BIND_ACCOUNT true, the bind screen shows the account and password fields.
        assertEquals(View.VISIBLE, view(bind, "ll_bind_account").getVisibility());
        type(bind, "et_account", "centre_guestbound");
        type(bind, "et_password", "secret03");
        click(bind, "tv_bind_submit");

        waitUntil(bind::isFinishing);
        assertEquals(1, shadowOf(bind).getResultCode());
        DBManager db = new DBManager(game);
        // The first local row for the uid must have moved to login type 1, with the chosen account
        // as its display name; the server record is checked the same way.
        AccountBean saved = db.queryByUid(uid).get(0);
        db.close();
        assertEquals(1, saved.getType());
        assertEquals("centre_guestbound", saved.getView_name());
        JSONObject atServer = server.account(uid);
        assertEquals(1, atServer.getInt("type"));
        assertEquals("centre_guestbound", atServer.getString("account"));
    }

    @Test
    public void wrongCodeOnTheBindScreenShowsTheServerDetailAndStays() throws Exception {
        String uid = loginAs("centre_wrongcode", "secret01");
        String phone = "13900004301";
        click(userCentre(), "acc_btn_phone_tv");
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        type(bind, "et_phone", phone);
        sendCode(bind, "tv_send_code", phone);
        // 12345 is only assumed to differ from the code the server sent; the bind is expected to
        // be refused, with the server's detail shown as a toast.
        type(bind, "et_code", "12345");
        click(bind, "tv_bind_submit");

        // The toast only appears after the server's reply arrives on another thread, so the test
        // polls for it instead of checking once.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // The server's mobile stays the empty string for this account, since it was made with no
        // phone and the bind failed.
        assertEquals("", server.account(uid).getString("mobile"));
    }


    /** A mobile account made by a login through the first-login and phone screens. */
    private void mobileLogin(String phone) {
        // The phone-login screen is reached from the first-login screen; a code sent to the number
        // is entered and submitted, and a successful message 1 ends the helper.
        plugin.loginZTGame("1", "zone 1", true);
        click(next(MainGiantActivity.class), "ll_phone_login");
        LoginPhoneActivity login = next(LoginPhoneActivity.class);
        type(login, "et_phone_number", phone);
        type(login, "et_card", sendCode(login, "tv_recycle_send", phone));
        click(login, "tv_register_and_login");
        assertEquals(0, awaitMessage(1).errcode);
    }

    private AccountManagerActivity userCentre() {
        plugin.enterCenterZTGame();
        return next(AccountManagerActivity.class);
    }

    /** Taps the screen's send button and returns the code the server sent to that phone. */
    private String sendCode(Activity screen, String sendId, String phone) {
        // Clearing toasts first stops an earlier code-sent toast from ending the wait before this
        // send is answered.
        ShadowToast.reset();
        click(screen, sendId);
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // This is read only after the toast appears, by which time the server has recorded a code
        // for that phone.
        return server.smsCode(phone);
    }

    private Intent startedIntent() {
        // Removes the intent from the queue; this is null when no screen was started, and callers
        // then fail on getComponent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertSavedMobile(String uid, String mobile) throws Exception {
        DBManager db = new DBManager(game);
        assertEquals(mobile, db.queryByUid(uid).get(0).getMobile());
        db.close();
        // The same number must also be saved in shared preferences under GIANT_USER_MOBILE and in
        // the server's account record.
        assertEquals(mobile, GiantSharedPrefs.getString(game, GiantConsts.UserInfo.GIANT_USER_MOBILE));
        assertEquals(mobile, server.account(uid).getString("mobile"));
    }
}
