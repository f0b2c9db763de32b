/*
 * Runs the beacon-emitter screen. It builds a bottom navigation bar, decides whether the device
 * can emit beacons, and shows either the per-tab fragments or an info fragment. It also stores a
 * beacon configuration in Realm, built from the first beacon in the JalveZo manager's list. The
 * compatibility verdict is kept in the "near.demo.prefs" shared preferences: the first visit runs
 * the full Bluetooth and emitter check, and later visits read the stored flag. When Bluetooth is
 * off, a dialog leads to the system enable request, and onActivityResult resumes the check; tab
 * switches go through replaceMainFragment, which creates each fragment lazily and hides or shows
 * them.
 */
package com.jalvezo.appdemo.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.db.models.BeaconConfigurationModel;
import com.jalvezo.appdemo.fragments.BeaconEmitterFragment;
import com.jalvezo.appdemo.fragments.FragmentBeaconEmitterInfo;
import com.jalvezo.appdemo.managers.BeaconEmitterManager;
import com.jalvezo.appdemo.managers.BottomNavigationManager;
import com.vistrav.pop.Pop;

import io.realm.Realm;
import io.realm.RealmResults;

import it.near.sdk.Beacons.BeaconForest.Beacon;
import it.near.sdk.JalveZoManager;

import ralrotra.it.common.activities.ActivityBase;
import ralrotra.it.common.fragments.FragmentBaseBackButton;
import ralrotra.it.common.utils.ULog;

/**
 * Activity for the Beacon Emitter part of the application
 */
public class BeaconEmitterActivity extends ActivityBase implements AHBottomNavigation.OnTabSelectedListener {

    private static final String TAG = "BeaconEmitterActivity";

    /**
     * Request code that onActivityResult matches to recognise the answer to the Bluetooth enable
     * request.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Keys in "near.demo.prefs": DEVICE_COMPATIBLE holds the verdict and COMPATIBILITY_CHECKED
     * records that a verdict was stored; both read as false when absent.
     */
    private static final String DEVICE_COMPATIBLE = "device_compatible";
    private static final String COMPATIBILITY_CHECKED = "compatibility_checked";

    private Toolbar mToolbar;
    private AHBottomNavigation mBottomNavigation;
    /**
     * ID of the container that every fragment transaction here adds fragments to.
     */
    private int mMainFragmentLayoutId;

    /**
     * Screen name sent to the analytics tracker on each onResume.
     */
    private String name = "beacon";
    private Tracker mTracker;

