/*
 * Factory that hands out a new, fieldless TimeLogger on every call.
 */
package kd.hr.haos.business.util;

/**
 * 耗时记录
 */
public class TimeLogger {
    public static TimeLogger create() {
        return new TimeLogger();
    }
}
