package ralrotra.it.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Utility class to show Toasts.
 *
 */
public class UToast {

    private static final String TAG = UToast.class.getSimpleName();
    /**
     * A single shared toast, so each new message replaces the previous one.
     */
    private static Toast mToast;

    public static void show(Context context, String msg, boolean isShort) {
        // The current toast is cancelled before a new one is shown.
        if (isShowing())
            mToast.cancel();
        if (isShort)
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        else
            mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        mToast.show();
    }

    public static void show(Context context, int stringId, boolean isShort) {
        show(context, context.getString(stringId), isShort);
    }

    public static void show(Context context, String msg) {
        show(context, msg, false);
    }

    public static void show(Context context, int stringId) {
        show(context, context.getString(stringId), false);
    }

    public static boolean isShowing() {
        // A toast whose view is null counts as not showing. A toast that timed out keeps its view
        // visible but is no longer attached to a window, so isShown() tells it apart.
        return mToast != null && mToast.getView() != null && mToast.getView().isShown();
    }

    /**
     * Shows a toast if another is not showing. Sync. Not simultaneously.
     */
    public static void showIfNoOther(Context context, String msg, boolean isShort) {
        // The message is dropped, not queued, while another toast is visible.
        if (!isShowing())
            show(context, msg, isShort);
    }

    public static void cancel() {
        if (mToast != null)
            mToast.cancel();
    }

}
