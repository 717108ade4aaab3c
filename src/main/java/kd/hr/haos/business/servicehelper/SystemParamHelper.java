/*
 * Reads boolean system parameters of the org management app for an organization.
 */
package kd.hr.haos.business.servicehelper;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 组织管理系统参数
 */
public class SystemParamHelper {
    private static final String APP_ID = "homs";

    /**
     * 架构方案创建人是否拥有权限
     */
    public static boolean getCreatorHasPermission(long orgId) {
        // Boolean.TRUE.equals turns a missing or non-Boolean value into false, so neither getter
        // returns null.
        return Boolean.TRUE.equals(SystemParamServiceHelper.getParameter(APP_ID, orgId, "creatorhaspermission"));
    }

    /**
     * 编制是否允许修改历史月份数据
     */
    public static Boolean getStaffPastMonthModifyParameter(long orgId) {
        return Boolean.TRUE.equals(SystemParamServiceHelper.getParameter(APP_ID, orgId, "staffpastmonthmodify"));
    }
}
