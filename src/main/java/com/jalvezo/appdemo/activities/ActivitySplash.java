/*
 * Shows the splash layout and starts a UXCam session on create. 5000 ms after resuming, it opens
 * the notifications screen if the "logged_in" preference is true, otherwise the choice screen, and
 * then finishes. The delayed launch is posted in onResume and cancelled in onPause.
 */
package com.jalvezo.appdemo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalvezo.appdemo.R;
import com.uxcam.UXCam;

import ralrotra.it.common.activities.ActivityBase;

public class ActivitySplash extends ActivityBase {
    /**
     * Created on the main thread, so posted runnables run there. onPause clears every pending
     * callback it holds.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.startWithKey("YOUR_UXCAM_KEY");
        setContentView(R.layout.splash_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read when the delay ends rather than at resume time, so a flag cleared by
                // resetSession is seen.
                boolean logged = getSharedPreferences("near.demo.prefs", MODE_PRIVATE).getBoolean("logged_in", false);
                if (logged) {
                    Intent intent = new Intent(ActivitySplash.this, ActivityNotifications.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ActivitySplash.this, ActivityChoice.class);
                    startActivity(intent);
                }
                // Finishing removes the splash, so Back from the next screen does not return here.
                finish();
            }
        }, 5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the splash early cancels the launch; onResume posts it again.
        mHandler.removeCallbacksAndMessages(null);
    }
}
