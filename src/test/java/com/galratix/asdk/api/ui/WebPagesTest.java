/*
 * Tests for the web page activity, which reads a PAGE number and an optional URL from its intent,
 * loads a page and shows a title, sets cookies, and takes commands from page script through the
 * JavaScript interface named "dmm". Each test signs in in sandbox mode, sets the secure id to sec1
 * and records every TaskEvent, so assertions can read the most recent one. run calls
 * executeCommand directly, then idles the main looper so the command's effects reach the activity
 * before the test checks them.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.a_i_ad.AIADSDK;
import com.galratix.asdk.TestSdk;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.TaskEventListener;
import com.galratix.asdk.api.dmp.AiadSdkWrapper;
import com.galratix.asdk.core.DmmSdkCore;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.dmm.lib.game.auth.DmmActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private final List<TaskEvent> events = new CopyOnWriteArrayList<TaskEvent>();
    private final TaskEventListener listener = events::add;
    private PlatformServer server;

    @Before
    public void start() throws Exception {
        server = new PlatformServer().consumer("ck", "cs").user("u1", "1001", false);
        TestSdk.signIn(server, "sandbox", "u1");
        DmmSdkCore.getSettings().setSecureId("sec1");
        DmmSdk.registerTaskEventListener(listener);
    }

    @After
    public void stop() {
        DmmSdk.unregisterTaskEventListener(listener);
        server.stop();
    }

    /**
     * The URL extra is added only when non-null. In these tests, only page 6 loads the URL it is
     * given, and the other pages build their own.
     */
    private static DmmWebViewActivity page(int page, String url) {
        Intent intent = new Intent().putExtra("PAGE", page);
        if (url != null) {
            intent.putExtra("URL", url);
        }
        return Robolectric.buildActivity(DmmWebViewActivity.class, intent).setup().get();
    }

    private static String title(Activity activity) {
        int id = activity.getResources().getIdentifier("txt_title", "id", activity.getPackageName());
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void run(DmmWebViewActivity activity, String command, String json) {
        // The object registered under the name "dmm" is cast to DmmJavascriptInterface so commands
        // can be sent without running any page script.
        DmmJavascriptInterface dmm = (DmmJavascriptInterface) shadowOf(activity.getWebView()).getJavascriptInterface("dmm");
        dmm.executeCommand(command, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesLoadTheirUrlAndTitle() {
        String[] names = { "profile", "support", "inquiry", "setting", "invite", null, "point" };
        String[] titles = { "プロフィール", "サポート", "お問い合わせ", "設定", "友達招待", "決済", "ポイント" };
        for (int page = 1; page <= 7; page++) {
            DmmWebViewActivity activity = page(page, "http://pay.example/1");
            String url = names[page - 1] == null ? "http://pay.example/1" : "http://sp.portal.example/" + names[page - 1] + "/";
            assertEquals(url, shadowOf(activity.getWebView()).getLastLoadedUrl());
            assertEquals(titles[page - 1], title(activity));
        }
        // The DVAL cookie carries the secure id sec1 set in start().
        assertTrue(CookieManager.getInstance().getCookie("http://portal.example/").contains("DVAL=sec1"));

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DmmSdk.openInviteDialog(game);
        // openInviteDialog starts the same activity with PAGE 5, the invite page.
        assertEquals(5, shadowOf(game).getNextStartedActivity().getIntExtra("PAGE", 0));
    }

    @Test
    public void closeCommandReportsTheResult() {
        DmmWebViewActivity invite = page(5, null);
        // response_code "ok" ends in event 258/258 with the recipient list under "__RESULT" and
        // RESULT_OK. "cancel" gives event type 259 with payment_id p9 and RESULT_CANCELED. "ng"
        // gives 260.
        run(invite, "close", "{\"response_code\":\"ok\",\"recipientIds\":[\"2\",\"3\"]}");
        TaskEvent done = events.get(events.size() - 1);
        assertEquals(258, done.getClassType());
        assertEquals(258, done.getEventType());
        assertEquals(Arrays.asList("2", "3"), done.getParameters().get("__RESULT"));
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        assertTrue(invite.isFinishing());

        DmmWebViewActivity payment = page(6, "http://pay.example/1");
        run(payment, "close", "{\"response_code\":\"cancel\",\"payment_id\":\"p9\"}");
        assertEquals(259, events.get(events.size() - 1).getEventType());
        assertEquals("p9", events.get(events.size() - 1).getParameters().get("__RESULT"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());

        DmmWebViewActivity setting = page(4, null);
        run(setting, "close", "{\"response_code\":\"ng\"}");
        assertEquals(260, events.get(events.size() - 1).getEventType());
    }

    @Test
    public void releasePagesSignInAndTakeTheUserId() throws Exception {
        // Both are cleared so CALLS lists only the calls made in this test, after the release
        // config sets sign-up event id 3.
        AIADSDK.CALLS.clear();
        AiadSdkWrapper.clearInstance();
        TestSdk.initialize(TestSdk.config("release", "firstBootEventId", "1", "bootEventId", "2", "signUpEventId", "3"));
        DmmActivity.setAccount("u7", "sec7");
        DmmWebViewActivity profile = page(1, null);
        String cookies = CookieManager.getInstance().getCookie("http://portal.example/");
        // In release mode the cookies carry the account set on DmmActivity, secid=sec7 and
        // dmm_app_uid=u7, not the sandbox secure id.
        assertTrue(cookies.contains("secid=sec7") && cookies.contains("dmm_app_uid=u7"));
        assertEquals("http://sp.portal.example/profile/", shadowOf(profile.getWebView()).getLastLoadedUrl());

        // setUserId with user_id 9 must report signUp with event id 3 and user 9, and clear the
        // WebView history.
        run(profile, "setUserId", "{\"user_id\":\"9\"}");
        assertTrue(AIADSDK.CALLS.contains("signUp(3,9)"));
        assertTrue(shadowOf(profile.getWebView()).wasClearHistoryCalled());
    }

    @Test
    public void termsAndPrivacyOpenOutside() {
        DmmWebViewActivity activity = page(3, null);
        WebView web = activity.getWebView();
        // The privacy URL returns true and is opened in an outside activity. An inquiry sub-page
        // returns false and stays in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, DmmWebViewActivity.URL_PRIVACY));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(DmmWebViewActivity.URL_PRIVACY, outside.getDataString());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://sp.portal.example/inquiry/2"));
    }
}
