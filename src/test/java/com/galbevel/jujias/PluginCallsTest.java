/*
 * Exercises plugin calls outside the login screens: init restoring saved accounts, the auth code
 * and platform getters, the request header, the floating toolbar across pause, resume, hide and
 * show, and the user centre after logout. Toolbar checks idle the main looper, then look for the
 * bubble and menu views among those the shadow window manager holds. Raw touch events sent to the
 * bubble stand in for a user's tap.
 */
package com.galbevel.jujias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.common.GiantRequest;
import com.galbevel.jujias.sqlDb.DBManager;
import com.galbevel.jujias.ui.AccountManagerActivity;
import com.plugin.ZTFabImageTip;
import com.plugin.ZTFabTabView;
import com.plugin.ZTLibGiant;
import com.ztgame.mobileappsdk.common.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class PluginCallsTest extends SdkTestBase {

    @Test
    public void initReadsTheSavedAccountsBackFromTheFile() {
        String uid = loginAs("wp_calls00", "secret00");
        // The app's data is cleared; the account file on external storage stays.
        AutoLayoutActivity.db.close();
        AutoLayoutActivity.db = null;
        assertTrue(game.deleteDatabase("giant_account.db"));

        // Init uses a listener that records each message; message 8 with errcode 0 marks the end
        // of init, after which the account is back in the database.
        plugin.initZTGame("5012", "Example", true, (what, msg) -> messages.add(new Object[]{what, msg}));
        assertEquals(0, awaitMessage(8).errcode);
        DBManager db = new DBManager(game);
        assertEquals(1, db.queryByUid(uid).size());
        db.close();
    }

    @Test
    public void authCodeAndChannelFacts() throws Exception {
        ZTLibGiant giant = (ZTLibGiant) plugin;
        // Before any login the plugin's auth code is empty.
        assertEquals("", giant.getAuthCode());

        String uid = loginAs("wp_calls01", "secret01");
        DBManager db = new DBManager(game);
        String saved = db.queryAuthCode(uid);
        db.close();
        // The saved auth code starts with auth-, and getAuthCode returns that same saved value.
        assertTrue(saved, saved.startsWith("auth-"));
        assertEquals(saved, giant.getAuthCode());

        assertEquals(1, plugin.getPlatform());

        // Every request tells the device model, its symbols dropped one by one.
        ShadowBuild.setModel("SM-G9600");
        JSONObject client = new JSONObject((String) GiantRequest.requestHeader().get("X-Client-Info"));
        // The hyphen of SM-G9600 is dropped, which gives SMG9600.
        assertEquals("SMG9600", client.getString("device_type"));
    }

    @Test
    public void floatingToolbarOpensTheMenuAndFollowsTheGame() {
        loginAs("wp_calls02", "secret02");
        // The bubble is added to the window manager as a ZTFabImageTip view.
        plugin.toolBarZTGame();
        ZTFabImageTip bubble = window(ZTFabImageTip.class);
        assertNotNull(bubble);
        assertTrue(bubble.isAttachedToWindow());

        // A down and an up at the same point, with no move between them, count as a tap and open
        // the menu as a ZTFabTabView window.
        press(bubble, MotionEvent.ACTION_DOWN);
        press(bubble, MotionEvent.ACTION_UP);
        ZTFabTabView menu = window(ZTFabTabView.class);
        assertNotNull(menu);
        // Tapping the person icon closes the menu and opens the account manager.
        tap(menu.findViewById(ResourceUtil.getId(game, "img_float_person")));
        assertNull(window(ZTFabTabView.class));
        next(AccountManagerActivity.class);

        // Pausing takes the bubble off the window, and resuming puts it back.
        plugin.onPauseZTGame();
        assertNull(window(ZTFabImageTip.class));
        plugin.onResumeZTGame();
        assertTrue(window(ZTFabImageTip.class).isAttachedToWindow());

        // Hiding takes the bubble and an open menu off the window; shown again, it follows the game.
        press(window(ZTFabImageTip.class), MotionEvent.ACTION_DOWN);
        press(window(ZTFabImageTip.class), MotionEvent.ACTION_UP);
        assertNotNull(window(ZTFabTabView.class));
        plugin.hideToolBar();
        assertNull(window(ZTFabImageTip.class));
        assertNull(window(ZTFabTabView.class));
        plugin.toolBarZTGame();
        assertTrue(window(ZTFabImageTip.class).isAttachedToWindow());
        // After a hide and a show, the bubble still follows pause and resume.
        plugin.onPauseZTGame();
        assertNull(window(ZTFabImageTip.class));
        plugin.onResumeZTGame();
        assertTrue(window(ZTFabImageTip.class).isAttachedToWindow());
    }

    @Test
    public void afterLogoutTheUserCentreOpensNothing() {
        loginAs("wp_calls03", "secret03");
        plugin.logoutZtgame();
        plugin.enterCenterZTGame();
        // The looper is idled so that any start posted to it would already have happened before
        // checking that none did.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** The view of that class among the windows the game's window manager holds, or null. */
    private <T extends View> T window(Class<T> cls) {
        // The looper is idled first, so views added or removed by posted work are already in the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (cls.isInstance(v)) {
                return cls.cast(v);
            }
        }
        return null;
    }

    private static void press(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // This builds a single event at (10, 10) whose down time equals its event time.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        // The looper is idled so the handlers the touch posted run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
