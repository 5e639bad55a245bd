/*
 * Robolectric tests for the passcode setting screen, the unlock screen and PasscodeLockUtil, which
 * all use the same state: the hash kept in the UserData file and the lock flag kept by
 * PassCodeLibrary. Tests press digit buttons with enter, read the on-screen message with message,
 * and start screens with the settingPassCodeIsSettingFlag extra. Setting a code takes it twice and
 * saves its hash. Removal asks for the stored code, and unlock compares against the hash and
 * finishes with RESULT_OK on a match.
 */
package com.galratix.app.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galratix.Wait;
import com.galratix.app.common.FileUtil;
import com.galratix.app.common.R;
import com.galratix.app.passcode.activity.PassCodeActivity;
import com.galratix.app.passcode.activity.PassCodeSettingActivity;
import com.galratix.app.util.DataUtil;
import com.galratix.app.util.PasscodeLockUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassCodeTest {

    /**
     * Indexed by digit value, so DIGITS[7] is the button for 7.
     */
    private static final int[] DIGITS = { R.id.passcodeViewBtn0, R.id.passcodeViewBtn1, R.id.passcodeViewBtn2,
            R.id.passcodeViewBtn3, R.id.passcodeViewBtn4, R.id.passcodeViewBtn5, R.id.passcodeViewBtn6,
            R.id.passcodeViewBtn7, R.id.passcodeViewBtn8, R.id.passcodeViewBtn9 };

    private final Context context = RuntimeEnvironment.getApplication();
    private final PassCodeLibrary lib = new PassCodeLibrary(context);

    private static void enter(Activity activity, String code) {
        for (char c : code.toCharArray()) {
            // c - '0' turns a digit character into its index, e.g. '3' gives 3; a non-digit would
            // fall outside the array.
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.passcodeViewMessage)).getText().toString();
    }

    /**
     * For the setting screen, true means set a new code and false means remove the stored one.
     */
    private static <T extends Activity> T start(Class<T> type, boolean isSetting) {
        Intent intent = new Intent().putExtra("settingPassCodeIsSettingFlag", isSetting);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void settingTwiceSavesTheHashAndLocks() {
        PassCodeSettingActivity activity = start(PassCodeSettingActivity.class, true);
        enter(activity, "1234");
        // Runs 600 ms of delayed main-looper work between the first entry and the confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        enter(activity, "1234");
        Wait.until(activity::isFinishing);

        // The file holds DataUtil's hash of the code, not the digits.
        assertEquals(DataUtil.getHash("1234"), FileUtil.readFileFromPhone(context, "UserData"));
        // Saving turns the lock flag to 1 and leaves isAppReleaseLock false.
        assertEquals(1, lib.getUsePassLock());
        assertFalse(lib.isAppReleaseLock());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("設定を保存しました。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDifferentConfirmationIsRefused() {
        PassCodeSettingActivity activity = start(PassCodeSettingActivity.class, true);
        enter(activity, "1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        enter(activity, "4321");

        // A different second entry shows the error, keeps the screen open and stores no file.
        assertEquals("パスコードが違います。", message(activity));
        assertFalse(activity.isFinishing());
        assertNull(FileUtil.readFileFromPhone(context, "UserData"));
    }

    @Test
    public void removingTakesTheStoredCodeOnly() {
        // Starts with a stored code and the lock on, as after a setting.
        FileUtil.createFileToPhone(context, "UserData", DataUtil.getHash("1234"));
        lib.setUsePassLock(1);
        PassCodeSettingActivity activity = start(PassCodeSettingActivity.class, false);
        // A wrong code changes nothing and only shows the error.
        enter(activity, "9999");
        assertEquals("パスコードが違います。", message(activity));

        // The right code deletes the file, sets the flag to 0 and finishes with RESULT_OK.
        enter(activity, "1234");
        Wait.until(activity::isFinishing);
        assertNull(FileUtil.readFileFromPhone(context, "UserData"));
        assertEquals(0, lib.getUsePassLock());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelAndBackEndTheSettingScreen() {
        PassCodeSettingActivity setting = start(PassCodeSettingActivity.class, true);
        // Cancelling a new setting finishes with RESULT_CANCELED and leaves the flag at 0.
        setting.findViewById(R.id.passcodeViewBtnCancel).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
        assertEquals(0, lib.getUsePassLock());

        PassCodeSettingActivity removal = start(PassCodeSettingActivity.class, false);
        // Back on the removal screen also cancels.
        removal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(removal.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(removal).getResultCode());
        // After that back press the flag reads 1, though it was 0 before this screen opened.
        assertEquals(1, lib.getUsePassLock());
    }

    @Test
    public void unlockScreenChecksTheStoredCode() {
        FileUtil.createFileToPhone(context, "UserData", DataUtil.getHash("2468"));
        PassCodeActivity activity = start(PassCodeActivity.class, true);
        // A condition that is always true still idles the main looper once, before the digits are
        // pressed.
        Wait.until(() -> true);

        enter(activity, "1357");
        assertEquals("パスコードが違います。", message(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passcodeViewMessage).getVisibility());

        // A matching code finishes at once with RESULT_OK; no wait is needed.
        enter(activity, "2468");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void unlockScreenWithoutStoredCodeTurnsTheLockOff() {
        // With the lock on but no stored hash, the unlock screen turns the flag off and finishes
        // on its own.
        lib.setUsePassLock(1);
        PassCodeActivity activity = start(PassCodeActivity.class, true);
        Wait.until(activity::isFinishing);
        assertEquals(0, lib.getUsePassLock());
    }

    @Test
    public void unlockScreenCancelShowsTheToast() {
        FileUtil.createFileToPhone(context, "UserData", DataUtil.getHash("2468"));
        // Cancel shows the passcodeCancelMsg extra as a toast and leaves the unlock screen open.
        Intent intent = new Intent().putExtra("passcodeCancelMsg", "中止");
        PassCodeActivity activity = Robolectric.buildActivity(PassCodeActivity.class, intent).setup().get();
        activity.findViewById(R.id.passcodeViewBtnCancel).performClick();
        assertEquals("中止", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lockUtilStartsTheUnlockScreenOnlyWhileLocked() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        lib.setUsePassLock(1);
        PasscodeLockUtil.initAppPasscodeLock(host);
        PasscodeLockUtil.passcodeLockStart(host, "msg", 7);
        Intent started = shadowOf(host).getNextStartedActivity();
        // While locked, passcodeLockStart opens PassCodeActivity and passes the message as
        // passcodeCancelMsg.
        assertEquals(PassCodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("msg", started.getStringExtra("passcodeCancelMsg"));

        // RESULT_OK for request code 7 counts as unlocked, so the next passcodeLockStart opens
        // nothing.
        PasscodeLockUtil.passcodeActivityResult(host, 7, Activity.RESULT_OK);
        PasscodeLockUtil.passcodeLockStart(host, "msg", 7);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
