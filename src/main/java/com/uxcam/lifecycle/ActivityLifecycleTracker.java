/*
 * Turns activity lifecycle callbacks into session events. Starts and pauses are forwarded to
 * SessionTracker, and a background transition is reported only when no activity resumes within
 * 2000 ms of a pause. The paused and resumed flags and the pending backgroundCheck are shared
 * between onActivityResumed, onActivityPaused and the delayed runnable.
 */
package com.uxcam.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.uxcam.SessionTracker;
import com.uxcam.logging.Logger;
import com.uxcam.video.screen.ActivityRegistry;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = ActivityLifecycleTracker.class.getName();
    /**
     * Created and registered on the first getInstance call; later calls return it without
     * registering again, whatever Application they pass.
     */
    private static ActivityLifecycleTracker instance;
    private Runnable backgroundCheck;
    private boolean paused = true;
    /**
     * Set on resume and cleared once background is reported, so several pauses without a resume in
     * between report background only once.
     */
    private boolean resumed = false;
    /**
     * Built with the Looper of the thread that first calls getInstance, so the delayed check runs
     * on that thread.
     */
    private Handler handler = new Handler();

    public static ActivityLifecycleTracker getInstance(Application application) {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SessionTracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        resumed = true;

        // Cancelling the pending check keeps a switch between activities from counting as
        // background: if A pauses and B resumes 300 ms later, the check never runs.
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }
    }


    @Override
    public void onActivityPaused(Activity activity) {
        SessionTracker.onActivityPaused();
        paused = true;
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }
        // The app counts as backgrounded only if no activity resumes within the delay
        handler.postDelayed(backgroundCheck = new Runnable() {
            public void run() {
                // paused shows no activity has resumed since the pause; resumed shows background
                // has not already been reported.
                if (resumed && paused) {
                    resumed = false;

                    Logger.log(TAG, "went background");

                    SessionTracker.onBackground();

                }
            }
        }, 2000);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityRegistry.activities.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
