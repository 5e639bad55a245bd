package com.galratix.asdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galratix.Wait;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Plays Android's part for the screens the SDK starts: it opens them and hands their results back. */
public final class Screens {

    private Screens() {
    }

    /**
     * Waits until the activity starts another one (for result or not), and returns that request. Robolectric keeps
     * each start in two queues, so both are taken.
     */
    public static ShadowActivity.IntentForResult awaitStartForResult(Activity from) {
        Wait.until(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Waits until the activity starts another one, and returns its intent. */
    public static Intent awaitStart(Activity from) {
        return awaitStartForResult(from).intent;
    }

    /** Opens the screen the intent names. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it for result. */
    public static void result(Activity from, ShadowActivity.IntentForResult request, Activity finished) {
        result(from, request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Hands a result back, as the store app or a screen would give it. */
    public static void result(Activity from, ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        shadowOf(from).receiveResult(request.intent, resultCode, data);
    }
}
