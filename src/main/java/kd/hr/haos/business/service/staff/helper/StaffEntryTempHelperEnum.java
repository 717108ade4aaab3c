/*
 * Lists the staffing entry templates in a fixed order and derives prefixes, key fields and staff
 * count field names from them.
 */
package kd.hr.haos.business.service.staff.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;

/**
 * 编制分录模板：各分录前缀及其关键字字段（不含前缀）
 */
public enum StaffEntryTempHelperEnum {
    DUTY_ORG("a", "dutyorg"),
    USE_ORG("b", "useorg"),
    POSITION("c", "position"),
    JOB("d", "job"),
    LABOR_REL_TYPE("e", "laborreltype");

    private final String prefix;
    private final String keyField;

    StaffEntryTempHelperEnum(String prefix, String keyField) {
        this.prefix = prefix;
        this.keyField = keyField;
    }

    /**
     * 有导入分录的前缀：使用组织及业务维度
     */
    public static List<String> getPrefixListExcludeDutyOrg() {
        // Relies on DUTY_ORG being declared first: skipping one gives [b, c, d, e].
        return Arrays.stream(values()).skip(1).map(value -> value.prefix).collect(Collectors.toList());
    }

    /**
     * 业务维度子分录前缀
     */
    public static List<String> getMultiPrefixList() {
        // Skipping two also drops USE_ORG, giving [c, d, e].
        return Arrays.stream(values()).skip(2).map(value -> value.prefix).collect(Collectors.toList());
    }

    /**
     * 关键字字段；扩展维度的关键字字段为其维度编码
     */
    public static String getKeyFieldByPrefix(String prefix) {
        // A built-in prefix maps to its field ("d" gives "job"); any other prefix is looked up as
        // an extension dimension through a new StaffExtEntryHelper.
        return Arrays.stream(values()).filter(value -> value.prefix.equals(prefix)).map(value -> value.keyField)
                .findFirst().orElseGet(() -> new StaffExtEntryHelper().getExtDimByPrefix(prefix));
    }

    /**
     * 分录字段：编制数，使用组织另有含下级编制数，维度子分录另有控编设置
     */
    public static List<String> getEntryFieldsByPrefix(String prefix) {
        // The field names carry no prefix. With no cycle there are 13 staff fields; "b" adds
        // yearstaffnumwithsub for 14, and any other prefix adds the three control fields for 16.
        List<String> fields = new ArrayList<>(getStaffFields(null));
        fields.addAll("b".equals(prefix) ? List.of("yearstaffnumwithsub")
                : List.of("controlstrategy", "elasticcontrol", "elasticcount"));
        return fields;
    }

    /**
     * 编制周期的编制数字段：月度为1至12月，其余为年度；无周期时为全部
     */
    public static List<String> getStaffFields(Long staffCycleId) {
        // A null cycle counts as monthly here so that the month fields are included.
        boolean month = staffCycleId == null || staffCycleId == OrgStaffConstants.STAFF_CYCLE_MONTH;
        // For a non-monthly cycle rangeClosed(1, 0) is empty, leaving only yearstaff; a monthly
        // cycle gives monthstaff1 to monthstaff12 with no yearstaff; null gives all 13.
        List<String> fields = IntStream.rangeClosed(1, month ? 12 : 0).mapToObj(i -> "monthstaff" + i)
                .collect(Collectors.toCollection(ArrayList::new));
        if (staffCycleId == null || !month) {
            fields.add("yearstaff");
        }
        return fields;
    }
}
