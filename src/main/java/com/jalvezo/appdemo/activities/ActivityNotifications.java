/*
 * Hosts the notifications screen, which shows either three tabs (two notification lists and beacon
 * emitter info) or an empty-state fragment, depending on whether any notifications are stored. The
 * activity registers as a NotificationsDao listener. Each data change therefore re-runs the layout
 * choice and raises a badge on an unselected tab. Badge flags are kept in the "near.demo.prefs"
 * shared preferences so onStart can restore them. Each resume rewrites the stored beacon emitter
 * configuration from the first known beacon and reports a screen view to analytics. The home
 * button logs out: it clears the session flag, profile id, notifications and profile records, then
 * restarts the task at the choice screen.
 */
package com.jalvezo.appdemo.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.db.dao.NotificationsDao;
import com.jalvezo.appdemo.db.models.BeaconConfigurationModel;
import com.jalvezo.appdemo.db.models.ProfileModel;
import com.jalvezo.appdemo.fragments.FragmentBeaconEmitterInfo;
import com.jalvezo.appdemo.fragments.FragmentNoNotifications;
import com.jalvezo.appdemo.fragments.FragmentNotifications;
import com.jalvezo.appdemo.fragments.FragmentProfile;
import com.jalvezo.appdemo.interfaces.NoNotificationInterface;
import com.jalvezo.appdemo.interfaces.NotificationsInterface;
import com.jalvezo.appdemo.managers.BeaconEmitterManager;

import io.realm.Realm;
import io.realm.RealmResults;

import it.near.sdk.Beacons.BeaconForest.Beacon;
import it.near.sdk.JalveZoManager;
import it.near.sdk.Operation.JalveZoUserProfile;

import ralrotra.it.common.activities.ActivityBase;
import ralrotra.it.common.utils.ULog;

