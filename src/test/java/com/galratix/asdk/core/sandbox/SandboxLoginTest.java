/*
 * Tests for sandbox-mode login, where the main activity starts the authentication activity for
 * result, and that activity starts the login activity for result. Robolectric does not return
 * these results by itself, so the tests pass them back with Screens.result, inner screen first.
 * The server has one account, taro@example with password pass, mapped to u1 and secure id sec1.
 * The static helpers id, text, login and sandboxLogin are also used by GuestPlayTest.
 */
package com.galratix.asdk.core.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galratix.Wait;
import com.galratix.asdk.Screens;
import com.galratix.asdk.TestSdk;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.ui.DmmMainActivity;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.unity.UnityPlayerProxyActivity;

import java.util.function.Consumer;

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
public class SandboxLoginTest {

    private PlatformServer server;

    @Before
    public void start() throws Exception {
        server = new PlatformServer().consumer("ck", "cs").user("u1", "1001", false)
                .account("taro@example", "pass", "u1", "sec1", "0");
        TestSdk.initialize(TestSdk.config("sandbox"));
        DmmSdk.clearInitialized();
        DmmSdk.setDefaultHttpClient(server.route().httpClient());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * getIdentifier returns 0 for an unknown name, and findViewById(0) then finds no view, so
     * text() would throw NullPointerException.
     */
    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static String text(Activity activity, String name) {
        return ((TextView) activity.findViewById(id(activity, name))).getText().toString();
    }

    /** Types into the login screen and presses the login button. */
    static void login(Activity screen, String loginId, String password, boolean saveId) {
        ((EditText) screen.findViewById(id(screen, "loginId"))).setText(loginId);
        ((EditText) screen.findViewById(id(screen, "loginPassword"))).setText(password);
        ((CheckBox) screen.findViewById(id(screen, "loginChkSaveId"))).setChecked(saveId);
        screen.findViewById(id(screen, "loginButton")).performClick();
    }

    /**
     * Runs the sandbox login that the activity starts: the action on the login screen, then, once that screen
     * ends, its result handed back through the authentication screen.
     */
    static Activity sandboxLogin(Activity from, Consumer<Activity> action) {
        // There are two nested for-result requests: from the caller to the authentication screen,
        // then from that screen to the login screen. Each screen is built from the intent that was
        // captured.
        ShadowActivity.IntentForResult auth = Screens.awaitStartForResult(from);
        Activity authScreen = Screens.open(DmmSandboxAuthenticationActivity.class, auth.intent);
        ShadowActivity.IntentForResult login = Screens.awaitStartForResult(authScreen);
        Activity loginScreen = Screens.open(DmmSandboxLoginActivity.class, login.intent);
        action.accept(loginScreen);
        // The wait ends when the login screen finishes or when a dialog other than a
        // ProgressDialog appears. A ProgressDialog does not count, so an error dialog has to show.
        Wait.until(() -> loginScreen.isFinishing() || (ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
        // Results go back inner first, login to authentication and then authentication to the
        // caller, and only on finishing. Otherwise the caller inspects the open screen.
        if (loginScreen.isFinishing()) {
            Screens.result(authScreen, login, loginScreen);
            Screens.result(from, auth, authScreen);
        }
        return loginScreen;
    }

    /**
     * Builds the login screen directly from its intent extras, skipping the main and
     * authentication activities.
     */
    static DmmSandboxLoginActivity loginScreen(boolean guest) {
        Intent intent = new Intent().putExtra("loginActivityRefererUserOnResult", true)
                .putExtra("extrakeyGuestMode", guest);
        return Robolectric.buildActivity(DmmSandboxLoginActivity.class, intent).setup().get();
    }

    @Test
    public void storedUserGoesStraightToTheGame() {
        // With u1 stored, the authentication screen finishes at once without a login screen, and
        // the game starts with user id 1001.
        new SandboxUserInfo(RuntimeEnvironment.getApplication()).setUniqueId("u1");
        DmmMainActivity main = Robolectric.buildActivity(DmmMainActivity.class).setup().get();
        ShadowActivity.IntentForResult auth = Screens.awaitStartForResult(main);
        Activity authScreen = Screens.open(DmmSandboxAuthenticationActivity.class, auth.intent);
        assertTrue(authScreen.isFinishing());
        Screens.result(main, auth, authScreen);
        assertEquals(UnityPlayerProxyActivity.class.getName(), Screens.awaitStart(main).getComponent().getClassName());
        assertEquals("1001", DmmSdk.getSettings().getUserId());
    }

    @Test
    public void loginScreenSignsInAndKeepsTheId() {
        DmmMainActivity main = Robolectric.buildActivity(DmmMainActivity.class).setup().get();
        Activity loginScreen = sandboxLogin(main, screen -> login(screen, "taro@example", "pass", true));
        assertEquals(Activity.RESULT_OK, shadowOf(loginScreen).getResultCode());
        // With the id check on, sec1 is saved and a new login screen is prefilled with
        // taro@example. Signing in with it off leaves the next screen's field empty.
        assertEquals("sec1", new SandboxUserInfo(loginScreen).getSecureId());
        assertEquals(UnityPlayerProxyActivity.class.getName(), Screens.awaitStart(main).getComponent().getClassName());

        DmmSandboxLoginActivity again = loginScreen(false);
        assertEquals("taro@example", text(again, "loginId"));
        login(again, "taro@example", "pass", false);
        Wait.until(again::isFinishing);
        assertEquals("", text(loginScreen(false), "loginId"));
    }

    @Test
    public void emptyFieldsAndWrongPassword() {
        DmmSandboxLoginActivity screen = loginScreen(false);
        // An empty password shows sandbox_login_empty with no wait, so that check needs no server.
        login(screen, "taro@example", "", false);
        assertEquals(screen.getString(screen.getResources().getIdentifier("sandbox_login_empty", "string",
                screen.getPackageName())), text(screen, "loginAnnounce"));

        // A wrong password shows the server's message, the screen stays open, and the result is
        // RESULT_CANCELED.
        login(screen, "taro@example", "wrong", false);
        Wait.until(() -> text(screen, "loginAnnounce").equals("ログインIDまたはパスワードが正しくありません。"));
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // Once password help is set on the server, the same wrong login finishes the screen and
        // opens that URL.
        server.passwordHelp("http://sp.portal.example/password/");
        login(screen, "taro@example", "wrong", false);
        Wait.until(screen::isFinishing);
        assertEquals("http://sp.portal.example/password/", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void closeEndsQuietlyAndOtherFailuresShowTheError() {
        DmmMainActivity main = Robolectric.buildActivity(DmmMainActivity.class).setup().get();
        // Closing ends the main activity quietly. Wait.idle(200) gives a late dialog time to
        // appear before null is asserted.
        sandboxLogin(main, screen -> screen.findViewById(id(screen, "closebutton")).performClick());
        assertTrue(main.isFinishing());
        Wait.idle(200);
        assertNull(ShadowDialog.getLatestDialog());

        DmmMainActivity other = Robolectric.buildActivity(DmmMainActivity.class).setup().get();
        ShadowActivity.IntentForResult request = Screens.awaitStartForResult(other);
        // A cancel result carrying loginErrorMessageFromPortalApp must show the SDK's
        // dialog_auth_error_message string.
        Screens.result(other, request, Activity.RESULT_CANCELED,
                new Intent().putExtra("loginErrorMessageFromPortalApp", "broken"));
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(other.getString(other.getResources().getIdentifier("dialog_auth_error_message", "string",
                other.getPackageName())), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }
}
