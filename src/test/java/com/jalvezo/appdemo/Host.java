package com.jalvezo.appdemo;

import android.content.Context;
import android.os.Looper;

import it.near.sdk.Operation.JalveZoUserProfile;
import it.near.sdk.Operation.ProfileCreationListener;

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

    /**
     * Creates a new profile on the back end through the SDK, as the app does, and returns its id.
     */
    public static String newProfile(Context context) throws Exception {
        final String[] profileId = new String[1];
        JalveZoUserProfile.createNewProfile(context, new ProfileCreationListener() {
            @Override
            public void onProfileCreated(boolean isNew, String id) {
                profileId[0] = id;
            }

            @Override
            public void onProfileCreationError(String error) {
                throw new AssertionError(error);
            }
        });
        waitFor("new profile", () -> profileId[0] != null);
        return profileId[0];
    }
}
