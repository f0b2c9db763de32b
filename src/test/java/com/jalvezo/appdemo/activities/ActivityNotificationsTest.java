/*
 * Tests the notifications home screen, ActivityNotifications. It checks which fragment fills the
 * content frame, the tab badges as new records are stored, persistence across restarts, the
 * profile menu action and logout. Each test prepares a profile and stored records, then launches
 * the screen with start(). After storing a record, a test idles the main looper so the screen's
 * reaction is visible before assertions. Controllers are kept in a list so @After can destroy
 * whatever is still open; a test that restarts the screen removes the old controller first so it
 * is destroyed only once.
 */
package com.jalvezo.appdemo.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.Host;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.Received;
import com.jalvezo.appdemo.db.dao.NotificationsDao;
import com.jalvezo.appdemo.db.models.ProfileModel;
import com.jalvezo.appdemo.fragments.FragmentNoNotifications;
import com.jalvezo.appdemo.fragments.FragmentNotifications;
import com.jalvezo.appdemo.fragments.FragmentProfile;

import io.realm.Realm;

import it.near.sdk.Operation.JalveZoUserProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications home: the empty layouts, the three tabs with their badges, the profile
 * action and the logout.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityNotificationsTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final List<ActivityController<ActivityNotifications>> controllers = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<ActivityNotifications> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The screen is launched with no intent extras. The idle lets posted fragment and badge work
     * finish.
     */
    private ActivityNotifications start() {
        ActivityController<ActivityNotifications> controller = Robolectric.buildActivity(ActivityNotifications.class).setup();
        controllers.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Uses the framework FragmentManager, matching the android.app.Fragment import.
     */
    private static Fragment shown(ActivityNotifications activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Tab indices follow the test comments: 0 is notifications, 1 is coupons, 2 is the beacon
     * info. A hidden badge is INVISIBLE rather than GONE.
     */
    private static View badge(ActivityNotifications activity, int tab) {
        return ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).getCustomView().findViewById(R.id.badge);
    }

    /**
     * Returns the started activity's class name, or null when nothing was started, so results
     * compare as strings.
     */
    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent != null ? intent.getComponent().getClassName() : null;
    }

    @Test
    public void tabsShowTheStoredItemsWithBadgesForNewOnesKeptAcrossRestarts() throws Exception {
        // A profile plus one stored content item is the state in which the tabs appear.
        Host.newProfile(app);
        Received.store(app, "content-notification/contents/c-story", "r-story");
        ActivityNotifications activity = start();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(shown(activity) instanceof FragmentNotifications);

        // a coupon arrives while the notifications tab is selected: the coupons tab gets a badge
        Received.store(app, "coupon-blaster/coupons/cp-coffee", "r-loyalty");
        // Lets any main-thread work queued by the store run before the badges are read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, badge(activity, 1).getVisibility());
        // The selected tab gets no badge for the new item.
        assertEquals(View.INVISIBLE, badge(activity, 0).getVisibility());

        // the badge is still there after a restart, and goes when its tab is selected
        controllers.remove(0).pause().stop().destroy();
        // The old controller was removed from the list before being destroyed, so @After won't
        // destroy it a second time. The badge must therefore come from stored state, not from the
        // old screen.
        activity = start();
        assertEquals(View.VISIBLE, badge(activity, 1).getVisibility());
        tabs = (TabLayout) activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        // Selecting the tab clears its badge; the content frame keeps the notifications fragment
        // for this tab too.
        assertEquals(View.INVISIBLE, badge(activity, 1).getVisibility());
        assertTrue(shown(activity) instanceof FragmentNotifications);

        // a poll arriving now badges the notifications tab
        Received.store(app, "poll-notification/polls/p-music", "r-survey");
        ShadowLooper.idleMainLooper();
        // With tab 1 selected, a poll badges tab 0 and leaves tab 1 clear.
        assertEquals(View.VISIBLE, badge(activity, 0).getVisibility());
        assertEquals(View.INVISIBLE, badge(activity, 1).getVisibility());
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        // The class is matched by simple name because it is not imported here.
        assertEquals("FragmentBeaconEmitterInfo", shown(activity).getClass().getSimpleName());
    }

    @Test
    public void emptyStoreShowsTheProfilePromptUntilSkippedThenNoNotifications() throws Exception {
        // No profile and nothing stored: the tabs are GONE and the profile prompt fills the frame.
        ActivityNotifications activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        assertTrue(shown(activity) instanceof FragmentProfile);

        activity.findViewById(R.id.create_profile_layout).performClick();
        assertEquals(ActivityProfile.class.getName(), nextStarted());

        activity.findViewById(R.id.skip_profile_layout).performClick();
        ShadowLooper.idleMainLooper();
        // Skipping replaces the prompt in place once posted work runs.
        assertTrue(shown(activity) instanceof FragmentNoNotifications);
        controllers.remove(0).pause().stop().destroy();
        // The restarted screen also opens on the no-notifications fragment, so skipping was
        // stored. This start() puts its controller at index 0, which the next lines read back.
        assertTrue(shown(start()) instanceof FragmentNoNotifications);

        // the first item stored switches to the tabs
        Host.newProfile(app);
        activity = controllers.get(0).get();
        // The first stored item switches the live screen to the tabs without a restart.
        Received.store(app, "content-notification/contents/c-welcome", "r-welcome");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());
        assertTrue(shown(activity) instanceof FragmentNotifications);
    }

    @Test
    public void profileActionOpensTheProfileAndHomeLogsOut() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
        // The flags are set beforehand so logout's clearing can be observed; commit writes them at
        // once.
        prefs.edit().putBoolean("logged_in", true).putBoolean("profile_visited", true).commit();
        Host.newProfile(app);
        Received.store(app, "content-notification/contents/c-welcome", "r-welcome");
        final Realm realm = Realm.getDefaultInstance();
        // A profile row is created so its deletion on logout can be checked.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.createObject(ProfileModel.class).setGender("f");
            }
        });
        ActivityNotifications activity = start();

        // clickMenuItem is expected to return true, meaning the screen handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.profile_action));
        assertEquals(ActivityProfile.class.getName(), nextStarted());

        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        Intent choice = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityChoice.class.getName(), choice.getComponent().getClassName());
        // Tests the flag bit with a mask, because other flags may be set too.
        assertTrue((choice.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The default passed is true, so this passes only if logged_in is present and stored as
        // false, not removed.
        assertFalse(prefs.getBoolean("logged_in", true));
        // profile_visited must be removed entirely.
        assertFalse(prefs.contains("profile_visited"));
        assertNull(JalveZoUserProfile.getProfileId(app));
        assertEquals(0, realm.where(ProfileModel.class).count());
        assertEquals(0, NotificationsDao.getNotificationsCount(realm, false));
        // This Realm instance came from getDefaultInstance here, so the test closes it.
        realm.close();
    }
}
