package com.galratix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: background threads and AsyncTasks finish on their own time. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        if (!loop(condition, 15000)) {
            fail("condition not reached");
        }
    }

    /** Runs the main looper for a while, for an answer that should change nothing. */
    public static void idle(long millis) {
        loop(() -> false, millis);
    }

    private static boolean loop(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }
}
