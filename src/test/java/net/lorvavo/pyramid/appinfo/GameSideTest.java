package net.lorvavo.pyramid.appinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameSideTest {

    @After
    public void clear() {
        UnityPlayer.currentActivity = null;
        UnityPlayer.MESSAGES.clear();
    }

    @Test
    public void alertShowsAndAnswersUnity() {
        assertFalse(Alert.show("t", "m", "OK"));

        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Alert.show("題", "本文", "閉じる"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("題", shadowOf(dialog).getTitle().toString());
        assertEquals("本文", shadowOf(dialog).getMessage().toString());
        assertEquals("閉じる", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] { "AppCoreInfoAlert", "resv", "" }, UnityPlayer.MESSAGES.get(0));
    }

    @Test
    public void rootCheck() {
        assertTrue(Crackify.isJailbroken());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        assertFalse(Crackify.isJailbroken());

        PackageInfo su = new PackageInfo();
        su.packageName = "eu.chainfire.supersu";
        shadowOf(activity.getPackageManager()).installPackage(su);
        assertTrue(Crackify.isJailbroken());
    }
}
