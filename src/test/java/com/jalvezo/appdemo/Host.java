package com.jalvezo.appdemo;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does while the app waits on the network: replies arrive on Ion's threads and are
 * posted to the main looper, which Robolectric runs only when asked.
 */
public final class Host {

    private Host() {
    }

    /**
     * Runs the main looper until the condition holds; fails after about ten seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /**
     * Runs the main looper for a while, so that replies already on their way are handled.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
