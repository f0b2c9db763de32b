/*
 * Starts the notifications screen with the profile prompt marked as seen, then taps its sync area
 * twice. The first tap expects the success toast. The second comes after the SDK's app token is
 * swapped for one the back end refuses, and expects the failure toast. Host.waitFor is used
 * because each toast appears only after the sync's reply.
 */
package com.jalvezo.appdemo.fragments;

import android.app.Application;
import android.content.Context;

import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.Host;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.activities.ActivityNotifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import it.near.sdk.GlobalState;

/**
 * The sync button of the empty notifications screen refreshes the SDK's recipes and tells the
 * outcome in a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentNoNotificationsTest {

    @Test
    public void syncToastsSuccessThenRefusal() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The profile prompt was skipped before.
        app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("profile_visited", true).commit();
        // setup() runs the activity through create, start and resume, so the sync view is on
        // screen.
        ActivityController<ActivityNotifications> controller = Robolectric.buildActivity(ActivityNotifications.class).setup();

        controller.get().findViewById(R.id.sync_layout).performClick();
        // Compares with the latest toast's text, which stays null until some toast has shown.
        Host.waitFor("success toast", () -> app.getString(R.string.sync_success_toast).equals(ShadowToast.getTextOfLatestToast()));

        // Sync requests made after this carry the revoked token, so the back end refuses the next
        // one.
        GlobalState.getInstance(app).setAppToken("revoked-token");
        controller.get().findViewById(R.id.sync_layout).performClick();
        // Only the latest toast is checked, so this passes once the failure text replaces the
        // success text.
        Host.waitFor("failure toast", () -> app.getString(R.string.sync_failed_toast).equals(ShadowToast.getTextOfLatestToast()));
        controller.pause().stop().destroy();
    }
}
