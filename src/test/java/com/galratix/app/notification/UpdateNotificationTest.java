/*
 * Robolectric tests for DmmUpdateNotification against a PlatformServer that knows app1 with the
 * numbers 2 and 3, a message and an update URL. installedVersion sets the host's versionCode, and
 * the tests show how it is compared with those numbers. Below 2 the update is forced, at 2 it is
 * offered with a later option, and at 3 there is no update. Dialog tests wait for the latest
 * dialog to be showing; the callback tests wait for the callback to fill a one-element array.
 */
package com.galratix.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galratix.Wait;
import com.galratix.app.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationTest {

    private PlatformServer server;
    private FragmentActivity host;

    @Before
    public void start() throws Exception {
        server = new PlatformServer().route().app("app1", 2, 3, "更新してください", "http://update.example/app1");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void installedVersion(int versionCode) {
        // Changes the versionCode that Robolectric's package manager reports for the host package,
        // which is the installed version the check compares.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).versionCode =
                versionCode;
    }

    private static Dialog awaitDialog() {
        // The dialog must also be showing, so a dialog that was created but already closed does
        // not end the wait.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void belowTheMinimumTheUpdateIsForced() {
        installedVersion(1);
        DmmUpdateNotification.getInstance().checkUpdate("app1", host);
        Dialog dialog = awaitDialog();
        // A forced update hides the later button.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialogUpdateRemind).getVisibility());

        // Update now opens the URL in a new activity and finishes the host.
        dialog.findViewById(R.id.dialogUpdateNow).performClick();
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals("http://update.example/app1", browser.getDataString());
        assertTrue(host.isFinishing());
    }

    @Test
    public void laterStopsTheSameOptionalUpdate() {
        installedVersion(2);
        DmmUpdateNotification.getInstance().checkUpdate("app1", host);
        Dialog dialog = awaitDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialogUpdateRemind).getVisibility());
        // Later closes the dialog and stores the offered version, 3, under UpdatePrefKeyVersion.
        dialog.findViewById(R.id.dialogUpdateRemind).performClick();
        Wait.until(() -> !dialog.isShowing());
        assertEquals(3, host.getSharedPreferences("UpdatePrefName", 0).getInt("UpdatePrefKeyVersion", 0));

        // Clearing the recorded dialogs means a null below can only mean that no new dialog was
        // shown.
        ShadowDialog.reset();
        DmmUpdateNotification.getInstance().checkUpdate("app1", host);
        // The second check still reaches the server; the idle gives any dialog time to appear.
        Wait.until(() -> server.received.size() == 2);
        Wait.idle(500);
        // The version the user put off is not offered again.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginCheckOpensTheUrl() {
        installedVersion(1);
        // The login variant shows an AlertDialog instead; its positive button opens the update
        // URL.
        DmmUpdateNotification.getInstance().checkUpdateFromLogin("app1", host);
        AlertDialog dialog = (AlertDialog) awaitDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals("http://update.example/app1", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void interfaceCheckReportsUpdateOrNone() {
        // The one-element array lets the anonymous callback store a result that the test can poll.
        final String[] result = new String[1];
        DmmUpdateInterface callback = new DmmUpdateInterface() {
            @Override
            public void isUpdate(String message, String url) {
                result[0] = message + " " + url;
            }

            @Override
            public void noUpdate() {
                result[0] = "none";
            }
        };
        installedVersion(2);
        // Installed 2 is below 3, so isUpdate gets the message and the URL, joined here with a
        // space.
        DmmUpdateNotification.getInstance().checkUpdate(host, "app1", callback);
        Wait.until(() -> result[0] != null);
        assertEquals("更新してください http://update.example/app1", result[0]);

        result[0] = null;
        installedVersion(3);
        // Installed 3 matches, so the callback gets noUpdate.
        DmmUpdateNotification.getInstance().checkUpdate(host, "app1", callback);
        Wait.until(() -> result[0] != null);
        assertEquals("none", result[0]);

        // An API error (an unknown app), then no server at all: the caller still gets an answer.
        result[0] = null;
        // app2 is unknown to the server and gets an API error; the test only requires that the
        // callback is called.
        DmmUpdateNotification.getInstance().checkUpdate(host, "app2", callback);
        Wait.until(() -> result[0] != null);
        result[0] = null;
        // With the server stopped the request fails, and the callback still gets noUpdate.
        server.stop();
        DmmUpdateNotification.getInstance().checkUpdate(host, "app1", callback);
        Wait.until(() -> result[0] != null);
        assertEquals("none", result[0]);
    }
}
