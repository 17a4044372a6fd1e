package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPausedLooper;

/** Runs the main looper, and what other threads post to it, until a condition holds (10 s at most). */
public final class TestLooper {
    private TestLooper() {
    }

    public static void waitFor(BooleanSupplier condition) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            main.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            main.poll(20);
        }
    }
}
