/*
 * Drives the plugin through auto login with a saved auth code, the verification screen that
 * appears when the server rejects that code, the account switch screen and its popup list, and the
 * switch-account call. Each test first creates accounts on the server, and usually logs one in so
 * that its row lands in the local account database. It then calls loginZTGame with auto login on
 * or off and walks the screens that open, in order, with next. Results are read from the login
 * message (code 1) and from DBManager and GiantSharedPrefs; the helpers at the bottom open and
 * close a DBManager for each query.
 */
package com.galbevel.jujias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;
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

/** Auto login, the account switch screen, and switching account. */
public class AutoLoginAndSwitchTest extends SdkTestBase {

    @Test
    public void nextLaunchLogsInWithTheSavedAuthCode() throws Exception {
        // loginAs returns the uid and leaves a saved row, whose auth code is read now so the one
        // saved after the relaunch can be compared with it.
        String uid = loginAs("wts_auto01", "secret11");
        String firstAuth = savedAuthCode(uid);

        // Destroying the plugin and setting the game up again stands for a new launch; the saved
        // row stays in the database, and auto login reads it.
        plugin.destroyZTGame();
        setUpGame(); // the game starts again, nobody logged in
        // With auto login on, one saved account and a valid auth code, only the progress screen
        // opens, and it finishes once the login message is sent.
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
        String uid = loginAs("wts_verify01", "secret21");
        // The stored auth code is replaced with one the server does not know, which forces the
        // path that rejects it.
        spoilSavedAuthCode(uid);

        // The progress screen stays underneath the verification screen until it receives the
        // verification screen's result.
        plugin.loginZTGame("1", "zone 1", true);
        ProgressActivity progress = next(ProgressActivity.class);
        AccountVerificationActivity verify = next(AccountVerificationActivity.class);
        type(verify, "et_password", "secret21");
        click(verify, "tv_login");

        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        assertEquals(uid, login.get("accid"));
        assertNotEquals("bogus", savedAuthCode(uid));
        // Robolectric does not deliver activity results on its own; handing the verification
        // screen's result code back to the progress screen is what lets it finish.
        shadowOf(progress).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
        assertTrue(progress.isFinishing());
    }

    @Test
    public void rejectedAuthCodeOfMobileAccountAsksForAnSmsCode() {
        String mobile = "13900002001";
        // Type 2 with no account name and a mobile number makes a mobile account; type 1 with a
        // name makes a passport account.
        String uid = server.addAccount(2, null, "secret22", mobile);
        // A mobile account may sign in with its password.
        assertEquals(0, passportLogin(openPassportScreen(), mobile, "secret22").errcode);
        spoilSavedAuthCode(uid);

        plugin.loginZTGame("1", "zone 1", true);
        next(ProgressActivity.class);
        AccountVerificationActivity verify = next(AccountVerificationActivity.class);
        // For a mobile account the verification screen asks for an SMS code instead of the
        // password, and the code is polled from the server until it has been issued.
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
        String b = server.addAccount(1, "wts_pickB", "secret32", "");
        String mobile = "13900002002";
        String m = server.addAccount(2, null, "secret33", mobile);
        // Three accounts end up saved: A through loginAs, then B and the mobile account through
        // the switch screen, so the mobile account, logged in last, is the one the switch screen
        // shows.
        String a = loginAs("wts_pickA", "secret31");
        assertEquals(b, loginFromSwitchScreen("wts_pickB", "secret32"));
        assertEquals(m, loginFromSwitchScreen(mobile, "secret33"));

        plugin.loginZTGame("1", "zone 1", true);
        AccountSwitchActivity sw = next(AccountSwitchActivity.class);
        assertEquals(mobile, shownAccount(sw));
        click(sw, "acc_switch_account_image");
        ListView rows = popupRows(sw);
        // row finds the popup position of A's uid; performItemClick needs a row view, so one is
        // built from the adapter for that position.
        int row = row(rows, a);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        assertEquals("wts_pickA", shownAccount(sw));
        click(sw, "tv_login");

        ZTMessage login = awaitMessage(1);
        assertEquals(0, login.errcode);
        assertEquals(a, login.get("accid"));
        assertEquals("wts_pickA", login.get("account"));
        assertTrue(sw.isFinishing());

        // Deleting the shown account makes the first remaining one shown, and the one that logs in.
        // Its row is one the list recycled from another position; the popup shrinks to two rows.
        plugin.loginZTGame("1", "zone 1", true);
        sw = next(AccountSwitchActivity.class);
        assertEquals("wts_pickA", shownAccount(sw));
        click(sw, "acc_switch_account_image");
        rows = popupRows(sw);
        // Asking the adapter for another position first yields a view bound to a different
        // account; passing it as convertView for A's row means the delete icon comes from a reused
        // view, and a stale binding would delete the wrong uid and fail the checks below.
        View recycled = rows.getAdapter().getView(row(rows, a) == 0 ? 1 : 0, null, rows);
        tap(rows.getAdapter().getView(row(rows, a), recycled, rows).findViewById(ResourceUtil.getId(sw, "pop_img_del")));
        assertEquals(m, ((AccountBean) rows.getAdapter().getItem(0)).getUid());
        // B and the mobile account remain, so the popup's root height is expected to be 2 times
        // the height of ll_downlist_layout.
        assertEquals(2 * view(sw, "ll_downlist_layout").getHeight(), rows.getRootView().getLayoutParams().height);
        assertEquals(mobile, shownAccount(sw));
        // The login-type icon must change to the mobile drawable along with the newly shown
        // account.
        ImageView typeIcon = view(sw, "img_acc_login_type");
        assertEquals(ResourceUtil.getDrawableId(sw, "ic_item_acc_mobile"),
                shadowOf(typeIcon.getDrawable()).getCreatedFromResId());
        click(sw, "tv_login");

        login = awaitMessage(1);
        assertEquals(0, login.errcode);
        assertEquals(m, login.get("accid"));
        // Deleting from the popup removes A's row from the database as well as from the list.
        DBManager db = new DBManager(game);
        assertTrue(db.queryByUid(a).isEmpty());
        db.close();
    }

