/*
 * Tests the Unity plugins against a PlatformServer by driving a game activity under Robolectric
 * and reading what the game received from UnityPlayer.MESSAGES. Each test starts from a sandbox
 * SDK signed in as "u1" with the widget setting on, a built UnityPlayerProxyActivity and an
 * emptied message list, and stops the server afterwards. A test calls a plugin directly, then runs
 * the main looper or waits for a started activity, and checks the JSON payloads filtered by method
 * name through received.
 */
package com.galratix.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.galratix.Wait;
import com.galratix.asdk.Screens;
import com.galratix.asdk.TestSdk;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.ui.DmmMenuActivity;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {

    private PlatformServer server;
    private UnityPlayerProxyActivity game;

    @Before
    public void start() throws Exception {
        // The server knows consumer "ck"/"cs" and user "u1" with id "1001".
        // recommendedGamesOrTheError expects three games from these five, with "g1" first, so
        // changes to this list must keep that expectation.
        server = new PlatformServer().consumer("ck", "cs").user("u1", "1001", false)
                .game(false, "ios1", "iOSのゲーム", false, false).game(false, "app1", "このゲーム", true, false)
                .game(false, "g1", "新作ゲーム", true, true).game(false, "g2", "人気ゲーム", true, false)
                .game(false, "g3", "三番目", true, false);
        // The extra pair becomes an isDMMUIWidget element in the configuration XML. The widget
        // tests find that view by the id "widget".
        TestSdk.signIn(server, "sandbox", "u1", "isDMMUIWidget", "true");
        game = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        // The list is cleared only after the activity is built, so assertions see just the
        // messages the test causes. The first test then reads the last entry to check that the
        // plugin's constructor sent "InitCallback".
        UnityPlayer.MESSAGES.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The messages the game received for the method, in order. */
    private static List<String> received(String method) {
        List<String> messages = new ArrayList<String>();
        // The lock is held while reading because answers such as the recommended games arrive from
        // a background request while Wait.until polls.
        synchronized (UnityPlayer.MESSAGES) {
            for (String[] m : UnityPlayer.MESSAGES) {
                // Index 1 of each entry holds the method name and index 2 the payload. Payloads
                // are returned in the order they were sent.
                if (m[1].equals(method)) {
                    messages.add(m[2]);
                }
            }
        }
        return messages;
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void sdkPluginForwardsEventsAndOpensScreens() {
        DmmSdkPlugin plugin = new DmmSdkPlugin("Sdk");
        assertEquals("InitCallback", UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1)[1]);

        // Event type 260 is an error in TaskEvent's list. The forwarded JSON must carry both types
        // and the exception's message as "error".
        TaskEvent event = new TaskEvent(258, 260);
        event.getParameters().put("__EXCEPTION", new Exception("失敗"));
        DmmSdk.dispatchTaskEvent(event);
        JsonObject forwarded = json(received("ReceiveTaskEvent").get(0));
        assertEquals(258, forwarded.get("classType").getAsInt());
        assertEquals(260, forwarded.get("eventType").getAsInt());
        assertEquals("失敗", forwarded.get("error").getAsString());

        // The broadcast reaches the plugin only once the main looper is idled. The test expects
        // the default network to be reported as connected.
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(json(received("ReceiveNetwork").get(0)).get("connected").getAsBoolean());

        View widget = game.findViewById(UnityUtil.getIdentifier(game, "id", "widget"));
        // A forced layout followed by an idle looper makes the widget layout listener send the
        // view's right edge.
        widget.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(widget.getRight(), json(received("ReceiveWidgetLayout").get(0)).get("right").getAsInt());

        // awaitStart takes each started intent, so every open below is checked against its own
        // start in call order. The upgrade screen is started for result with 90000,
        // AppStoreUtil.REQUEST_CODE_GUEST_PLAY.
        DmmSdkPlugin.openMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DmmMenuActivity.class.getName(), Screens.awaitStart(game).getComponent().getClassName());
        plugin.openWebView(3, null);
        assertEquals(3, Screens.awaitStart(game).getIntExtra("PAGE", 0));
        plugin.openInviteDialog();
        assertEquals(5, Screens.awaitStart(game).getIntExtra("PAGE", 0));
        plugin.openUpgradeDialogForGuest();
        assertEquals(90000, Screens.awaitStartForResult(game).requestCode);

        plugin.showNetworkErrorDialog("通信エラー", "再接続してください");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再接続してください", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // After destroy a further event is not forwarded, so the count stays at one.
        plugin.destroy();
        DmmSdk.dispatchTaskEvent(new TaskEvent(258, 258));
        assertEquals(1, received("ReceiveTaskEvent").size());
    }

    @Test
    public void menuPluginHidesAndShowsTheWidget() {
        DmmMenuPlugin plugin = new DmmMenuPlugin("Menu");
        View widget = game.findViewById(UnityUtil.getIdentifier(game, "id", "widget"));
        plugin.hideDmmUIWidget(true);
        assertEquals(View.GONE, widget.getVisibility());
        plugin.hideDmmUIWidget(false);
        assertEquals(View.INVISIBLE, widget.getVisibility());
        plugin.showDmmUIWidget();
        assertEquals(View.VISIBLE, widget.getVisibility());

        // The current activity becomes a plain Activity with no widget. The test only checks that
        // hide and show then return without throwing.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.hideDmmUIWidget(true);
        plugin.showDmmUIWidget();
    }

    @Test
    public void nativePluginGivesTheLoginAndOpensTheStore() {
        NativePlugin plugin = new NativePlugin("Native");
        JsonObject login = json(plugin.getLoginInfoAsJson());
        assertEquals("1001", login.get("userId").getAsString());
        assertEquals("u1", login.get("exploitId").getAsString());
        // The "token-" and "st-" prefixes come from the server's user check answer, which signIn
        // took through initializeUser.
        assertTrue(login.getAsJsonObject("accessToken").get("token").getAsString().startsWith("token-"));
        assertTrue(login.getAsJsonObject("securityToken").get("token").getAsString().startsWith("st-"));
        JsonObject settings = json(plugin.getSdkSettingsAsJson());
        assertEquals("app1", settings.get("appId").getAsString());
        assertEquals("ck", settings.get("consumerKey").getAsString());
        JsonObject social = json(plugin.getSocialApiInfoAsJson());
        assertEquals("osapi.platform.example", social.get("host").getAsString());
        assertEquals("/social/rest", social.get("endpoint").getAsString());

        // The game store and terms open as URL intents. The store app is installed only after
        // them, and openMyGames and openInformation are checked only while it is installed.
        plugin.openGameStore();
        assertEquals("http://www.galratix.com/app/-/appstore/download/", Screens.awaitStart(game).getDataString());
        plugin.openTermsOfService();
        assertEquals("http://sp.portal.example/rule/", Screens.awaitStart(game).getDataString());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.galratix.app.store";
        shadowOf(game.getPackageManager()).installPackage(store);
        plugin.openMyGames();
        assertEquals("com.galratix.app.store.activity.MyAppActivity", Screens.awaitStart(game).getComponent().getClassName());
        plugin.openInformation();
        assertEquals("com.galratix.app.store.activity.AnnouncementListActivity",
                Screens.awaitStart(game).getComponent().getClassName());
        plugin.openRecommendedGame("g2");
        assertEquals("g2", Screens.awaitStart(game).getStringExtra("extrakeyAppId"));
    }

    @Test
    public void webViewResultGoesOnceToItsSubject() {
        NativePlugin plugin = new NativePlugin("Native");
        // Two web views are requested. The first intent is taken but not opened, and the second is
        // opened as DmmWebViewActivity.
        plugin.openWebView(3, null, "inquiry");
        Screens.awaitStart(game);
        plugin.openWebView(5, null, "invite");
        DmmWebViewActivity invite = Screens.open(DmmWebViewActivity.class, Screens.awaitStart(game));
        TaskEvent done = new TaskEvent(258, 258);
        done.getParameters().put("__RESULT", java.util.Arrays.asList("2", "3"));
        // The done event (258/258) with "__RESULT" yields one result for "invite", kind 1, with
        // values "2" and "3". The cancel that follows adds nothing, so only one result reaches the
        // subject.
        DmmSdk.dispatchTaskEvent(done);
        DmmSdk.dispatchTaskEvent(new TaskEvent(258, 259));

        List<String> results = received("OnWebViewResult");
        assertEquals(1, results.size());
        JsonObject result = json(results.get(0));
        assertEquals("invite", result.get("subjectId").getAsString());
        assertEquals(1, result.getAsJsonObject("webViewEvent").get("kind").getAsInt());
        assertEquals("3", result.getAsJsonObject("webViewEvent").getAsJsonArray("values").get(1).getAsString());
        invite.finish();

        // After tearDown a further event adds no result.
        plugin.tearDown();
        DmmSdk.dispatchTaskEvent(new TaskEvent(262, 259));
        assertEquals(1, received("OnWebViewResult").size());
    }

    @Test
    public void recommendedGamesOrTheError() {
        NativePlugin plugin = new NativePlugin("Native");
        plugin.getRecommendedGames("s1");
        Wait.until(() -> !received("OnGetRecommendedGamesResult").isEmpty());
        JsonObject result = json(received("OnGetRecommendedGamesResult").get(0));
        assertEquals("s1", result.get("subjectId").getAsString());
        assertEquals(3, result.getAsJsonArray("games").size());
        assertEquals("g1", result.getAsJsonArray("games").get(0).getAsJsonObject().get("appId").getAsString());

        // With the server stopped and the HTTP proxy pointed at its old port, the next request
        // cannot connect. The plugin then answers subject "s2" with isError true.
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        plugin.getRecommendedGames("s2");
        Wait.until(() -> received("OnGetRecommendedGamesResult").size() == 2);
        JsonObject error = json(received("OnGetRecommendedGamesResult").get(1));
        assertEquals("s2", error.get("subjectId").getAsString());
        assertTrue(error.get("isError").getAsBoolean());
    }
}
