package ralrotra.it.common.utils;

import android.util.Log;

/**
 * Utility class for tagged logging.
 */
public class ULog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    /**
     * Logs at assert level ("What a Terrible Failure").
     */
    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }
}
