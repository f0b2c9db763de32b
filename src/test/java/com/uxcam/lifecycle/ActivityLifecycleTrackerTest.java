package com.uxcam.lifecycle;

import com.jalvezo.appdemo.activities.ActivitySplash;
import com.uxcam.SessionTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The tracker the splash registers through UXCam: activity starts reach the session tracker, and a
 * pause not followed by a resume within 2 s is reported as going to the background, once.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {

    /**
     * The tracker is a static registered only with the Application of its first call; this test's
     * Application is a new one, so the splash must make a new tracker.
     */
    @Before
    public void forgetEarlierTracker() throws Exception {
        Field instance = ActivityLifecycleTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void startsReachSessionAndBackgroundIsReportedOnce() {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        assertSame(splash.get(), SessionTracker.getStartedActivity());

        // A resume within 2 s of the pause: no background.
        splash.pause();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        splash.resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, backgroundReports());

        // Paused with no resume: reported at 2 s; a later pause of another activity, still with
        // no resume, is not reported again.
        ActivityController<ActivitySplash> other = Robolectric.buildActivity(ActivitySplash.class).setup();
        assertSame(other.get(), SessionTracker.getStartedActivity());
        splash.pause();
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertEquals(0, backgroundReports());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, backgroundReports());
        other.pause();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, backgroundReports());

        splash.stop().destroy();
        other.stop().destroy();
    }

    private static int backgroundReports() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SessionTracker")) {
            if (item.msg.equals("background")) {
                count++;
            }
        }
        return count;
    }
}
