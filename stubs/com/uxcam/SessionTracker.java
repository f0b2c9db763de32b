// Stand-in for com.uxcam.SessionTracker, written for this project: keeps the session state the
// lifecycle tracker reports and logs it; nothing is recorded or uploaded.
package com.uxcam;

import android.app.Activity;

import com.uxcam.logging.Logger;
import com.uxcam.video.screen.ActivityRegistry;

public class SessionTracker {

    private static final String TAG = "SessionTracker";

    private static Activity startedActivity;
    private static boolean paused;
    private static boolean inBackground;

    /**
     * A started activity is in the foreground, so paused and background are cleared.
     */
    public static void onActivityStarted(Activity activity) {
        startedActivity = activity;
        paused = false;
        inBackground = false;
        ActivityRegistry.activities.add(activity);
        Logger.log(TAG, "started " + activity.getClass().getSimpleName());
    }

    public static void onActivityPaused() {
        paused = true;
        Logger.log(TAG, "paused");
    }

    public static void onBackground() {
        inBackground = true;
        Logger.log(TAG, "background");
    }

    public static Activity getStartedActivity() {
        return startedActivity;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isInBackground() {
        return inBackground;
    }
}
