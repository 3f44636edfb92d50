// Stand-in for the billing host: calendar helpers.
package seltevo.billing.server.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils
{
    public static Calendar converDateToCalendar(Date date)
    {
        if (date == null) return null;
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal;
    }

    public static void clear_MIN_MIL_SEC(Calendar cal)
    {
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /** Moves to the last day of the month, 23:59:59.999. */
    public static void moveToEndOfMonth(Calendar cal)
    {
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    public static String format(Calendar cal, String pattern)
    {
        return new SimpleDateFormat(pattern).format(cal.getTime());
    }

    /** Seconds as H:MM:SS. */
    public static String formatDeltaTime(long seconds)
    {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
