// Stand-in for com.uxcam.UXCam, written for this project: the session-recording service is not
// rebuilt; startWithKey registers the project's ActivityLifecycleTracker with the running
// Application.
package com.uxcam;

import android.app.Application;

import com.uxcam.lifecycle.ActivityLifecycleTracker;
import com.uxcam.logging.Logger;

public class UXCam {

    private static final String TAG = "UXCam";

    public static void startWithKey(String appKey) {
        ActivityLifecycleTracker.getInstance(currentApplication());
        Logger.log(TAG, "session started");
    }

    /**
     * The running Application, from the framework's ActivityThread, since no Context is passed.
     */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
