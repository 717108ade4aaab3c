/*
 * Converts a Date to the calendar day it falls on in the JVM's default time zone.
 */
package kd.hr.haos.business.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * 时间转换工具
 */
public class TimeConvertUtil {
    public static LocalDate date2LocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