    /**
     * Starts at 0, so the first showCompatibleLayout displays the first tab.
     */
    private int mCurrentFragmentPosition = 0;
    /**
     * One slot per navigation item, filled lazily by replaceMainFragment; a null slot means that
     * tab's fragment was never created.
     */
    private Fragment[] mFragmentsBottomNavigation;
    private AlertDialog dialog; //dialog could be either the not-compatible error or the BT disabled info

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beacon_emitter_activity);

        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();

        mToolbar = (Toolbar) findViewById(R.id.activity_beacon_emitter_toolbar);
        setSupportActionBar(mToolbar);
        mMainFragmentLayoutId = findViewById(R.id.activity_beacon_emitter_main_fragment).getId();

        mBottomNavigation = (AHBottomNavigation) findViewById(R.id.activity_beacon_emitter_bottom_navigation);
        mBottomNavigation.addItems(BottomNavigationManager.getActivityBeaconEmitterNavigation());
        mBottomNavigation.setForceTint(true);
        mBottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.colorAccent));
        mBottomNavigation.setOnTabSelectedListener(this);

        // Sized after addItems so there is one slot per tab; replaceMainFragment uses this length
        // as its upper bound.
        mFragmentsBottomNavigation = new Fragment[mBottomNavigation.getItemsCount()];

        // The branch is chosen by COMPATIBILITY_CHECKED, which stays false until
        // persistCompatibilityState has run once.
        if (!alreadyCheckedCompatibility()) {
            // first time we open this
            firstTimeCheck();
        } else {
            // >= 2nd time we open this
            returningCheck();
        }

        final JalveZoManager jalveZoManager = ((App) getApplication()).getJalveZoManager();
        // The tests short-circuit left to right, so getBeaconList is only called on a non-null
        // manager and get(0) only on a non-empty list.
        if (jalveZoManager != null && jalveZoManager.getBeaconList() != null && jalveZoManager.getBeaconList().size() > 0) {
            final Beacon beacon = ((App) getApplication()).getJalveZoManager().getBeaconList().get(0);
            // executeTransaction runs synchronously, so closing the instance right after it
            // happens once the write is committed.
            Realm realm = Realm.getDefaultInstance();
            // All stored configurations are deleted before one is created, so afterwards exactly
            // one BeaconConfigurationModel exists, built from the first beacon in the JalveZo list.
            // With an empty or null list, whatever was stored before is kept.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<BeaconConfigurationModel> results = realm.where(BeaconConfigurationModel.class).findAll();
                    results.deleteAllFromRealm();

                    BeaconConfigurationModel model = realm.createObject(BeaconConfigurationModel.class);
                    model.setUuid(beacon.getUuid());
                    // Major and minor are stored as strings; for example, a major of 100 becomes
                    // "100".
                    model.setMajor(String.valueOf(beacon.getMajor()));
                    model.setMinor(String.valueOf(beacon.getMinor()));
                    // The power level and the manufacturer come from BeaconEmitterManager
                    // defaults, not from the beacon.
                    model.setPowerLevel(BeaconEmitterManager.EMITTER_DEFAULT_POWER_LEVEL);
                    model.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
                    model.setManufacturer(BeaconEmitterManager.EMITTER_DEFAULT_PRODUCER);
                }
            });
            realm.close();
        }
    }

    /**
     * Nothing is saved, so a recreated activity gets no old fragments back: onCreate adds them
     * again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * forceChange is true because on the first call the target already equals
     * mCurrentFragmentPosition, and replaceMainFragment would otherwise return without showing
     * anything.
     */
    private void showCompatibleLayout() {
        replaceMainFragment(mCurrentFragmentPosition, true);
    }

    /**
     * The info fragment is added, not swapped in, and the bottom bar is set to GONE so no tab can
     * be tapped to show another fragment.
     */
    private void showNotCompatibleLayout() {
        //not supported
        getFragmentManager().beginTransaction().add(mMainFragmentLayoutId, FragmentBeaconEmitterInfo.newInstance()).commit();
        mBottomNavigation.setVisibility(View.GONE);
    }

    /**
     * Full check for a first visit. A missing adapter or an SDK below Lollipop is stored as
     * incompatible at once. Otherwise a disabled adapter leads to requestBTOn, and an enabled one
     * goes straight to checkCompatibility.
     */
    private void firstTimeCheck() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!mBluetoothAdapter.isEnabled()) {
                //request BT
                requestBTOn();
            } else {
                checkCompatibility();
            }
        } else {
            persistCompatibilityState(false);
            showModeNotSupportedDialog();
            showNotCompatibleLayout();
        }
    }

    /**
     * Relies on the stored verdict: a compatible device only needs Bluetooth on, and the emitter
     * check runs again only if the user enables Bluetooth through the dialog, since
     * onActivityResult then calls checkCompatibility.
     */
    private void returningCheck() {

        if (getCompatibilityState()) {
            // device is compatible
            // check if BT is enabled
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                requestBTOn();
            } else {
                showCompatibleLayout();
            }
        } else {
            showModeNotSupportedDialog();
            showNotCompatibleLayout();
        }
    }

    /**
     * The dialog is stored in the shared field so its click listener can dismiss it. It cannot be
     * cancelled, so its button is the only way out, and the button starts the system enable
     * request whose answer arrives in onActivityResult.
     */
    private void requestBTOn() {
        dialog = Pop.on(this).cancelable(false).layout(R.layout.dialog_bt).show(new Pop.View() {
            @Override
            public void prepare(@Nullable View view) {
                TextView header = (TextView) view.findViewById(R.id.dialog_header);
                header.setText(R.string.bt_needed);

                TextView textView = (TextView) view.findViewById(R.id.dialog_text);
                textView.setText(R.string.bt_needed_text);

                ImageView imageView = (ImageView) view.findViewById(R.id.dialog_icon);
                imageView.setImageResource(R.drawable.ic_bluetooth);

                RelativeLayout btnLayout = (RelativeLayout) view.findViewById(R.id.dismiss_layout);
                btnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                });
            }
        });
    }

    /**
     * Only REQUEST_ENABLE_BT is handled. An accepted request runs checkCompatibility, which
     * persists a verdict. A refusal only shows the info fragment and leaves the stored flags
     * unchanged, so a first visit stays a first visit next time.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                ULog.wtf(TAG, "BT enabled");
                checkCompatibility();
            } else {
                ULog.wtf(TAG, "BT not enabled");
                showNotCompatibleLayout();
            }
        }
    }

    /**
     * The only place where true is persisted; a negative verdict also shows the dialog and the
     * info fragment.
     */
    private void checkCompatibility() {
        if (isBeaconModeEnabled()) {
            persistCompatibilityState(true);
            showCompatibleLayout();
        } else {
            persistCompatibilityState(false);
            showModeNotSupportedDialog();
            showNotCompatibleLayout();
        }
    }

    /**
     * The verdict is written before the checked flag, each with its own synchronous commit, so by
     * the time COMPATIBILITY_CHECKED reads true the verdict commit has already returned.
     */
    private void persistCompatibilityState(boolean compatible) {
        SharedPreferences.Editor editor = getApplication().getSharedPreferences("near.demo.prefs", MODE_PRIVATE).edit();
        editor.putBoolean(DEVICE_COMPATIBLE, compatible).commit();
        editor.putBoolean(COMPATIBILITY_CHECKED, true).commit();
    }

    /**
     * Reads through the activity rather than the application, but by name it opens the same
     * preferences file; an absent key reads as false.
     */
    private boolean getCompatibilityState() {
        return getSharedPreferences("near.demo.prefs", MODE_PRIVATE).getBoolean(DEVICE_COMPATIBLE, false);
    }

    private boolean alreadyCheckedCompatibility() {
        return getApplication().getSharedPreferences("near.demo.prefs", MODE_PRIVATE).getBoolean(COMPATIBILITY_CHECKED, false);
    }

    /**
     * Unlike the Bluetooth dialog this one can be cancelled; its button closes it through
     * dismissDialog, and the field now refers to this dialog instead of any earlier one.
     */
    private void showModeNotSupportedDialog() {
        dialog = Pop.on(this)
                .with().cancelable(true)
                .layout(R.layout.btadv_not_supported_dialog).show(new Pop.View() {
                    @Override
                    public void prepare(@Nullable View view) {
                        TextView header = (TextView) view.findViewById(R.id.dialog_header);
                        header.setText(R.string.btadv_not_available_header);

                        TextView textView = (TextView) view.findViewById(R.id.dialog_text);
                        textView.setText(R.string.btavd_not_available_text);

                        TextView button = (TextView) view.findViewById(R.id.button_text);
                        button.setText(android.R.string.ok);

                        RelativeLayout btnLayout = (RelativeLayout) view.findViewById(R.id.dismiss_layout);
                        btnLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissDialog();
                            }
                        });
                    }
                });
    }

    /**
     * A screen view is sent on every resume, so coming back from the Bluetooth enable screen
     * counts as another view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ULog.i(TAG, "Setting screen name: " + name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The field stays null if neither dialog was ever shown.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns early for out-of-range positions, and for the current position unless forced. For
     * example, with an array of length 2, position 2 or -1 does nothing, and reselecting 1 while 1
     * is shown does nothing.
     */
    private void replaceMainFragment(int position, boolean forceChange) {
        if (position < 0 || (position == mCurrentFragmentPosition && !forceChange) || position >= mFragmentsBottomNavigation.length)
            return;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Each fragment is added to the container only once; later visits just show it again, so
        // it is not recreated when switching tabs.
        if (mFragmentsBottomNavigation[position] == null) {
            mFragmentsBottomNavigation[position] = getFragmentFromNavigationPosition(position);
            transaction.add(mMainFragmentLayoutId, mFragmentsBottomNavigation[position]);
        }

        // Only another fragment is hidden: on the first display the target equals the current
        // index, and hiding it in the same transaction leaves its view gone once the fade ends.
        if (mCurrentFragmentPosition >= 0 && mCurrentFragmentPosition < mFragmentsBottomNavigation.length
                && mCurrentFragmentPosition != position)
            transaction.hide(mFragmentsBottomNavigation[mCurrentFragmentPosition]);

        transaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .show(mFragmentsBottomNavigation[position])
                .commit();

        // Set after the commit, so the next switch hides this fragment.
        mCurrentFragmentPosition = position;
    }

    /**
     * Positions other than 0 and 1 give null, so every navigation item needs a case here.
     */
    private Fragment getFragmentFromNavigationPosition(int position) {
        FragmentBaseBackButton fragment = null;
        if (position == 0)
            fragment = BeaconEmitterFragment.newInstance(null);
        else if (position == 1)
            fragment = FragmentBeaconEmitterInfo.newInstance();
        return fragment;
    }

    private boolean isBeaconModeEnabled() {

        // The Lollipop test comes first, so canDeviceActAsEmitter is only consulted on Lollipop or
        // later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && BeaconEmitterManager.canDeviceActAsEmitter(this);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's home button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reselecting the active tab does nothing and returns false; a new tab is shown without
     * forcing.
     */
    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        if (!wasSelected)
            replaceMainFragment(position, false);
        return !wasSelected;
    }
}
