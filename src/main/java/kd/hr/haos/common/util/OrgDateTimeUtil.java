/*
 * Truncates a Date to midnight of January 1 of its year, computed in the JVM's default time zone.
 */
package kd.hr.haos.common.util;

import java.time.ZoneId;
import java.util.Date;

/**
 * 组织日期工具
 */
public class OrgDateTimeUtil {
    /**
     * 所在年份的1月1日零点
     */
    public static Date getFirstDateOfYear(Date date) {
        ZoneId zone = ZoneId.systemDefault();
        return Date.from(date.toInstant().atZone(zone).toLocalDate().withDayOfYear(1).atStartOfDay(zone).toInstant());
    }
}
