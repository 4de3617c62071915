package com.galbevel.jujias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantSharedPrefs;
import com.galbevel.jujias.mvpBean.AccountBean;
import com.galbevel.jujias.sqlDb.DBManager;
import com.galbevel.jujias.ui.AccountSwitchActivity;
import com.galbevel.jujias.ui.AccountVerificationActivity;
import com.galbevel.jujias.ui.LoginPassportActivity;
import com.galbevel.jujias.ui.MainGiantActivity;
import com.galbevel.jujias.ui.ProgressActivity;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTMessage;

import java.lang.reflect.Field;

import org.junit.Test;

/** Jobs 3-5: auto login, the account switch screen, and switching account. */
public class AutoLoginAndSwitchTest extends SdkTestBase {

    @Test
    public void nextLaunchLogsInWithTheSavedAuthCode() throws Exception {
        String uid = server.addAccount(1, "wts_auto01", "secret11", "");
        firstLogin("wts_auto01", "secret11");
        String firstAuth = savedAuthCode(uid);

        plugin.destroyZTGame();
        setUpGame(); // the game starts again, nobody logged in
        plugin.loginZTGame("1", "zone 1", true);
        ProgressActivity progress = next(ProgressActivity.class);

        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        assertEquals(uid, login.get("accid"));
        assertEquals("wts_auto01", login.get("account"));
        assertTrue(plugin.isLogined());
        assertTrue(progress.isFinishing());
        assertNotEquals(firstAuth, savedAuthCode(uid)); // the new auth code is kept
    }

    @Test
    public void rejectedAuthCodeAsksForThePassword() {
        String uid = server.addAccount(1, "wts_verify01", "secret21", "");
        firstLogin("wts_verify01", "secret21");
        spoilSavedAuthCode(uid);

        plugin.loginZTGame("1", "zone 1", true);
        ProgressActivity progress = next(ProgressActivity.class);
        AccountVerificationActivity verify = next(AccountVerificationActivity.class);
        type(verify, "et_password", "secret21");
        click(verify, "tv_login");

        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        assertEquals(uid, login.get("accid"));
        assertNotEquals("bogus", savedAuthCode(uid));
        shadowOf(progress).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
        assertTrue(progress.isFinishing());
    }

    @Test
    public void rejectedAuthCodeOfMobileAccountAsksForAnSmsCode() {
        String mobile = "13900002001";
        String uid = server.addAccount(2, null, "secret22", mobile);
        firstLogin(mobile, "secret22"); // a mobile account may sign in with its password
        spoilSavedAuthCode(uid);

        plugin.loginZTGame("1", "zone 1", true);
        next(ProgressActivity.class);
        AccountVerificationActivity verify = next(AccountVerificationActivity.class);
        click(verify, "tv_recycle_send");
        waitUntil(() -> server.smsCode(mobile) != null);
        type(verify, "et_card", server.smsCode(mobile));
        click(verify, "tv_login");

        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        assertEquals(uid, login.get("accid"));
    }

    @Test
    public void switchScreenLogsInTheAccountPickedInThePopup() throws Exception {
        String a = server.addAccount(1, "wts_pickA", "secret31", "");
        String b = server.addAccount(1, "wts_pickB", "secret32", "");
        firstLogin("wts_pickA", "secret31");
        // Not auto login: the switch screen opens even for a single saved account.
        plugin.loginZTGame("1", "zone 1", false);
        click(next(AccountSwitchActivity.class), "ll_passport_login");
        assertEquals(b, passport("wts_pickB", "secret32"));

        plugin.loginZTGame("1", "zone 1", true);
        AccountSwitchActivity sw = next(AccountSwitchActivity.class);
        assertEquals("wts_pickB", ((TextView) view(sw, "tv_downlist_account")).getText().toString());
        click(sw, "acc_switch_account_image");
        ListView rows = popupRows(sw);
        int row = 0;
        while (!a.equals(((AccountBean) rows.getAdapter().getItem(row)).getUid())) {
            row++;
        }
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        assertEquals("wts_pickA", ((TextView) view(sw, "tv_downlist_account")).getText().toString());
        click(sw, "tv_login");

        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        assertEquals(a, login.get("accid"));
        assertEquals("wts_pickA", login.get("account"));
        assertTrue(sw.isFinishing());
    }

    @Test
    public void deletingTheLastAccountLogsOutToTheFirstLoginScreen() throws Exception {
        server.addAccount(1, "wts_last01", "secret41", "");
        firstLogin("wts_last01", "secret41");
        plugin.loginZTGame("1", "zone 1", false);
        AccountSwitchActivity sw = next(AccountSwitchActivity.class);
        click(sw, "acc_switch_account_image");
        ListView rows = popupRows(sw);
        tap(rows.getAdapter().getView(0, null, rows).findViewById(ResourceUtil.getId(sw, "pop_img_del")));

        next(MainGiantActivity.class);
        assertTrue(sw.isFinishing());
        DBManager db = new DBManager(game);
        assertTrue(db.queryAll().isEmpty());
        db.close();
        assertTrue(GiantSharedPrefs.getBoolean(game, "giant_user_is_logout"));
        assertEquals("", GiantSharedPrefs.getString(game, GiantConsts.UserInfo.GIANT_USER_UID));
    }

    @Test
    public void switchAccountLogsOutThenLogsInTheNewAccount() {
        server.addAccount(1, "wts_swA", "secret51", "");
        String b = server.addAccount(1, "wts_swB", "secret52", "");
        firstLogin("wts_swA", "secret51");

        plugin.switchAccountZTGame();
        assertEquals(0, awaitMessage(7).errcode);
        assertFalse(plugin.isLogined());
        assertNull(IZTLibBase.getUserInfo().get("accid"));
        click(next(AccountSwitchActivity.class), "ll_passport_login");

        assertEquals(b, passport("wts_swB", "secret52"));
        assertTrue(plugin.isLogined());
        assertEquals(b, IZTLibBase.getUserInfo().get("accid"));
    }

    /** The player's first login on this device, through the passport screen. */
    private String firstLogin(String name, String password) {
        plugin.loginZTGame("1", "zone 1", true);
        click(next(MainGiantActivity.class), "ll_passport_login");
        return passport(name, password);
    }

    private String passport(String name, String password) {
        LoginPassportActivity passport = next(LoginPassportActivity.class);
        type(passport, "et_passport", name);
        type(passport, "et_input_password", password);
        click(passport, "tv_login");
        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        return (String) login.get("accid");
    }

    /** The server no longer knows the saved auth code. */
    private void spoilSavedAuthCode(String uid) {
        ContentValues cv = new ContentValues();
        cv.put("authCode", "bogus");
        DBManager db = new DBManager(game);
        assertTrue(db.updateByUid(cv, uid));
        db.close();
    }

    private String savedAuthCode(String uid) {
        DBManager db = new DBManager(game);
        String authCode = db.queryAuthCode(uid);
        db.close();
        return authCode;
    }

    private static ListView popupRows(AccountSwitchActivity sw) throws Exception {
        Field f = AccountSwitchActivity.class.getDeclaredField("popwinSwitchAccount");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(sw);
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(ResourceUtil.getId(sw, "pop_account_listview"));
    }
}
