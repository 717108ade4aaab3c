package kd.hr.haos.common.constants.staff;

/**
 * 编制常量
 */
public interface OrgStaffConstants {
    /**
     * 编制周期：月
     */
    long STAFF_CYCLE_MONTH = 1010L;
}
