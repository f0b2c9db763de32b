/*
 * Shows the scan screen by placing a FragmentScan in the activity's content container when the
 * activity is created. Each resume reports a "scan" screen view to the application's analytics
 * tracker. The toolbar home button goes through onBackPressed, so it behaves like the system Back
 * key.
 */
package com.jalvezo.appdemo.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvezo.appdemo.App;
import com.jalvezo.appdemo.R;
import com.jalvezo.appdemo.fragments.FragmentScan;

import ralrotra.it.common.activities.ActivityBase;
import ralrotra.it.common.utils.ULog;

public class ActivityScan extends ActivityBase {
    private Toolbar mToolbar;
    private Tracker mTracker;
    private String name = "scan";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // With addToBackStack false, the first fragment is not on the back stack, so Back leaves
        // the activity instead of emptying the container.
        replaceCurrentFragmentWith(new FragmentScan(), false);
    }

    private void replaceCurrentFragmentWith(FragmentScan fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Applies a fade to the replacement. The commit happens asynchronously on the fragment
        // manager.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.choice_activity_content, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ULog.i(TAG, "Setting screen name: " + name);
        // The screen name must be set before the hit is built, so the screen view is attributed to
        // "scan".
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home is routed through onBackPressed, so any override of Back also applies to
                // the toolbar arrow.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
