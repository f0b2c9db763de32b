package ralrotra.it.common.utils;

import android.content.Context;

/**
 * Utility class for screen metric conversions.
 */
public class MetricUtils {

    /**
     * Converts dp to pixels with the screen density, e.g. 4 dp is 12 px at density 3.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
