/*
 * Formats dates with patterns built from the constants below, and computes day boundaries in the
 * default time zone. Both formatting methods build a new SimpleDateFormat on each call, using the
 * system's primary locale. The midnight helpers build on one another: getTomorrowMidnight starts
 * from getTodayMidnight, and getDayAfterMidnight starts from getDayMidnight, then each shifts by a
 * day. The timestamp helpers turn epoch milliseconds or seconds into a Date.
 */
package ralrotra.it.common.utils;

import android.content.res.Resources;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility class to manage dates.
 *
 */

public class DateTimeUtils {

    public static final String FORMAT_TIME_SHORT = "HH:mm";
    public final static String FORMAT_DATE_SHORT_NO_YEAR = "dd MM";
    public final static String FORMAT_DATE_SHORT = "dd MM yyyy";
    /**
     * Composite patterns join a date and a time with a comma. For example, FORMAT_DATETIME_SHORT
     * is "dd MM yyyy, HH:mm", where MM is the two-digit month number.
     */
    public final static String FORMAT_DATETIME_SHORT_NO_YEAR = FORMAT_DATE_SHORT_NO_YEAR + ", " + FORMAT_TIME_SHORT;
    public final static String FORMAT_DATETIME_SHORT = FORMAT_DATE_SHORT + ", " + FORMAT_TIME_SHORT;
    /**
     * LLL is the stand-alone abbreviated month name, so these patterns print a month word rather
     * than a number.
     */
    public final static String FORMAT_DATE_COMPLETE_NO_YEAR = "dd LLL";
    public final static String FORMAT_DATE_COMPLETE = "dd LLL yyyy";
    public final static String FORMAT_DATETIME_COMPLETE_NO_YEAR = FORMAT_DATE_COMPLETE_NO_YEAR + ", " + FORMAT_TIME_SHORT;
    public final static String FORMAT_DATETIME_COMPLETE = FORMAT_DATE_COMPLETE + ", " + FORMAT_TIME_SHORT;
    /**
     * SS is the millisecond field with at least two digits, so 5 prints as 05 and any value of 100
     * or more prints three digits.
     */
    public static final String FORMAT_TIME_COMPLETE_PRECISE = "HH:mm:ss:SS";
    public final static String FORMAT_TIME_COMPLETE = "HH:mm:ss";

    private static final Calendar TODAY = Calendar.getInstance();
    private static final String TAG = DateTimeUtils.class.getSimpleName();

    public static String getCurrentDate(String format) {
        Date today = Calendar.getInstance().getTime();

        SimpleDateFormat formatter;
        // Android N added a locale list. Before that only the single configuration locale field
        // exists, so both branches pick the system's first locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            formatter = new SimpleDateFormat(format, Resources.getSystem().getConfiguration().getLocales().get(0));
        else
            formatter = new SimpleDateFormat(format, Resources.getSystem().getConfiguration().locale);

        return formatter.format(today);
    }

    public static String getDateFormatted(String format, Date date) {
        String dateFormatted = null;
        if (date != null) {
            SimpleDateFormat formatter = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                formatter = new SimpleDateFormat(format, Resources.getSystem().getConfiguration().getLocales().get(0));
            else
                formatter = new SimpleDateFormat(format, Resources.getSystem().getConfiguration().locale);
            dateFormatted = formatter.format(date);
        }
        return dateFormatted;
    }

    public static Date getTodayMidnight() {
        Calendar today = Calendar.getInstance();
        Calendar todayMidnight = new GregorianCalendar();
        // The five-argument set fills year, month, day of month, hour of day and minute, so the
        // hour is 0 on the 24-hour clock.
        todayMidnight.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0); // Today at Midnight
        // The five-argument set leaves seconds and milliseconds untouched, so they are cleared here.
        todayMidnight.set(Calendar.SECOND, 0);
        todayMidnight.set(Calendar.MILLISECOND, 0);
        return todayMidnight.getTime();
    }

    public static Date getTomorrowMidnight() {
        Calendar tomorrowMidnight = new GregorianCalendar();
        tomorrowMidnight.setTime(getTodayMidnight());
        // Adding to DAY_OF_MONTH carries into the month and year, so the last day of a month rolls
        // over to the first day of the next.
        tomorrowMidnight.add(Calendar.DAY_OF_MONTH, 1);
        return tomorrowMidnight.getTime();
    }

    public static Date getDayMidnight(Date day) {
        Date dateMidnight = null;
        if (day != null) {
            Calendar dayMidnight = new GregorianCalendar();
            dayMidnight.setTime(day);
            dayMidnight.set(Calendar.HOUR_OF_DAY, 0);
            dayMidnight.set(Calendar.MINUTE, 0);
            dayMidnight.set(Calendar.SECOND, 0);
            dayMidnight.set(Calendar.MILLISECOND, 0);
            dateMidnight = dayMidnight.getTime();
        }
        return dateMidnight;
    }

    public static Date getDayAfterMidnight(Date day) {
        Date date = null;
        Date dayMidnight = getDayMidnight(day);
        if (dayMidnight != null) {
            Calendar dayAfterMidnight = new GregorianCalendar();
            dayAfterMidnight.setTime(dayMidnight);
            dayAfterMidnight.add(Calendar.DAY_OF_MONTH, 1);
            // The next midnight minus one second gives 23:59:59 of the same day with zero
            // milliseconds. A null day yields null through getDayMidnight.
            dayAfterMidnight.add(Calendar.SECOND, -1);
            date = dayAfterMidnight.getTime();
        }
        return date;
    }

    /**
     *
     * @param timestamp in Milliseconds
     */
    public static Date getDateFromTimestamp(long timestamp) {
        Calendar date = new GregorianCalendar();
        date.setTimeInMillis(timestamp);
        return date.getTime();
    }

    /**
     * @param timestampSecond in Seconds
     */
    public static Date getDateFromTimestampSeconds(long timestampSecond) {
        // Seconds times 1000 gives milliseconds. For example, 90 becomes 90000, a minute and a
        // half after the epoch.
        return getDateFromTimestamp(timestampSecond * 1000);
    }

    public static long getCurrentTimestamp() {
        return new Date().getTime();
    }

}
