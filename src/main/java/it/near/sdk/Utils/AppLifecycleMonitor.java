package it.near.sdk.Utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the listener when the application goes to the foreground (its first activity starts) and
 * to the background (its last started activity stops).
 */
public class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * The monitor of the running application, which isApplicationInForeground asks.
     */
    private static AppLifecycleMonitor sMonitor;

    private final OnLifecycleEventListener mListener;
    private volatile int mStartedActivities = 0;

    public AppLifecycleMonitor(Application application, OnLifecycleEventListener listener) {
        mListener = listener;
        application.registerActivityLifecycleCallbacks(this);
        sMonitor = this;
    }

    public static boolean isApplicationInForeground() {
        return sMonitor != null && sMonitor.mStartedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedActivities++ == 0) {
            mListener.onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--mStartedActivities == 0) {
            mListener.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
