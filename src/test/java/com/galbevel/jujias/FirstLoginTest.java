/*
 * Covers first logins through each entry the screens offer: passport name and password, phone
 * number with SMS code, registration, the two forgot-password steps, guest login, and the captcha
 * after a failed password, plus the input checks that stop a request before it is sent. Tests open
 * screens with loginZTGame and clicks on view ids, and poll the server for SMS codes and captcha
 * answers. They then read the login message (code 1), the server's account record, the latest
 * toast or dialog, and the saved database row.
 */
package com.galbevel.jujias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.galbevel.jujias.common.GiantAccountUtil;
import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantSharedPrefs;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.sqlDb.DBManager;
import com.galbevel.jujias.ui.AccountRegisterActiivty;
import com.galbevel.jujias.ui.AccountSwitchActivity;
import com.galbevel.jujias.ui.LoginForgetPasswordActivity;
import com.galbevel.jujias.ui.LoginPassportActivity;
import com.galbevel.jujias.ui.LoginPhoneActivity;
import com.galbevel.jujias.ui.MainGiantActivity;
import com.galbevel.jujias.view.GiantCaptchaDialog;
import com.galbevel.jujias.view.GuestLoginDialog;
import com.galbevel.jujias.view.TermsWebviewDialog;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTMessage;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FirstLoginTest extends SdkTestBase {

    @Test
    public void passportLoginReachesTheGame() {
        String uid = server.addAccount(1, "player01", "secret01", "");
        // openPassportScreen and passportLogin hand the login message back directly, unlike the
        // screen-by-screen flows below that await it.
        ZTMessage login = passportLogin(openPassportScreen(), "player01", "secret01");
        assertEquals(0, login.errcode);
        assertEquals(uid, login.get("accid"));
        assertEquals("player01", login.get("account"));
    }

    @Test
    public void phoneLoginWithSmsCodeSavesTheAccount() {
        String phone = "13900001001";
        // Auto login with nothing saved opens the main screen, whose ll_phone_login entry leads to
        // the phone screen.
        plugin.loginZTGame("1", "zone 1", true);
        click(next(MainGiantActivity.class), "ll_phone_login");
        LoginPhoneActivity screen = next(LoginPhoneActivity.class);

        click(screen, "tv_service");
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof TermsWebviewDialog && terms.isShowing());
        // A link to an outside page opens in the browser, not in the view with the JS bridge.
        WebView web = terms.findViewById(ResourceUtil.getId(game, "webview_content"));
        // Calling shouldOverrideUrlLoading by hand stands for a tapped link: the last loaded URL
        // stays the bundled license page, and the next started activity carries the link as its
        // data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/privacy");
        assertEquals("file:///android_asset/license.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://example.com/privacy",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        terms.dismiss();

        type(screen, "et_phone_number", phone);
        click(screen, "tv_recycle_send");
        TextView send = view(screen, "tv_recycle_send");
        // This waits until the server has issued a code and the button shows a countdown such as
        // 59s, the state in which it is disabled.
        waitUntil(() -> server.smsCode(phone) != null && send.getText().toString().matches("\\d+s"));
        assertFalse(send.isEnabled());
        type(screen, "et_card", server.smsCode(phone));
        click(screen, "tv_register_and_login");

        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        String uid = (String) login.get("accid");
        // An account created by phone is named m followed by the number, here m13900001001.
        assertEquals("m" + phone, login.get("account"));
        assertTrue(((String) login.get("token")).length() > 0);
        assertEquals(phone, server.account(uid).optString("mobile"));
        AccountBean saved = savedAccount(uid);
        // Type 2 marks a mobile account in the saved row; the row keeps a non-empty auth code for
        // the next auto login, and the uid preference points at it.
        assertEquals(2, saved.getType());
        assertTrue(saved.getAuthCode().length() > 0);
        assertEquals(uid, GiantSharedPrefs.getString(game, GiantConsts.UserInfo.GIANT_USER_UID));
    }

    @Test
    public void wrongPasswordThenCaptchaRetryLogsIn() throws Exception {
        String uid = server.addAccount(1, "fl_captcha", "secret01", "");
        LoginPassportActivity passport = openPassportScreen();
        // A wrong password comes back as errcode -1, with the server's message shown as a toast.
        assertEquals(-1, passportLogin(passport, "fl_captcha", "wrong-pw").errcode);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        type(passport, "et_input_password", "secret01");
        click(passport, "tv_login");
        // The next attempt after a failure brings up the captcha dialog instead of logging in
        // straight away.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GiantCaptchaDialog);
        GiantCaptchaDialog dialog = (GiantCaptchaDialog) ShadowDialog.getLatestDialog();
        java.lang.reflect.Field idField = GiantCaptchaDialog.class.getDeclaredField("captcha_id");
        idField.setAccessible(true);
        // The captcha id is a private field filled in after the dialog opens, so it is polled by
        // reflection; the server maps that id to its answer.
        waitUntil(() -> !fieldText(idField, dialog).isEmpty());
        TextView input = dialog.findViewById(ResourceUtil.getId(game, "et_card"));

        input.setText("abcd");
        tap(dialog.findViewById(ResourceUtil.getId(game, "btn_finish")));
        // A wrong answer shows the failure toast and leaves the dialog open for another try.
        assertEquals(string("captcha_valid_failure"), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        input.setText(server.captchaAnswer(fieldText(idField, dialog)));
        tap(dialog.findViewById(ResourceUtil.getId(game, "btn_finish")));
        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        assertEquals(uid, login.get("accid"));
        // No other message is left queued, so the wrong captcha answer sent no login.
        assertTrue(messages.isEmpty());
    }

    @Test
    public void passportScreenRefusesEmptyFields() {
        LoginPassportActivity passport = openPassportScreen();
        click(passport, "tv_login");
        // The account field is checked first; the missing-password toast appears only once an
        // account is typed.
        assertEquals(string("toast_input_account"), ShadowToast.getTextOfLatestToast());

        type(passport, "et_passport", "fl_nobody");
        click(passport, "tv_login");
        assertEquals(string("hint_input_password"), ShadowToast.getTextOfLatestToast());

        // Every request starts with the loading dialog; none was shown, and no login result came.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(messages.isEmpty());
    }

    @Test
    public void phoneScreenRefusesAnInvalidNumber() {
        plugin.loginZTGame("1", "zone 1", true);
        click(next(MainGiantActivity.class), "ll_phone_login");
        LoginPhoneActivity screen = next(LoginPhoneActivity.class);
        // This number has ten digits, one short, so sending is refused: a toast appears, the
        // button keeps its text and the server issues no code.
        type(screen, "et_phone_number", "1390000100");
        click(screen, "tv_recycle_send");
        assertEquals(string("toast_input_phone"), ShadowToast.getTextOfLatestToast());
        assertEquals(string("text_acc_send_code"), ((TextView) view(screen, "tv_recycle_send")).getText().toString());
        assertNull(server.smsCode("1390000100"));
    }

    @Test
    public void registerFromPassportScreenLogsTheNewAccountIn() {
        // tv_register on the passport screen opens registration, and the new passport account is
        // logged in at once.
        click(openPassportScreen(), "tv_register");
        AccountRegisterActiivty register = next(AccountRegisterActiivty.class);
        type(register, "et_account", "fl_newbie");
        type(register, "et_password", "newbie01");
        click(register, "tv_register");

        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        assertEquals("fl_newbie", login.get("account"));
        String uid = (String) login.get("accid");
        assertEquals("fl_newbie", server.account(uid).optString("account"));
        // The server stores the new account as type 1, and the saved row's view name is the
        // account name.
        assertEquals(1, server.account(uid).optInt("type"));
        assertEquals("fl_newbie", savedAccount(uid).getView_name());
        assertTrue(register.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() {
        String phone = "13900001002";
        String uid = server.addAccount(1, "fl_forgot", "oldpass1", phone);
        LoginPassportActivity passport = openPassportScreen();
        click(passport, "tv_forget_password");
        LoginForgetPasswordActivity first = next(LoginForgetPasswordActivity.class);
        type(first, "et_account", "fl_forgot");
        type(first, "et_phone_number", phone);
        click(first, "tv_next_and_finish");

        LoginForgetPasswordActivity second = next(LoginForgetPasswordActivity.class);
        click(second, "tv_recycle_send");
        waitUntil(() -> server.smsCode(phone) != null);
        type(second, "et_card", server.smsCode(phone));
        // On this second step the new password goes into the view with id et_phone_number.
        type(second, "et_phone_number", "newpass1");
        click(second, "tv_next_and_finish");
        waitUntil(second::isFinishing);
        assertEquals(string("text_updatepw_success"), ShadowToast.getTextOfLatestToast());
        // Result code 1 is what the first step receives from the second step before it finishes
        // too.
        assertEquals(1, shadowOf(second).getResultCode());
        // The first step closes too; the passport screen stays for the new password.
        shadowOf(first).receiveResult(second.getIntent(), shadowOf(second).getResultCode(), null);
        assertTrue(first.isFinishing());
        shadowOf(passport).receiveResult(first.getIntent(), shadowOf(first).getResultCode(), null);
        assertFalse(passport.isFinishing());

        ZTMessage login = passportLogin(passport, "fl_forgot", "newpass1");
        assertEquals(0, login.errcode);
        assertEquals(uid, login.get("accid"));
    }

    @Test
    public void guestLoginIsSavedAndReusedNextTime() {
        plugin.loginZTGame("1", "zone 1", true);
        // ll_more on the main screen starts a guest login that needs no input.
        click(next(MainGiantActivity.class), "ll_more");
        ZTMessage first = awaitMessage(1);
        assertEquals(0, first.errcode);
        String uid = (String) first.get("accid");
        assertEquals(0, server.account(uid).optInt("type"));
        // A guest is type 0, and its server account name is kept in the visitor file so that later
        // guest logins can reuse it.
        assertEquals(server.account(uid).optString("account"), GiantAccountUtil.getVisitorFromFile());
        assertEquals(0, savedAccount(uid).getType());

        // Next time the game asks for a login, the saved account offers the switch screen.
        plugin.loginZTGame("1", "zone 1", false);
        // The same ll_more entry on the switch screen logs the same guest in again; the database
        // still holds one row, so no second account was made.
        click(next(AccountSwitchActivity.class), "ll_more");
        ZTMessage second = awaitMessage(1);
        assertEquals(0, second.errcode);
        assertEquals(uid, second.get("accid"));
        assertEquals(1, new DBManager(game).queryAll().size());
    }

    @Test
    public void failedGuestLoginClosesTheLoadingDialog() {
        GiantAccountUtil.saveVisitorToFile("fl_gone_guest"); // a guest the server no longer knows
        plugin.loginZTGame("1", "zone 1", true);
        MainGiantActivity main = next(MainGiantActivity.class);
        click(main, "ll_more");

        assertEquals(-1, awaitMessage(1).errcode);
        assertEquals("游客账号不存在", ShadowToast.getTextOfLatestToast());
        // The failed login leaves the guest login dialog as the latest dialog, and it is no longer
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuestLoginDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The one database row of that uid. */
    private AccountBean savedAccount(String uid) {
        // This fails unless exactly one row exists for the uid, so a duplicate row from repeated
        // logins is caught.
        List<AccountBean> rows = new DBManager(game).queryByUid(uid);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private String string(String name) {
        // The resource id is resolved by name and then its text, so toasts can be compared with
        // the SDK's own strings.
        return game.getString(ResourceUtil.getStringId(game, name));
    }

    private static String fieldText(java.lang.reflect.Field f, Object o) {
        // The checked reflection exception is wrapped so this can be called inside waitUntil
        // lambdas.
        try {
            return (String) f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
