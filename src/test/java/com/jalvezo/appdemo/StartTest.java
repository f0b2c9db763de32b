package com.jalvezo.appdemo;

import android.content.Context;

import com.jalvezo.appdemo.activities.ActivityChoice;
import com.jalvezo.appdemo.activities.ActivityNotifications;
import com.jalvezo.appdemo.activities.ActivitySplash;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App.onCreate creates the SDK manager only with coarse location; the splash opens the next
 * screen after 5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * App's manager is static and outlives the Application that made it: each test here starts
     * without one (the class hook runs before the first test's App.onCreate).
     */
    @BeforeClass
    public static void clearManager() throws Exception {
        Field manager = App.class.getDeclaredField("jalveZoManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        clearManager();
    }

    @Test
    public void startOpensChoiceAfterFiveSeconds() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull(app.getJalveZoManager());

        assertEquals(ActivityChoice.class.getName(), screenAfterSplash());
    }

    @Test
    public void splashOpensNotificationsWhenLoggedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(ActivityChoice.LOGGED_IN, true).commit();

        assertEquals(ActivityNotifications.class.getName(), screenAfterSplash());
    }

    @Test
    @Config(application = App.class)
    public void withoutLocationNoManagerToastAndLoggedInNotificationsOpen() {
        App app = (App) RuntimeEnvironment.getApplication();

        assertNull(app.getJalveZoManager());
        assertEquals("Permission Not Granted!", ShadowToast.getTextOfLatestToast());

        app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(ActivityChoice.LOGGED_IN, true).commit();
        assertEquals(ActivityNotifications.class.getName(), screenAfterSplash());
        ActivityController<ActivityNotifications> notifications = Robolectric.buildActivity(ActivityNotifications.class).setup();
        assertNotNull(notifications.get().findViewById(R.id.tabs));
        notifications.pause().stop().destroy();
    }

    /**
     * Runs the splash: nothing opens before 5 s; returns the screen opened then, the splash done,
     * so that back from that screen leaves the app.
     */
    private static String screenAfterSplash() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Without visible(): drawing the window moves the fake clock on.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).create().start().resume().get();
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertNull(app.getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return app.getNextStartedActivity().getComponent().getClassName();
    }
}
