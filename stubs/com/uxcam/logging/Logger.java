// Stand-in for com.uxcam.logging.Logger, written for this project: logs to the Android log.
package com.uxcam.logging;

import android.util.Log;

public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