public class ActivityNotifications extends ActivityBase implements AHBottomNavigation.OnTabSelectedListener, NotificationsInterface, NoNotificationInterface, NotificationsDao.DaoListener {
    private TabLayout tabLayout;
    /**
     * Indexed by tab position (0 and 1 are notification lists, 2 is emitter info). It is rebuilt
     * with fresh fragments on every setUpTabbedLayout call.
     */
    private Fragment[] mFragmentsNavigation;
    private boolean mIsReplacing = false;
    private Fragment noProfileFragment;
    private Fragment noNotificationFragment;
    private Toolbar mToolbar;
    private Tracker mTracker;
    private String name = "demo";
    /**
     * Held open from onCreate to onDestroy. The other methods open and close their own short-lived
     * Realm instances.
     */
    private Realm mRealm;
    /**
     * Keys for persisted badge flags. updateBadges sets them, disableBadge clears them, and
     * resumeBadges reads them back.
     */
    private static final String BADGE1_ON = "badge1_on";
    private static final String BADGE2_ON = "badge2_on";
    private View badge1, badge2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_activity);
        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
        mRealm = Realm.getDefaultInstance();

        mToolbar = (Toolbar) findViewById(R.id.activity_notifications_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.logout);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Paired with deregisterListener in onDestroy. Any DAO change from here on calls
        // onDataChanged.
        NotificationsDao.registerListener(this);
        setupTabIcons();
        // Must follow setupTabIcons, because it walks the tabs that call has just added.
        allotEachTabWithEqualWidth();

        loadLayout();
    }

    private void initBeaconData() {
        // store the first known beacon as the emitter configuration
        JalveZoManager jalveZoManager = ((App) getApplication()).getJalveZoManager();
        // With no manager, or a null or empty beacon list, nothing is written and any previously
        // stored configuration stays.
        if (jalveZoManager != null && jalveZoManager.getBeaconList() != null && jalveZoManager.getBeaconList().size() > 0) {
            final Beacon beacon = ((App) getApplication()).getJalveZoManager().getBeaconList().get(0);
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<BeaconConfigurationModel> results = realm.where(BeaconConfigurationModel.class).findAll();
                    // Deleting every row before creating one leaves exactly one configuration
                    // after the transaction.
                    results.deleteAllFromRealm();
                    BeaconConfigurationModel model = realm.createObject(BeaconConfigurationModel.class);
                    model.setUuid(beacon.getUuid());
                    model.setMajor(String.valueOf(beacon.getMajor()));
                    model.setMinor(String.valueOf(beacon.getMinor()));
                    model.setPowerLevel(BeaconEmitterManager.EMITTER_DEFAULT_POWER_LEVEL);
                    model.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
                    model.setManufacturer(BeaconEmitterManager.EMITTER_DEFAULT_PRODUCER);
                }
            });
            // Closes the instance opened for this transaction. mRealm is not used here.
            realm.close();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only switches to the empty layout. An existing tabbed layout is not rebuilt, so
        // notifications removed while stopped still empty the screen on return.
        reLoadEmptyLayout();
        // Tab views and badges already exist from onCreate, so this only makes saved badges
        // visible again.
        resumeBadges();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the emitter configuration is replaced each time the screen
        // comes back.
        initBeaconData();
        ULog.i(TAG, "Setting screen name: " + name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void loadLayout() {
        Realm realm = Realm.getDefaultInstance();
        long notificationsCount = NotificationsDao.getNotificationsCount(realm, false);
        realm.close();
        // Any stored notification gives the tabbed layout; a count of 0 gives the empty layout.
        // This runs on create and on every DAO change, so each change rebuilds the tab fragments.
        if (notificationsCount > 0) {
            setUpTabbedLayout();
        } else {
            setUpEmptyLayout();
        }
    }

    private void reLoadEmptyLayout() {
        Realm realm = Realm.getDefaultInstance();
        long notificationsCount = NotificationsDao.getNotificationsCount(realm, false);
        realm.close();
        if (notificationsCount == 0) {
            setUpEmptyLayout();
        }
    }

    public void setUpEmptyLayout() {
        // The tabs are hidden because the empty-state fragment fills the content frame alone.
        tabLayout.setVisibility(View.GONE);
        final Fragment fragment;
        // A true "profile_visited" preference leads to the no-notifications fragment. Otherwise
        // the profile fragment is shown.
        if (isProfileSkipped()) {
            fragment = FragmentNoNotifications.newInstance();
        } else {
            fragment = FragmentProfile.newInstance();
        }
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private boolean isProfileSkipped() {
        SharedPreferences prefs = getSharedPreferences("near.demo.prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("profile_visited", false);
    }

    private void setUpTabbedLayout() {
        tabLayout.setVisibility(View.VISIBLE);
        //setup navigation
        mFragmentsNavigation = new Fragment[3];
        mFragmentsNavigation[0] = FragmentNotifications.newInstance(false);
        mFragmentsNavigation[1] = FragmentNotifications.newInstance(true);
        mFragmentsNavigation[2] = FragmentBeaconEmitterInfo.newInstance();

        // Replaces any listener set by an earlier call, so repeated rebuilds never stack
        // listeners.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Fragment fragment = mFragmentsNavigation[tab.getPosition()];
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                disableBadge(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting reloads the same fragment and clears that tab's badge, just as a
                // first selection does.
                Fragment fragment = mFragmentsNavigation[tab.getPosition()];
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                disableBadge(tab.getPosition());
            }
        });


        // After the tabs are added, tab 0 is selected by default. Calling select() on it fires
        // onTabReselected, which puts its fragment in the content frame. When another tab is
        // selected, no fragment is loaded here.
        if (tabLayout.getSelectedTabPosition() == 0) {
            tabLayout.getTabAt(0).select();
        }
    }

    private void setupTabIcons() {
        // All three tabs inflate the same custom layout, so each looks up its own text, icon and
        // badge views.
        View tabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabTextOne = (TextView) tabOne.findViewById(R.id.tab_text);
        tabTextOne.setText(R.string.notifications);
        ImageView tabImageOne = (ImageView) tabOne.findViewById(R.id.tab_icon);
        tabImageOne.setImageResource(R.drawable.ic_notifications);
        badge1 = tabOne.findViewById(R.id.badge);
        // INVISIBLE keeps the badge's space, so the tab layout doesn't shift when a badge appears.
        badge1.setVisibility(View.INVISIBLE);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabOne));

        View tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabTextTwo = (TextView) tabTwo.findViewById(R.id.tab_text);
        tabTextTwo.setText(R.string.coupon);
        ImageView tabImageTwo = (ImageView) tabTwo.findViewById(R.id.tab_icon);
        tabImageTwo.setImageResource(R.drawable.ic_coupons);
        badge2 = tabTwo.findViewById(R.id.badge);
        badge2.setVisibility(View.INVISIBLE);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabTwo));

        View tabThree = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabTextThree = (TextView) tabThree.findViewById(R.id.tab_text);
        tabTextThree.setText(R.string.beacon_info);
        ImageView tabImageThree = (ImageView) tabThree.findViewById(R.id.tab_icon);
        tabImageThree.setImageResource(R.drawable.ic_emitter_info);
        View badge3 = tabThree.findViewById(R.id.badge);
        // GONE, and no field keeps this view, so the emitter info tab never shows a badge.
        badge3.setVisibility(View.GONE);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabThree));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the DAO from calling back into a destroyed activity before the held Realm is
        // closed.
        NotificationsDao.deregisterListener(this);
        mRealm.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        switch (id) {
            case R.id.profile_action:
                Intent intent = new Intent(this, ActivityProfile.class);
                startActivity(intent);
                handled = true;
                break;
            // The home indicator uses the logout drawable, so this press ends the session.
            case android.R.id.home:
                resetSession();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than popping the fragment back stack.
        finish();
    }

    private void resetSession() {
        //reset session
        SharedPreferences prefs = getSharedPreferences("near.demo.prefs", MODE_PRIVATE);
        // commit() writes synchronously, so the cleared flag is on disk before the next splash
        // screen reads "logged_in".
        prefs.edit().putBoolean("logged_in", false).commit();
        JalveZoUserProfile.resetProfileId(this);
        ActivityProfile.resetProfileVisited(this);
        final Realm realm = Realm.getDefaultInstance();
        NotificationsDao.reset(realm);
        //delete profile
        final RealmResults<ProfileModel> profile = realm.where(ProfileModel.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                profile.deleteAllFromRealm();
            }
        });
        realm.close();

        Intent intent = new Intent(this, ActivityChoice.class);
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, so Back cannot
        // return to the logged-out screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        // Accepts a selection only when the tab was not already selected and no replacement is in
        // progress.
        return !wasSelected && !mIsReplacing;

    }

    @Override
    public void onNotificationClicked() {
        showToast("Notification clicked!");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public FragmentNotifications createFromParcel(Parcel in) {
            return new FragmentNotifications();
        }

        public FragmentNotifications[] newArray(int size) {
            return new FragmentNotifications[size];
        }
    };

    @Override
    public void onGoToLoginClicked() {
        showToast("Go to login section");
    }

    @Override
    public void onDataChanged(final int type) {
        // Layout and badge updates touch views and fragments, so they go to the UI thread;
        // runOnUiThread runs them at once if already there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadLayout();
                updateBadges(type);

            }
        });
    }

    private void allotEachTabWithEqualWidth() {
        // The tab views sit inside child 0 of the TabLayout. The cast assumes that strip lays tabs
        // out with LinearLayout parameters.
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = slidingTabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            // Weight 1 on each of the three tabs splits the strip's width equally among them.
            layoutParams.weight = 1;
            tab.setLayoutParams(layoutParams);
        }
    }

    /**
     * Contents and polls mark tab 0, coupons mark tab 1, and other types are ignored. No badge is shown
     * on the tab currently selected. The flag is persisted so resumeBadges can restore it.
     */
    private void updateBadges(int type) {

        if (type == CONTENTS || type == POLLS) {
            if (tabLayout.getSelectedTabPosition() != 0) {
                badge1.setVisibility(View.VISIBLE);
                // Persisted so resumeBadges can show the badge again after the activity is stopped
                // and restarted.
                getSharedPreferences("near.demo.prefs", MODE_PRIVATE).edit().putBoolean(BADGE1_ON, true).commit();

            }
        }
        if (type == COUPONS) {
            if (tabLayout.getSelectedTabPosition() != 1) {
                badge2.setVisibility(View.VISIBLE);
                getSharedPreferences("near.demo.prefs", MODE_PRIVATE).edit().putBoolean(BADGE2_ON, true).commit();
            }
        }

    }

    /**
     * Positions other than 0 and 1, such as the emitter info tab at 2, leave both badges and flags
     * unchanged.
     */
    private void disableBadge(int position) {
        if (position == 0) {
            badge1.setVisibility(View.INVISIBLE);
            getSharedPreferences("near.demo.prefs", MODE_PRIVATE).edit().putBoolean(BADGE1_ON, false).commit();
        } else if (position == 1) {
            badge2.setVisibility(View.INVISIBLE);
            getSharedPreferences("near.demo.prefs", MODE_PRIVATE).edit().putBoolean(BADGE2_ON, false).commit();
        }
    }

    private void resumeBadges() {
        // The flag is shown only when its tab is not selected. It is never cleared here; only
        // disableBadge turns it off.
        if (getSharedPreferences("near.demo.prefs", MODE_PRIVATE).getBoolean(BADGE1_ON, false) && tabLayout.getSelectedTabPosition() != 0) {
            badge1.setVisibility(View.VISIBLE);
        }
        if (getSharedPreferences("near.demo.prefs", MODE_PRIVATE).getBoolean(BADGE2_ON, false) && tabLayout.getSelectedTabPosition() != 1) {
            badge2.setVisibility(View.VISIBLE);
        }


    }
}
