package fr.valretro.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date conversions and formats. Server times are France wall-clock times written as UTC:
 * timestampUTCToLocal turns them into real instants, timestampLocalToUTC does the reverse.
 */
public class DateUtils {

    public static final TimeZone TIME_ZONE_FRANCE = TimeZone.getTimeZone("Europe/Paris");
    public static final TimeZone TIME_ZONE_UTC = TimeZone.getTimeZone("UTC");

    private static final long ONE_DAY_IN_MILLIS = 24L * 3600L * 1000L;

    public static String dateToString(Date date, String pattern, TimeZone timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.FRANCE);
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    public static String calendarToString(Calendar calendar, String pattern, TimeZone timeZone) {
        return dateToString(calendar.getTime(), pattern, timeZone);
    }

    /**
     * Returns null when the string does not match the pattern.
     */
    public static Date stringToDate(String date, String pattern, TimeZone timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.FRANCE);
        simpleDateFormat.setTimeZone(timeZone);
        try {
            return simpleDateFormat.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Calendar stringToCalendar(String date, String pattern, TimeZone timeZone) {
        Date parsed = stringToDate(date, pattern, timeZone);
        if (parsed == null) return null;
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(parsed);
        return calendar;
    }

    public static Calendar dateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance(TIME_ZONE_FRANCE);
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Seconds to Date.
     */
    public static Date longToDate(long seconds) {
        return new Date(seconds * 1000L);
    }

    /**
     * Formats milliseconds written as UTC (cab times are stored that way).
     */
    public static String getDate(long timestamp, String pattern) {
        return dateToString(new Date(timestamp), pattern, TIME_ZONE_UTC);
    }

    public static Calendar getCurrentDate(TimeZone timeZone) {
        return Calendar.getInstance(timeZone);
    }

    public static String getCurrentDate(String pattern, TimeZone timeZone) {
        return calendarToString(getCurrentDate(timeZone), pattern, timeZone);
    }

    public static Calendar getCurrentDayDate(TimeZone timeZone) {
        Calendar calendar = getCurrentDate(timeZone);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar getCurrentDateAtMidnight(TimeZone timeZone) {
        return getCurrentDayDate(timeZone);
    }

    /**
     * Start (France time) of the day holding the given milliseconds.
     */
    public static long getJustDateFrom(long timestamp) {
        Calendar calendar = dateToCalendar(new Date(timestamp));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean sameDay(Date date1, Date date2, TimeZone timeZone) {
        return dateToString(date1, "yyyyMMdd", timeZone).equals(dateToString(date2, "yyyyMMdd", timeZone));
    }

    /**
     * Calendar days from the first to the second, each read in its own time zone.
     */
    public static int diffDayWithTwoCalendar(Calendar calendar1, Calendar calendar2) {
        return (int) (dayNumber(calendar2) - dayNumber(calendar1));
    }

    public static int diffDayWithTwoDate(Date date1, Date date2) {
        return diffDayWithTwoCalendar(dateToCalendar(date1), dateToCalendar(date2));
    }

    private static long dayNumber(Calendar calendar) {
        Calendar utc = Calendar.getInstance(TIME_ZONE_UTC);
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / ONE_DAY_IN_MILLIS;
    }

    /**
     * Wall-clock time written as UTC (ms) to the real instant in the zone.
     */
    public static long timestampUTCToLocal(long timestamp, TimeZone timeZone) {
        return timestamp - timeZone.getOffset(timestamp - timeZone.getRawOffset());
    }

    /**
     * Real instant (ms) to its wall-clock time in the zone written as UTC.
     */
    public static long timestampLocalToUTC(long timestamp, TimeZone timeZone) {
        return timestamp + timeZone.getOffset(timestamp);
    }

    /**
     * "Enfant" under 13 years old (birth date in ms), otherwise "Adulte".
     */
    public static String getStatus(long dateOfBirth) {
        Calendar limit = getCurrentDate(TIME_ZONE_FRANCE);
        limit.add(Calendar.YEAR, -13);
        return new Date(dateOfBirth).compareTo(limit.getTime()) <= 0 ? "Adulte" : "Enfant";
    }
}
