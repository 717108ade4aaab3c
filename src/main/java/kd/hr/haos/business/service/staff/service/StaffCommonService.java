/*
 * Builds staffing field names from a prefix and suffix, and gives the base data filter for an org.
 */
package kd.hr.haos.business.service.staff.service;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.util.BaseDataHelper;

/**
 * 编制字段命名及基础资料范围
 */
public class StaffCommonService {
    public static String addPrefix(String prefix, String field) {
        return prefix + field;
    }

    /**
     * 导入分录字段：前缀 + 字段 + _import
     */
    public static String addPrefixAndPostfix(String prefix, String field) {
        // E.g. ("b", "entryentity") gives "bentryentity_import", the name
        // StaffEntryHelper.deleteEntryDataByPrefix clears.
        return prefix + field + "_import";
    }

    public static List<String> getHalfYearStaff(String prefix, String postfix) {
        return periodStaff(prefix, "halfyearstaff", 2, postfix);
    }

    public static List<String> getQuarterStaff(String prefix, String postfix) {
        return periodStaff(prefix, "quarterstaff", 4, postfix);
    }

    private static List<String> periodStaff(String prefix, String name, int count, String postfix) {
        // A null prefix becomes "", so getQuarterStaff(null, "") gives quarterstaff1 to
        // quarterstaff4 and getHalfYearStaff("b", "_import") gives bhalfyearstaff1_import and
        // bhalfyearstaff2_import.
        return IntStream.rangeClosed(1, count).mapToObj(i -> Objects.toString(prefix, "") + name + i + postfix)
                .collect(Collectors.toList());
    }

    /**
     * 组织可用的基础资料；无组织时无可用资料
     */
    public static QFilter getBaseDataAuthByOrg(DynamicObject org, String entityNumber) {
        return BaseDataHelper.getBaseDataFilter(entityNumber, org == null ? 0L : org.getLong("id"));
    }
}
