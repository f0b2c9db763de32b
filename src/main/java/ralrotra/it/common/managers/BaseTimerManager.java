/*
 * Throttles repeated work per key. resetDownloadTime stores the current time for a key, and
 * isTimeToDownload is true when the key was never stored or its interval has fully passed since
 * then.
 */
package ralrotra.it.common.managers;

import java.util.Date;
import java.util.HashMap;

public class BaseTimerManager {

    private static HashMap<String, Date> timerDownloads = new HashMap<>();
    /**
     * Default interval is 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private final static long BASE_TIMER_DOWNLOAD_TIME = (5 * 60 * 1000);

    public static boolean isTimeToDownload(String timerDownload, long timerDownloadTime) {
        Date lastDownload = timerDownloads.get(timerDownload);

        Date now = new Date();
        return lastDownload == null || now.getTime() - lastDownload.getTime() >= timerDownloadTime;
    }

    public static boolean isTimeToDownload(String timerDownload) {
        return isTimeToDownload(timerDownload, BASE_TIMER_DOWNLOAD_TIME);
    }

    public static void resetDownloadTime(String timerDownload) {
        timerDownloads.put(timerDownload, new Date());
    }
}
