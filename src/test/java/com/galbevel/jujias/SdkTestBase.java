package com.galbevel.jujias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalmeno.AutoLayoutActivity;
import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.common.GiantSharedPrefs;
import com.galbevel.jujias.common.GiantUtil;
import com.galbevel.jujias.net.RetrofitManager;
import com.galbevel.jujias.ui.LoginPassportActivity;
import com.galbevel.jujias.ui.MainGiantActivity;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.common.ResourceUtil;
import com.ztgame.mobileappsdk.common.ZTMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/**
 * Runs the plug-in the way a game does: through the host stand-in, against the stand-in servers,
 * with the screens built from the intents the SDK starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static StandInServers server;

    protected Activity game;
    protected IZTLibBase plugin;
    /** Messages the game received, in order: what, then the message. */
    protected final List<Object[]> messages = new ArrayList<>();

    @Before
    public void setUpGame() throws Exception {
        if (server == null) {
            server = StandInServers.start();
        }
        RetrofitManager.BASE_URL = server.baseUrl();
        RetrofitManager.CONFIG_V4_LOGIN_URL = server.baseUrl() + "login/convert";
        GiantConsts.Url.REQ_URL_POST_REFERER_INIT = server.baseUrl() + "promoter/api/user/{:uid}/referer/";
        GiantConsts.Url.REQ_URL_POST_REFERER_UPDATE = server.baseUrl() + "promoter/api/user/{:uid}/info/";
        // Static state outlives a test in the sandbox; a game starts from none.
        setStatic(GiantSharedPrefs.class, "settings", null);
        ((Map<?, ?>) getStatic(GiantSharedPrefs.class, "preferenceMap")).clear();
        AutoLayoutActivity.db = null;

        game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = IZTLibBase.createInstance(game, "com.plugin.ZTLibGiant");
        IZTLibBase.getUserInfo().set("config.channel_id", "1000000001");
        IZTLibBase.getUserInfo().set("config.create.pay.order", server.baseUrl() + "pay");
        IZTLibBase.getUserInfo().set("charname", "hero");
        plugin.initZTGame("5012", "Example", true, (what, msg) -> messages.add(new Object[]{what, msg}));
        assertEquals(0, awaitMessage(8).errcode);
    }

    @After
    public void tearDownGame() {
        plugin.destroyZTGame();
        plugin.hideToolBar();
    }

    /** A passport account at the server, logged in through the first-login and passport screens. */
    protected String loginAs(String account, String password) {
        String uid = server.addAccount(1, account, password, "");
        assertEquals(0, passportLogin(openPassportScreen(), account, password).errcode);
        return uid;
    }

    /** The passport screen, opened from the first-login screen of a game with no saved account. */
    protected LoginPassportActivity openPassportScreen() {
        plugin.loginZTGame("1", "zone 1", true);
        click(next(MainGiantActivity.class), "ll_passport_login");
        return next(LoginPassportActivity.class);
    }

    /** The game's answer to a login typed into a passport screen. */
    protected ZTMessage passportLogin(LoginPassportActivity passport, String account, String password) {
        type(passport, "et_passport", account);
        type(passport, "et_input_password", password);
        click(passport, "tv_login");
        return awaitMessage(1);
    }

    /** Runs the main looper until cond holds (network replies arrive on other threads). */
    protected static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The first message with that id not yet taken. */
    protected ZTMessage awaitMessage(int what) {
        final ZTMessage[] found = new ZTMessage[1];
        waitUntil(() -> {
            for (int i = 0; i < messages.size(); i++) {
                if ((Integer) messages.get(i)[0] == what) {
                    found[0] = (ZTMessage) messages.remove(i)[1];
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Builds the next screen the SDK started, which must be of that class. */
    protected <T extends Activity> T next(Class<T> cls) {
        return nextController(cls).get();
    }

    protected <T extends Activity> ActivityController<T> nextController(Class<T> cls) {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    protected static <T extends View> T view(Activity activity, String idName) {
        return activity.findViewById(ResourceUtil.getId(activity, idName));
    }

    protected static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    /** A person's tap, slower than the SDK's double-click guard. */
    protected static void click(Activity activity, String idName) {
        tap(view(activity, idName));
    }

    protected static void tap(View v) {
        try {
            setStatic(GiantUtil.class, "lastClickTime", 0L);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