    @Test
    public void aSavedUidWithNoStoredRowShowsAndLogsInTheFirstAccount() {
        String uid = loginAs("wts_stale01", "secret61");
        // Pointing the saved uid preference at a uid with no row makes the switch screen fall back
        // to the first stored account.
        GiantSharedPrefs.putPair(game, GiantConsts.UserInfo.GIANT_USER_UID, "no-such-uid");

        // With auto login off, the switch screen opens even though only one account is saved.
        plugin.loginZTGame("1", "zone 1", false);
        AccountSwitchActivity sw = next(AccountSwitchActivity.class);
        assertEquals("wts_stale01", shownAccount(sw));
        click(sw, "tv_login");
        assertEquals(uid, awaitMessage(1).get("accid"));
    }

    @Test
    public void deletingTheLastAccountLogsOutToTheFirstLoginScreen() throws Exception {
        loginAs("wts_last01", "secret41");
        plugin.loginZTGame("1", "zone 1", false);
        AccountSwitchActivity sw = next(AccountSwitchActivity.class);
        click(sw, "acc_switch_account_image");
        ListView rows = popupRows(sw);
        // This deletes the only saved account through its popup row.
        tap(rows.getAdapter().getView(0, null, rows).findViewById(ResourceUtil.getId(sw, "pop_img_del")));

        // With no account left, the flow logs out: the switch screen finishes, MainGiantActivity
        // opens, the table is empty, the logout flag is set and the saved uid is reset.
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
        String b = server.addAccount(1, "wts_swB", "secret52", "");
        loginAs("wts_swA", "secret51");

        plugin.switchAccountZTGame();
        // switchAccountZTGame first reports message 7 with errcode 0 and clears the logged-in
        // state and the user info, and only then does the switch screen appear.
        assertEquals(0, awaitMessage(7).errcode);
        assertFalse(plugin.isLogined());
        assertNull(IZTLibBase.getUserInfo().get("accid"));
        // ll_passport_login leads from the switch screen to the passport screen, where B logs in.
        click(next(AccountSwitchActivity.class), "ll_passport_login");

        assertEquals(b, passportLogin(next(LoginPassportActivity.class), "wts_swB", "secret52").get("accid"));
        assertTrue(plugin.isLogined());
        assertEquals(b, IZTLibBase.getUserInfo().get("accid"));
    }

    /** Not auto login: the switch screen opens even for a single saved account; its passport login. */
    private String loginFromSwitchScreen(String name, String password) {
        plugin.loginZTGame("1", "zone 1", false);
        click(next(AccountSwitchActivity.class), "ll_passport_login");
        // This returns the accid of the login message that passportLogin hands back.
        return (String) passportLogin(next(LoginPassportActivity.class), name, password).get("accid");
    }

    private static String shownAccount(AccountSwitchActivity sw) {
        // This reads the account name the switch screen currently shows in tv_downlist_account.
        return ((TextView) view(sw, "tv_downlist_account")).getText().toString();
    }

    private static int row(ListView rows, String uid) {
        // This searches adapter positions from 0 upward until the item's uid equals the given one.
        int row = 0;
        while (!uid.equals(((AccountBean) rows.getAdapter().getItem(row)).getUid())) {
            row++;
        }
        return row;
    }

    /** The server no longer knows the saved auth code. */
    private void spoilSavedAuthCode(String uid) {
        // Only the authCode column of that uid's row is overwritten; updateByUid must report
        // success, so a missing row fails the test at this point.
        ContentValues cv = new ContentValues();
        cv.put("authCode", "bogus");
        DBManager db = new DBManager(game);
        assertTrue(db.updateByUid(cv, uid));
        db.close();
    }

    private String savedAuthCode(String uid) {
        // Each read opens its own DBManager and closes it before returning.
        DBManager db = new DBManager(game);
        String authCode = db.queryAuthCode(uid);
        db.close();
        return authCode;
    }

    private static ListView popupRows(AccountSwitchActivity sw) throws Exception {
        // The popup window is a private field of the activity, so it is read by reflection; it
        // must be showing before its list is looked up by id.
        Field f = AccountSwitchActivity.class.getDeclaredField("popwinSwitchAccount");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(sw);
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(ResourceUtil.getId(sw, "pop_account_listview"));
    }
}
