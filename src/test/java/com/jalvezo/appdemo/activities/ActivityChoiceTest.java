/*
 * Drives ActivityChoice through Robolectric controllers. The first test pages through the
 * tutorial, checking each page's argument, the single selected dot and the dots row; it then
 * checks that a fresh activity reopens on the last page. The second test waits for the SDK's
 * beacon list, resumes the activity twice and reads the Realm rows. Page changes are flushed by
 * idling the main looper, and the remembered state is read straight from the app's shared
 * preferences.
 */
package com.jalvezo.appdemo.activities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.Host;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.db.models.BeaconConfigurationModel;
import com.jalvezo.appdemo.fragments.FragmentModeChoice;
import com.jalvezo.appdemo.fragments.TutorialFragment;

import io.realm.Realm;
import io.realm.RealmResults;

import it.near.sdk.Beacons.BeaconForest.Beacon;
import it.near.sdk.JalveZoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tutorial pager, its dots, the remembered last page, and the emitter configuration
 * stored on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityChoiceTest {

    @Test
    public void tutorialPagesDotsAndLastPageRemembered() {
        ActivityController<ActivityChoice> first = Robolectric.buildActivity(ActivityChoice.class).setup();
        ViewPager pager = (ViewPager) first.get().findViewById(R.id.viewpager);
        // Four pages: three tutorial pages, then the mode choice at index 3.
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            showPage(pager, page);
            TutorialFragment fragment = (TutorialFragment) pager.getAdapter().instantiateItem(pager, page);
            assertEquals(page, fragment.getArguments().getInt(TutorialFragment.PAGE_NUM));
            assertEquals(page, selectedDot(first.get()));
            assertEquals(View.VISIBLE, first.get().findViewById(R.id.dots_layout).getVisibility());
        }
        // Seeing pages 0 to 2 leaves the flag unset; only reaching index 3 sets it.
        assertFalse(tutorialSeen());

        showPage(pager, 3);
        assertTrue(pager.getAdapter().instantiateItem(pager, 3) instanceof FragmentModeChoice);
        // On the last page the dots are INVISIBLE, not GONE, so they keep their space.
        assertEquals(View.INVISIBLE, first.get().findViewById(R.id.dots_layout).getVisibility());
        assertTrue(tutorialSeen());
        // Destroying the first activity means the next one starts from nothing but the stored
        // flag.
        first.pause().stop().destroy();

        ActivityChoice later = Robolectric.buildActivity(ActivityChoice.class).setup().get();
        // With the flag set, a new activity opens straight on index 3.
        assertEquals(3, ((ViewPager) later.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.INVISIBLE, later.findViewById(R.id.dots_layout).getVisibility());
    }

    @Test
    public void eachResumeStoresFirstBeaconAsEmitterConfiguration() throws Exception {
        final JalveZoManager manager = ((App) RuntimeEnvironment.getApplication()).getJalveZoManager();
        // The beacon list arrives from the network and is null until then; waitFor keeps running
        // the main looper until it is set.
        Host.waitFor("the beacons", () -> manager.getBeaconList() != null);

        ActivityController<ActivityChoice> choice = Robolectric.buildActivity(ActivityChoice.class).setup();
        // Pausing and resuming gives a second resume, so the single row checked below shows that a
        // resume replaces the stored configuration rather than adding another.
        choice.pause().resume();

        RealmResults<BeaconConfigurationModel> rows = Realm.getDefaultInstance().where(BeaconConfigurationModel.class).findAll();
        assertEquals(1, rows.size());
        Beacon beacon = manager.getBeaconList().get(0);
        assertEquals(beacon.getUuid(), rows.get(0).getUuid());
        // Major and minor are stored as strings, so the beacon's numbers go through String.valueOf
        // before comparing.
        assertEquals(String.valueOf(beacon.getMajor()), rows.get(0).getMajor());
        assertEquals(String.valueOf(beacon.getMinor()), rows.get(0).getMinor());
        choice.pause().stop().destroy();
    }

    private static void showPage(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        // Work from setCurrentItem is posted to the main looper, and idling runs it before the
        // assertions read the pager and dots.
        ShadowLooper.idleMainLooper();
    }

    private static int selectedDot(ActivityChoice activity) {
        // Drawables from one resource share a constant state, so comparing it by identity shows
        // which dot has the selected background.
        Object selected = activity.getResources().getDrawable(R.drawable.selected_dot).getConstantState();
        int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4};
        int found = -1;
        for (int i = 0; i < dots.length; i++) {
            if (activity.findViewById(dots[i]).getBackground().getConstantState() == selected) {
                // Fails if a second dot is also selected; -1 is returned when none is.
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    private static boolean tutorialSeen() {
        // The key reads false until it has been written.
        return RuntimeEnvironment.getApplication().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("tutorial_seen", false);
    }
}
