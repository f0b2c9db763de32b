/*
 * Checks DateTimeUtils' midnight helpers against GregorianCalendar dates built with no time
 * fields, which fall at 00:00:00.000 in the default time zone.
 */
package ralrotra.it.common.utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/**
 * The common library's dates: a day's midnight is exactly 00:00:00.000 of that day.
 */
public class DateTimeUtilsTest {

    @Test
    public void midnightIsTheDaysStartToTheMillisecond() {
        Calendar afternoon = new GregorianCalendar(2017, Calendar.MARCH, 5, 14, 7, 33);
        // A non-zero millisecond, so a result that clears only hours, minutes and seconds would
        // not match.
        afternoon.set(Calendar.MILLISECOND, 250);
        assertEquals(new GregorianCalendar(2017, Calendar.MARCH, 5).getTime(), DateTimeUtils.getDayMidnight(afternoon.getTime()));

        Calendar today = Calendar.getInstance();
        assertEquals(new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).getTime(),
                DateTimeUtils.getTodayMidnight());
    }
}
