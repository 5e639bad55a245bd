/*
 * Robolectric tests that run the main activity's release-mode login against a PlatformServer and
 * check where each path ends: the game screen, a maintenance or sign-in error dialog, the store
 * download page, the store update prompt, or the profile page first. start() gives every test the
 * same base: one user, a store app entry, a cleared SDK, the SDK's HTTP client routed to the
 * server, a registered event listener and store version 5 installed. Each test changes only the
 * piece it needs. Task events are kept as "classType/eventType" strings, and small helpers find
 * and confirm dialogs and look up string resources.
 */
package com.galratix.asdk.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.galratix.Wait;
import com.galratix.asdk.Screens;
import com.galratix.asdk.TestSdk;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.TaskEventListener;
import com.galratix.asdk.unity.IUnityPlayerActivity;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.dmm.lib.game.auth.DmmActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A CopyOnWriteArrayList lets the listener append while the test thread reads and streams the
     * list, without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * Each event becomes "classType/eventType". For example, class type 272 with event type 257
     * gives "272/257", the form the assertions compare against.
     */
    private final TaskEventListener listener = e -> events.add(e.getClassType() + "/" + e.getEventType());
    private PlatformServer server;

    @Before
    public void start() throws Exception {
        // The app entry's message and URL are the texts outdatedStoreAppAsksForTheUpdate expects
        // after it installs store version 4 in place of 5.
        server = new PlatformServer().consumer("ck", "cs").user("u1", "1001", false)
                .app("com.galratix.app.store", 5, 5, "ストアアプリを更新してください", "http://store.example/update");
        // The release config turns isDMMUIWidget on, which is why loginReachesTheGameScreen can
        // find a visible "widget" view on the game screen.
        TestSdk.initialize(TestSdk.config("release", "isDMMUIWidget", "true"));
        DmmSdk.clearInitialized();
        DmmSdk.setDefaultHttpClient(server.route().httpClient());
        DmmSdk.registerTaskEventListener(listener);
        // This is the account sign-in uses. failedSignInShowsTheAuthError replaces it with nulls
        // to make sign-in fail.
        DmmActivity.setAccount("u1", "sec1");
        // Version 5 is the default. Tests remove the package or install version 4 over it to reach
        // the store branches.
        storeApp(5);
    }

    @After
    public void stop() {
        // The listener is registered through a static SDK call and holds this test's list, so it
        // has to come off before the next test registers its own.
        DmmSdk.unregisterTaskEventListener(listener);
        server.stop();
    }

    private static void storeApp(int versionCode) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.galratix.app.store";
        store.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    private static AlertDialog awaitDialog() {
        // Both checks are needed because getLatestDialog is null until some dialog exists, and a
        // dialog is only worth reading once it is showing. The cast assumes the latest dialog is
        // an AlertDialog.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click queued there, such as finishing the
        // activity, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * getIdentifier returns 0 when no string of that name exists in the com.galratix.asdk package,
     * and getString(0) would then throw.
     */
    private static int string(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "string",
                "com.galratix.asdk");
    }

    @Test
    public void loginReachesTheGameScreen() {
        // setup() takes the activity through create, start and resume, and that is what starts the
        // login with no further calls.
        DmmMainActivity main = Robolectric.buildActivity(DmmMainActivity.class).setup().get();
        Intent game = Screens.awaitStart(main);
        assertEquals(UnityPlayerProxyActivity.class.getName(), game.getComponent().getClassName());
        Wait.until(main::isFinishing);
        // The first recorded event must be "272/257", and "272/258" must appear exactly twice
        // anywhere in the list.
        assertEquals("272/257", events.get(0));
        assertEquals(2, events.stream().filter("272/258"::equals).count());
        assertEquals("1001", DmmSdk.getSettings().getUserId());
        // server.received holds the request strings the server saw. After login, one of them must
        // carry user_id 1001 and app_id app1.
        Wait.until(() -> server.received.stream().anyMatch(r -> r.contains("user_id=1001&app_id=app1")));

        UnityPlayerProxyActivity screen = Screens.open(UnityPlayerProxyActivity.class, game);
        assertEquals(screen, UnityPlayer.currentActivity);
        View widget = screen.findViewById(screen.getResources().getIdentifier("widget", "id", "com.galratix.asdk"));
        assertEquals(View.VISIBLE, widget.getVisibility());
        // A one-element array lets the lambda write the rectangle back, since a captured local
        // must be effectively final.
        final Rect[] rect = new Rect[1];
        screen.addOnWidgetLayoutListener(e -> rect[0] = e.getRect());
        // The layout pass runs only when the looper is idled. Without it rect[0] stays null and
        // the next assertion throws NullPointerException.
        widget.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(widget.getRight(), rect[0].right);

        Bundle texts = new Bundle();
        texts.putString("title", "通信エラー");
        texts.putString("message", "接続を確認してください");
        // Dialog id 16897 with "title" and "message" in the Bundle has to show both texts exactly
        // as given.
        screen.showDialog(16897, texts);
        AlertDialog dialog = awaitDialog();
        assertEquals("通信エラー", shadowOf(dialog).getTitle().toString());
        assertEquals("接続を確認してください", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void maintenanceStopsTheLogin() {
        // The maintenance message is set before the activity is built, because setup() starts the
        // login at once.
        server.maintenance("ただいま点検中です");
        DmmMainActivity main = Robolectric.buildActivity(DmmMainActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();
        assertEquals("ただいま点検中です", shadowOf(dialog).getMessage().toString());
        ok(dialog);
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingStoreAppOpensTheDownloadPage() {
        // With the store package gone, the login opens the download page with ACTION_VIEW,
        // finishes and records "272/260".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.galratix.app.store");
        DmmMainActivity main = Robolectric.buildActivity(DmmMainActivity.class).setup().get();
        Intent download = Screens.awaitStart(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.galratix.com/app/-/appstore/download/", download.getDataString());
        Wait.until(main::isFinishing);
        assertTrue(events.contains("272/260"));
    }

    @Test
    public void outdatedStoreAppAsksForTheUpdate() {
        storeApp(4);
        DmmMainActivity main = Robolectric.buildActivity(DmmMainActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();
        assertEquals("ストアアプリを更新してください", shadowOf(dialog).getMessage().toString());
        ok(dialog);
        // Pressing OK starts a view of the update URL from the server's app entry, then the main
        // activity finishes.
        assertEquals("http://store.example/update", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingProfileIsCreatedFirst() {
        // Without a profile for u1, the login first starts the web page activity for result with
        // PAGE 1.
        server.withoutProfile("u1");
        DmmMainActivity main = Robolectric.buildActivity(DmmMainActivity.class).setup().get();
        ShadowActivity.IntentForResult profile = Screens.awaitStartForResult(main);
        assertEquals(DmmWebViewActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(1, profile.intent.getIntExtra("PAGE", 0));

        // The profile is created on the server before RESULT_OK is delivered, so the resumed login
        // finds it and goes on to the game screen.
        server.createProfile("u1");
        Screens.result(main, profile, Activity.RESULT_OK, null);
        assertEquals(UnityPlayerProxyActivity.class.getName(), Screens.awaitStart(main).getComponent().getClassName());
    }

    @Test
    public void failedSignInShowsTheAuthError() {
        // Null credentials make sign-in fail. The dialog then uses the SDK's own error strings,
        // and the SDK must stay uninitialized after OK.
        DmmActivity.setAccount(null, null);
        DmmMainActivity main = Robolectric.buildActivity(DmmMainActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();
        assertEquals(text(string("dialog_error_title")), shadowOf(dialog).getTitle().toString());
        assertEquals(text(string("dialog_auth_error_message")), shadowOf(dialog).getMessage().toString());
        assertTrue(events.contains("272/260"));
        ok(dialog);
        assertTrue(main.isFinishing());
        assertFalse(DmmSdk.isInitialized());
    }
}
