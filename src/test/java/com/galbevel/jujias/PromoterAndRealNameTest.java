/*
 * Drives the plug-in's real-name screens and its promoter calls from start to finish, using the
 * login helpers of SdkTestBase and the server held in server. Each test logs in, works the screens
 * the plug-in starts (built from their intents by next()), and checks both the message the game
 * receives and what the server stored. awaitMessage removes the first unread message with a given
 * id, so a test that triggers the same id twice reads the answers in order. doSet takes a JSON
 * command whose type field picks the promoter action, and its boolean result says whether the
 * command was accepted.
 */
package com.galbevel.jujias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.galbevel.jujias.common.GiantJsObject;
import com.galbevel.jujias.ui.GiantWebviewActivity;
import com.galbevel.jujias.ui.MainGiantActivity;
import com.galbevel.jujias.ui.RealinfoActivity;
import com.plugin.ZTLibGiant;
import com.ztgame.mobileappsdk.common.ZTMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PromoterAndRealNameTest extends SdkTestBase {

    @Test
    public void realNameIsRegisteredAndRemembered() throws Exception {
        String uid = loginAs("wp_realname01", "secret01");
        ZTLibGiant giant = (ZTLibGiant) plugin;
        // The flag starts unset for a fresh login, so the true read at the end shows that the
        // submit set it.
        assertFalse(giant.isRealInfoSetted());

        giant.showRealInfoView();
        RealinfoActivity realinfo = next(RealinfoActivity.class);
        type(realinfo, "et_input_realname", "张三");
        type(realinfo, "et_input_idcard", "110101199003071234");
        // Submitting with both fields filled sends the request; the test then waits for message
        // 835 with errcode 0 before checking that the screen is closing.
        click(realinfo, "tv_realinfo_submit");

        assertEquals(0, awaitMessage(835).errcode);
        assertTrue(realinfo.isFinishing());
        assertTrue(giant.isRealInfoSetted());
        // Only the lowest bit of the account's flag at the server is checked, so other bits may be
        // set as well.
        assertEquals(1, server.account(uid).getInt("flag") & 1);
    }

    @Test
    public void aGuestWithoutPhoneAddsPhoneAndSmsCodeToRealName() throws Exception {
        // Tapping ll_more on the first-login screen logs in with no account or password and
        // answers with message 1, whose accid holds the new account id.
        plugin.loginZTGame("1", "zone 1", true);
        click(next(MainGiantActivity.class), "ll_more");
        String uid = (String) awaitMessage(1).get("accid");
        ZTLibGiant giant = (ZTLibGiant) plugin;

        giant.showRealInfoView();
        RealinfoActivity first = next(RealinfoActivity.class);
        type(first, "et_input_realname", "李四");
        type(first, "et_input_idcard", "110101199003071234");
        click(first, "tv_realinfo_submit");
        // This account has no phone, so the first submit does not end the flow: it starts a second
        // RealinfoActivity that asks for a phone number and an SMS code.
        RealinfoActivity phone = next(RealinfoActivity.class);
        type(phone, "ed_mobile", "13900003001");
        click(phone, "tv_recycle_send");
        // The code request is answered on another thread; server.smsCode stays null until the
        // server has recorded a code for that number, so the loop idles the main looper until it
        // appears.
        waitUntil(() -> server.smsCode("13900003001") != null);
        type(phone, "et_captcha", server.smsCode("13900003001"));
        click(phone, "tv_realinfo_submit");

        assertEquals(0, awaitMessage(835).errcode);
        assertTrue(giant.isRealInfoSetted());
        // The phone typed on the second screen is what the server stores as the account's mobile.
        assertEquals("13900003001", server.account(uid).getString("mobile"));
    }

    @Test
    public void promoterInitSetsTheReferer() {
        loginAs("wp_promoter01", "secret01");
        ZTLibGiant giant = (ZTLibGiant) plugin;
        assertFalse(giant.isRefererSetted());

        // Type 1 carries the referer in its data object. doSet returns true once the command is
        // accepted, and the outcome arrives later as message 834, which echoes the referer.
        assertTrue(giant.doSet("{\"type\":1,\"data\":{\"referer\":\"R100\",\"nickname\":\"n\",\"guid\":\"g\"}}"));
        ZTMessage set = awaitMessage(834);
        assertEquals(0, set.errcode);
        assertEquals("R100", set.get("referer"));
        assertTrue(giant.isRefererSetted());
    }

    @Test
    public void promoterInfoUpdateForwardsTheServersAnswer() throws Exception {
        String uid = loginAs("wp_promoter02", "secret02");

        // Type 2 hands the server's answer to the game as the message's JSON object, which holds
        // the uid of the logged-in account and the nickname that was sent.
        assertTrue(((ZTLibGiant) plugin).doSet("{\"type\":2,\"data\":{\"nickname\":\"hero2\"}}"));
        ZTMessage info = awaitMessage(836);
        assertEquals(0, info.errcode);
        JSONObject answer = info.getJson_obj();
        assertEquals(uid, answer.getString("uid"));
        assertEquals("hero2", answer.getString("nickname"));

        // With no data object the nickname is sent empty.
        assertTrue(((ZTLibGiant) plugin).doSet("{\"type\":2}"));
        // awaitMessage already removed the first 836 message, so this reads the answer to the
        // second call.
        assertEquals("", awaitMessage(836).getJson_obj().getString("nickname"));
    }

    @Test
    public void doSetRefusesBadJsonAndUnknownTypes() {
        ZTLibGiant giant = (ZTLibGiant) plugin;
        // This test neither logs in nor awaits a message, so a refusal shows only in the false
        // return: one case is a truncated JSON string with an unquoted key, the other an unknown
        // type 9.
        assertFalse(giant.doSet("{type:1,"));
        assertFalse(giant.doSet("{\"type\":9,\"data\":{}}"));
    }

    @Test
    public void promoterCentreLoadsWithTheAuthCodeAndClosesFromItsPage() {
        loginAs("wp_promoter03", "secret03");
        ZTLibGiant giant = (ZTLibGiant) plugin;

        giant.doPromoterCenter();
        GiantWebviewActivity centre = next(GiantWebviewActivity.class);
        WebView web = view(centre, "webview_content_ac");
        // The centre's URL must carry the auth code without its first five characters; the URL
        // itself is the assertion message, so it is printed on failure.
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().contains("authcode=" + giant.getAuthCode().substring(5)));
        ((GiantJsObject) shadowOf(web).getJavascriptInterface("JUJIA")).closePage();
        // The looper is idled after closePage so that any work it posted to the main thread has
        // run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(centre.isFinishing());

        // The first centre has finished, so a second call starts a new GiantWebviewActivity, which
        // is built from the next intent.
        giant.doPromoterCenter();
        centre = next(GiantWebviewActivity.class);
        web = view(centre, "webview_content_ac");
        ((GiantJsObject) shadowOf(web).getJavascriptInterface("JUJIA")).onClosePage("newpass1");
        // Unlike closePage, onClosePage with a password also sets result code 1 on the page and
        // shows a toast as it closes it.
        assertTrue(centre.isFinishing());
        assertEquals(1, shadowOf(centre).getResultCode());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

}
