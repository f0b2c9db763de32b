/*
 * Sets up process-wide services when the application starts: crash reporting through Fabric, a
 * named Realm default configuration, and the JalveZo manager, which is created only when coarse
 * location is usable. Activities reach the manager through getJalveZoManager and reach analytics
 * through getDefaultTracker, which lazily builds one shared Tracker. A lifecycle monitor sends
 * foreground and background events through that same tracker. On termination, beacon emission is
 * stopped if an emitter instance exists.
 */
package com.jalvezo.appdemo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvezo.appdemo.managers.BeaconEmitterManager;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import it.near.sdk.JalveZoManager;
import it.near.sdk.Utils.AppLifecycleMonitor;
import it.near.sdk.Utils.OnLifecycleEventListener;

import ralrotra.it.common.utils.ULog;
import ralrotra.it.common.utils.UToast;

/**
 * Application entry point. It sets up crash reporting, Realm, the JalveZo manager and analytics
 * events for foreground and background.
 */
public class App extends Application {

    private static final int NEAR_APP_TOKEN_RESOURCE = R.string.near_app_app_token;

    public static final String PREFS_NAME = "near.demo.prefs";
    private static final String TAG = "App";
    private static final String REALM_DB_NAME = "jalvezo.appdemo.realm";
    public static final String QR_FIELD_NAME = "c9a27f56-daa0-4966-9211-48528da14058";

    /**
     * Static, so every caller sees the same manager; it stays null when initNear skips creation,
     * so callers must null-check it.
     */
    private static JalveZoManager jalveZoManager;
    private Tracker mTracker;
    private AppLifecycleMonitor mAppLifeCycleMonitor;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Realm must be configured here, before any activity calls Realm.getDefaultInstance, which
        // uses this default configuration.
        initRealm();
        initNear();
        initAppLifeCycleMonitor();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes from secondary
        // dex files can load before any initialisation needs them.
        MultiDex.install(this);
    }

    /**
     * Synchronized so that concurrent first calls, from activities and from lifecycle callbacks,
     * share a single Tracker instead of each creating one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // stop emitting beacon if not manually stopped
        if (BeaconEmitterManager.hasInstance()) {
            BeaconEmitterManager.getInstance().stopEmit();
        }
    }

    private void initRealm() {
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(getApplicationContext())
                .name(REALM_DB_NAME)
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    private void initNear() {
        // Before M, permissions are granted at install time, and the short-circuit means
        // checkSelfPermission (API 23) is only reached on M and later.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            createInstance(this);
        } else {
            // In this branch the manager is not created and getJalveZoManager returns null for the
            // rest of the process.
            UToast.show(this, "Permission Not Granted!");
        }
    }

    private void createInstance(Application application) {
        jalveZoManager = new JalveZoManager(application, application.getString(NEAR_APP_TOKEN_RESOURCE));
        jalveZoManager.setThreshold(1f);

        // Logs the recipe count, writing "0 (null)" when the recipe list is null rather than
        // failing on size().
        ULog.wtf(TAG, "Numero di ricette trovate: " + (jalveZoManager.getRecipesManager().getRecipes() != null ? jalveZoManager.getRecipesManager().getRecipes().size() : "0 (null)"));
    }

    public JalveZoManager getJalveZoManager() {
        return jalveZoManager;
    }


    private void initAppLifeCycleMonitor() {

        // The listener fetches the tracker on each event, so the first event creates it if no
        // activity has done so already.
        mAppLifeCycleMonitor = new AppLifecycleMonitor(this, new OnLifecycleEventListener() {
            @Override
            public void onForeground() {
                getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("app").setAction("foreground").build());
                ULog.i(TAG, "onForeground");
            }

            @Override
            public void onBackground() {
                getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("app").setAction("background").build());
                ULog.i(TAG, "onBackground");
            }
        });


    }
}
