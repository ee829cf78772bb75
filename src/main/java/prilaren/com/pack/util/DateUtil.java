/*
 * Compares two epoch-millisecond timestamps by calendar day in the default time zone, ignoring
 * time of day: daysBetween returns the signed difference in days and isSameDay reports whether
 * both fall on one day.
 */
package prilaren.com.pack.util;

import java.util.Calendar;

public class DateUtil {
    /**
     * @param from 开始时间(/时间戳)
     * @param to 结束时间(/时间戳)
     * @return 两个时间或时间戳相差天数, 不考虑时、分、秒, 只考虑年、月、日
     */
    public static int daysBetween(long from, long to) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTimeInMillis(from);
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTimeInMillis(to);
        int fromDayOfYear = fromCalendar.get(Calendar.DAY_OF_YEAR);
        int toDayOfYear = toCalendar.get(Calendar.DAY_OF_YEAR);
        int fromYear = fromCalendar.get(Calendar.YEAR);
        int toYear = toCalendar.get(Calendar.YEAR);
        // When the years differ, the earlier year becomes the start by swapping and negating. Full
        // year lengths are summed, then the day-of-year difference corrects for position within
        // the years.
        if (fromYear != toYear) {
            if (fromYear > toYear) {
                return -daysBetween(to, from);
            }
            int days = 0;
            for (int i = fromYear; i < toYear; i++) {
                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    // 闰年
                    days += 366;
                } else {
                    days += 365;
                }
            }
            // Example: day 365 of a non-leap year to day 1 of the next gives 365 + (1 - 365) = 1.
            return days + (toDayOfYear - fromDayOfYear);
        } else {
            return toDayOfYear - fromDayOfYear;
        }
    }

    /**
     * @param from 开始时间(/时间戳)
     * @param to 结束时间(/时间戳)
     * @return 两个时间或时间戳是否是同一天
     */
    public static boolean isSameDay(long from, long to) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTimeInMillis(from);
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTimeInMillis(to);
        int fromDayOfYear = fromCalendar.get(Calendar.DAY_OF_YEAR);
        int toDayOfYear = toCalendar.get(Calendar.DAY_OF_YEAR);
        return fromCalendar.get(Calendar.YEAR) == toCalendar.get(Calendar.YEAR) &&
                fromDayOfYear == toDayOfYear;
    }
}
