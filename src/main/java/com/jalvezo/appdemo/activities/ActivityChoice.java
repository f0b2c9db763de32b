/*
 * Hosts a four-page tutorial ViewPager whose dot indicator follows the selected page. Reaching
 * page index 3 hides the dots and records in shared preferences that the tutorial was seen, so
 * later launches jump straight to that page. On every resume, the stored beacon configuration in
 * Realm is replaced with one built from the first beacon of the JalveZo manager, and a screen view
 * is then reported. onCreate must call bindViews before selectDot, because selectDot indexes the
 * dots array that bindViews fills.
 */
package com.jalvezo.appdemo.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.adapters.ScreenSlidePagerAdapter;
import com.jalvezo.appdemo.db.models.BeaconConfigurationModel;
import com.jalvezo.appdemo.managers.BeaconEmitterManager;

import io.realm.Realm;
import io.realm.RealmResults;

import it.near.sdk.Beacons.BeaconForest.Beacon;
import it.near.sdk.JalveZoManager;

import ralrotra.it.common.activities.ActivityBase;
import ralrotra.it.common.utils.ULog;

/**
 * Tutorial pager with four pages and a dot indicator. On resume it also stores the first JalveZo
 * beacon's data for emission.
 */
public class ActivityChoice extends ActivityBase implements ViewPager.OnPageChangeListener {

    public static final String LOGGED_IN = "logged_in";
    private static final String TUTORIAL_SEEN = "tutorial_seen";

    /**
     * Screen name sent to the analytics tracker on every resume.
     */
    private static final String name = "mode_picker";

    private Tracker mTracker;
    private ViewPager viewpager;
    private ScreenSlidePagerAdapter adapter;
    /**
     * One view per page, indexed by pager position 0 to 3, so its length must match the adapter's
     * page count.
     */
    private View[] dots;
    private LinearLayout dotsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();

        setContentView(R.layout.tutorial_activity);

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(this);

        bindViews();
        // Marks page 0 at start, since onPageSelected is not called for the initial page.
        selectDot(0);
        checkForSkipTutorial();
    }

    private void checkForSkipTutorial() {
        SharedPreferences sharedPreferences = getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
        boolean seen = sharedPreferences.getBoolean(TUTORIAL_SEEN, false);

        if (seen) {
            // Index 3 is the last of the four pages, the one whose selection stores TUTORIAL_SEEN.
            viewpager.setCurrentItem(3);
        }
    }

    private void initBeaconData() {
        JalveZoManager jalveZoManager = ((App) getApplication()).getJalveZoManager();

        // the manager is not created when the location permission is missing
        if (jalveZoManager != null && jalveZoManager.getBeaconList() != null && jalveZoManager.getBeaconList().size() > 0) {

            final Beacon beacon = ((App) getApplication()).getJalveZoManager().getBeaconList().get(0);

            Realm realm = Realm.getDefaultInstance();
            // Runs synchronously: every earlier configuration row is deleted before one is
            // created, so at most one BeaconConfigurationModel exists after each resume.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<BeaconConfigurationModel> results = realm.where(BeaconConfigurationModel.class).findAll();
                    results.deleteAllFromRealm();

                    BeaconConfigurationModel configurationModel = realm.createObject(BeaconConfigurationModel.class);

                    configurationModel.setUuid(beacon.getUuid());
                    // Major and minor are stored as strings, so a beacon with major 5 is saved as
                    // "5".
                    configurationModel.setMajor(String.valueOf(beacon.getMajor()));
                    configurationModel.setMinor(String.valueOf(beacon.getMinor()));
                    // Power level and manufacturer come from the emitter's defaults, not from the
                    // detected beacon.
                    configurationModel.setPowerLevel(BeaconEmitterManager.EMITTER_DEFAULT_POWER_LEVEL);
                    configurationModel.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
                    configurationModel.setManufacturer(BeaconEmitterManager.EMITTER_DEFAULT_PRODUCER);
                }
            });
            // Closes the instance obtained from getDefaultInstance above, after the transaction
            // has completed.
            realm.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // this will create necessary db info for beacon emission
        initBeaconData();

        ULog.i(TAG, "Setting screen name: " + name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Swaps the framework fragment in choice_activity_content with a fade transition; the
     * back-stack entry, when requested, has no name.
     */
    private void replaceCurrentFragmentWith(Fragment fragment, boolean addToBackStack) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.choice_activity_content, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Resets every dot to unselected first, so exactly one dot ends up highlighted; a position
     * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    private void selectDot(int selected) {
        for (View dot : dots) {
            dot.setBackground(getResources().getDrawable(R.drawable.unselected_dot));
        }
        dots[selected].setBackground(getResources().getDrawable(R.drawable.selected_dot));
    }

    private void bindViews() {
        View dot1 = findViewById(R.id.dot1);
        View dot2 = findViewById(R.id.dot2);
        View dot3 = findViewById(R.id.dot3);
        View dot4 = findViewById(R.id.dot4);
        dots = new View[4];
        dots[0] = dot1;
        dots[1] = dot2;
        dots[2] = dot3;
        dots[3] = dot4;
        dotsLayout = (LinearLayout) findViewById(R.id.dots_layout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // The action bar's up button behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
        // On the last page the indicator is made invisible rather than gone, so it keeps its space
        // in the layout.
        if (position == 3) {
            dotsLayout.setVisibility(View.INVISIBLE);
            setTutorialSeen();
        } else {
            dotsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setTutorialSeen() {
        SharedPreferences sharedPreferences = getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes to disk synchronously, so the flag is stored before the method returns.
        sharedPreferences.edit().putBoolean(TUTORIAL_SEEN, true).commit();
    }
}
