/*
 * Forwards each call unchanged to the android.util.Log method of the same level, with the same tag
 * and message.
 */
package it.near.sdk.Utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class ULog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void wtf(String tag, String message) {
        Log.wtf(tag, message);
    }
}
