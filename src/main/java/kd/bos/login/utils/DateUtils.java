/*
 * Shifts a date by a number of seconds, with negative ones moving it back; 1000L keeps the product
 * in long.
 */
package kd.bos.login.utils;

import java.util.Date;

public class DateUtils {

    public static Date plusSecondsWithDate(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }
}
