/*
 * Drives ActivityChoice under Robolectric to its tutorial's fourth page, index 3, and checks what
 * that page shows and starts. modeChoice builds the activity, moves the pager and runs the main
 * looper before either test looks up a view. The first test checks which activity each mode button
 * starts. The second denies the camera permission and checks that the permission view shows. Each
 * test tears its own controller down.
 */
package com.jalvezo.appdemo.fragments;

import android.Manifest;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.activities.ActivityChoice;
import com.jalvezo.appdemo.activities.ActivityScan;
import com.jalvezo.appdemo.activities.BeaconEmitterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mode choice on the tutorial's last page.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentModeChoiceTest {

    @Test
    public void demoOpensScanAndBeaconOpensEmitter() {
        ActivityController<ActivityChoice> choice = modeChoice();
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is not denied in this test, and here the permission view is
        // hidden.
        assertEquals(View.GONE, choice.get().findViewById(R.id.fragment_mode_choice_permission_view).getVisibility());

        choice.get().findViewById(R.id.choice_button_demo).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // intent from the second click.
        assertEquals(ActivityScan.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        choice.get().findViewById(R.id.choice_button_beacon).performClick();
        assertEquals(BeaconEmitterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Runs the rest of the lifecycle so the activity doesn't outlive the test.
        choice.pause().stop().destroy();
    }

    @Test
    public void permissionViewShowsWithoutCamera() {
        // The denial is made before modeChoice builds the screen, so the page comes up with the
        // camera already refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        ActivityController<ActivityChoice> choice = modeChoice();
        assertEquals(View.VISIBLE, choice.get().findViewById(R.id.fragment_mode_choice_permission_view).getVisibility());
        choice.pause().stop().destroy();
    }

    private static ActivityController<ActivityChoice> modeChoice() {
        ActivityController<ActivityChoice> choice = Robolectric.buildActivity(ActivityChoice.class).setup();
        ((ViewPager) choice.get().findViewById(R.id.viewpager)).setCurrentItem(3);
        // Runs the work posted by the page change so the fourth page's views exist before the
        // tests find them by id.
        ShadowLooper.idleMainLooper();
        return choice;
    }
}
