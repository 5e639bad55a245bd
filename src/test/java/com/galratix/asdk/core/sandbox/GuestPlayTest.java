/*
 * Tests for guest play in guest_sandbox and guest_release modes. The server knows users u1 and g1
 * through the accounts taro@example and guest@example, and the store app at version 5 is
 * installed. main() loads a config for the given mode, clears the SDK and builds the main
 * activity. Each test then passes results back along the chain of activities with Screens.result,
 * reusing SandboxLoginTest's helpers for the sandbox login screens. The guest_release tests answer
 * the store app's GuestAuthActivity and GuestPlayActivity requests with result intents built here.
 */
package com.galratix.asdk.core.sandbox;

import static com.galratix.asdk.core.sandbox.SandboxLoginTest.id;
import static com.galratix.asdk.core.sandbox.SandboxLoginTest.login;
import static com.galratix.asdk.core.sandbox.SandboxLoginTest.sandboxLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galratix.Wait;
import com.galratix.asdk.Screens;
import com.galratix.asdk.TestSdk;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.ui.DmmGuestLoginActivity;
import com.galratix.asdk.api.ui.DmmMainActivity;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;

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
public class GuestPlayTest {

    private PlatformServer server;

    @Before
    public void start() throws Exception {
        server = new PlatformServer().consumer("ck", "cs").user("u1", "1001", false).user("g1", "2001", false)
                .account("taro@example", "pass", "u1", "sec1", "0").account("guest@example", "gpass", "g1", "gsec", "1")
                .app("com.galratix.app.store", 5, 5, "", "");
        // Only the HTTP client is set here. Config and initialization are left to main(), because
        // each test picks its own mode.
        DmmSdk.setDefaultHttpClient(server.route().httpClient());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.galratix.app.store";
        store.versionCode = 5;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static int drawable(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    /**
     * extra holds key/value pairs for TestSdk.config, such as "guestColor", "blue". The config is
     * loaded before clearInitialized and before setup() starts the login.
     */
    private static DmmMainActivity main(String mode, String... extra) {
        TestSdk.initialize(TestSdk.config(mode, extra));
        DmmSdk.clearInitialized();
        return Robolectric.buildActivity(DmmMainActivity.class).setup().get();
    }

    @Test
    public void guestSandboxPlaysAsGuest() {
        // Blue with landscape must select the guest_bg_land background and the btn_member_play_bl
        // button, and request landscape orientation.
        DmmMainActivity main = main("guest_sandbox", "guestColor", "blue", "guestOrientation", "landscape");
        ShadowActivity.IntentForResult choice = Screens.awaitStartForResult(main);
        DmmGuestLoginActivity guestLogin = Screens.open(DmmGuestLoginActivity.class, choice.intent);
        ImageView background = guestLogin.findViewById(id(guestLogin, "guestLoginImage"));
        assertEquals(drawable(guestLogin, "guest_bg_land"), shadowOf(background.getDrawable()).getCreatedFromResId());
        ImageButton member = guestLogin.findViewById(id(guestLogin, "loginButton"));
        assertEquals(drawable(guestLogin, "btn_member_play_bl"), shadowOf(member.getDrawable()).getCreatedFromResId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, guestLogin.getRequestedOrientation());

        guestLogin.findViewById(id(guestLogin, "guestLoginButton")).performClick();
        // The guest account signs in through the sandbox screens. The guest login screen then
        // finishes with extrakeyGuestMode true, and the main activity goes on with g1's user id
        // 2001.
        sandboxLogin(guestLogin, screen -> login(screen, "guest@example", "gpass", false));
        assertTrue(guestLogin.isFinishing());
        assertTrue(shadowOf(guestLogin).getResultIntent().getBooleanExtra("extrakeyGuestMode", false));
        Screens.result(main, choice, guestLogin);
        assertEquals(UnityPlayerProxyActivity.class.getName(), Screens.awaitStart(main).getComponent().getClassName());
        assertEquals("2001", DmmSdk.getSettings().getUserId());
    }

    @Test
    public void gradeMismatchKeepsTheLoginScreen() {
        TestSdk.initialize(TestSdk.config("guest_sandbox"));
        DmmGuestLoginActivity guestLogin = Robolectric.buildActivity(DmmGuestLoginActivity.class).setup().get();
        guestLogin.findViewById(id(guestLogin, "guestLoginButton")).performClick();
        // A member account used in guest mode brings up the grade-check error and leaves the login
        // screen open, so sandboxLogin passes no results back.
        Activity loginScreen = sandboxLogin(guestLogin, screen -> login(screen, "taro@example", "pass", false));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(loginScreen.getString(loginScreen.getResources().getIdentifier(
                "sandbox_error_grade_check_member", "string", loginScreen.getPackageName())),
                shadowOf(dialog).getMessage());
        assertFalse(loginScreen.isFinishing());
    }

    @Test
    public void guestReleasePlaysThroughTheStoreApp() {
        DmmMainActivity main = main("guest_release");
        ShadowActivity.IntentForResult check = Screens.awaitStartForResult(main);
        // In guest_release the first request goes to the store's GuestAuthActivity. Answering
        // extrakeyGuestAuth false leads to the guest login choice.
        assertEquals("com.galratix.app.store.activity.GuestAuthActivity", check.intent.getComponent().getClassName());
        Screens.result(main, check, Activity.RESULT_OK, new Intent().putExtra("extrakeyGuestAuth", false));

        ShadowActivity.IntentForResult choice = Screens.awaitStartForResult(main);
        DmmGuestLoginActivity guestLogin = Screens.open(DmmGuestLoginActivity.class, choice.intent);
        guestLogin.findViewById(id(guestLogin, "guestLoginButton")).performClick();
        ShadowActivity.IntentForResult play = Screens.awaitStartForResult(guestLogin);
        // The guest play request uses request code 90000. Result code 769 with g1's id and tokens
        // must end in a logtype=guest request for g1.
        assertEquals(90000, play.requestCode);
        Screens.result(guestLogin, play, Activity.RESULT_OK, new Intent().putExtra("extrakeyResultCode", 769)
                .putExtra("extrakeyGuestId", "g1").putExtra("extrakeyGuestOauthToken", "gt")
                .putExtra("extrakeyGuestOauthTokenSecret", "gts").putExtra("extrakeyGuestSt", "gst"));
        Screens.result(main, choice, guestLogin);
        assertEquals(UnityPlayerProxyActivity.class.getName(), Screens.awaitStart(main).getComponent().getClassName());
        Wait.until(() -> server.received.stream().anyMatch(r -> r.endsWith("user_id=g1&app_id=app1&device=android_app&logtype=guest")));
    }

    @Test
    public void storeAppClosedWithoutAnAnswer() {
        DmmMainActivity main = main("guest_release");
        // A cancelled auth check with no data shows dialog_auth_error_message, and confirming it
        // finishes the main activity.
        Screens.result(main, Screens.awaitStartForResult(main), Activity.RESULT_CANCELED, null);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(main.getResources().getIdentifier("dialog_auth_error_message", "string",
                main.getPackageName())), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void upgradeDialogSignsInAsMember() {
        // commit() writes IsFirstStartKey false before the activity reads it. After an empty
        // RESULT_OK from the auth check, the main activity then starts GuestPlayActivity rather
        // than the guest login choice.
        RuntimeEnvironment.getApplication().getSharedPreferences("guest_pref", 0).edit()
                .putBoolean("IsFirstStartKey", false).commit();
        DmmActivity.setAccount("u1", "sec1");
        DmmMainActivity main = main("guest_release");
        Screens.result(main, Screens.awaitStartForResult(main), Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult play = Screens.awaitStartForResult(main);
        assertEquals("com.galratix.app.store.activity.GuestPlayActivity", play.intent.getComponent().getClassName());

        // Result code 770 shows a dialog. Confirming it signs in with the account u1, starts the
        // game and stores IsMemberLoginKey true.
        Screens.result(main, play, Activity.RESULT_OK, new Intent().putExtra("extrakeyResultCode", 770));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnityPlayerProxyActivity.class.getName(), Screens.awaitStart(main).getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("guest_pref", 0)
                .getBoolean("IsMemberLoginKey", false));

        // A second run on the same preferences goes back to the guest login choice after the auth
        // check.
        DmmMainActivity again = main("guest_release");
        Screens.result(again, Screens.awaitStartForResult(again), Activity.RESULT_OK, new Intent());
        assertEquals(DmmGuestLoginActivity.class.getName(),
                Screens.awaitStartForResult(again).intent.getComponent().getClassName());
    }
}
