/*
 * Runs the plug-in through one init and one login, then records what the login screen looks like.
 * The server settings are replaced first. initZTGame's listener sets initialised when a message
 * with what 8 arrives, and the test runs the main looper's queued tasks until then. Login asks
 * Android to start a screen, which Robolectric only records, so the test builds that activity
 * itself and draws its window at 720 by 1280.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galbevel.jujias.common.GiantConsts;
import com.galbevel.jujias.net.RetrofitManager;
import com.ztgame.mobileappsdk.common.IZTLibBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServers;

/**
 * The example game: the host's part and no more, run under Robolectric. It starts the stand-in
 * servers, points the SDK's server settings at them, creates the plug-in through the host, calls
 * initZTGame and then loginZTGame, prints each message the game receives, and saves a picture of
 * the window the SDK opened to target/example-login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGame {

    private boolean initialised;

    @Test
    public void run() throws Exception {
        StandInServers servers = StandInServers.start();
        // These must be set before the plug-in's first request, because RetrofitManager builds its
        // service once, with the BASE_URL of that moment.
        RetrofitManager.BASE_URL = servers.baseUrl();
        RetrofitManager.CONFIG_V4_LOGIN_URL = servers.baseUrl() + "login/convert";
        GiantConsts.Url.REQ_URL_POST_REFERER_INIT = servers.baseUrl() + "promoter/api/user/{:uid}/referer/";
        GiantConsts.Url.REQ_URL_POST_REFERER_UPDATE = servers.baseUrl() + "promoter/api/user/{:uid}/info/";

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase plugin = IZTLibBase.createInstance(game, "com.plugin.ZTLibGiant");
        IZTLibBase.getUserInfo().set("config.channel_id", "1000000001");
        IZTLibBase.getUserInfo().set("config.create.pay.order", servers.baseUrl() + "pay");
        plugin.initZTGame("5012", "Example game", true, (what, message) -> {
            System.out.println("game received message " + what + ": " + message);
            // With |= a later message of another kind cannot clear the flag once it is set.
            initialised |= what == 8;
        });
        // Queued main-thread tasks, such as Retrofit callbacks posted through the main handler,
        // run only inside idle(). There is no time limit: the loop ends only when message 8 has
        // come.
        while (!initialised) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        plugin.loginZTGame("1", "zone 1", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the login started no screen, and then the next line fails.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> screenClass = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the recorded intent so its extras reach the screen; visible() attaches the
        // window that is drawn below.
        Activity screen = Robolectric.buildActivity(screenClass, opened).setup().visible().get();
        System.out.println("the SDK opened " + screenClass.getSimpleName());

        View window = screen.getWindow().getDecorView();
        // Measured and laid out to the bitmap's size so that the draw covers exactly 720 by 1280
        // pixels.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // Resolved against the working directory; the target folder must already exist or the
        // stream throws.
        File file = new File("target/example-login-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved a picture of that screen to " + file.getAbsolutePath());
        servers.stop();
    }
}
