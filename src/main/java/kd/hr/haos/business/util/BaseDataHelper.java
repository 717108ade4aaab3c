/*
 * Builds query filters over administrative organizations and base data from structure long
 * numbers.
 */
package kd.hr.haos.business.util;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 基础资料范围：行政组织的结构长编码为 !上级编码!本级编码
 */
public class BaseDataHelper {
    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorg");

    /**
     * 管理组织及其下级行政组织
     */
    public static QFilter getAdminOrgBaseDataFilter(String entityNumber, List<Long> orgIds) {
        QFilter filter = new QFilter("id", "in", orgIds);
        // Each listed org adds an OR for rows whose long number starts with its own plus !, so the
        // filter covers the orgs and all their descendants.
        for (DynamicObject org : ADMIN_ORG_HELPER.loadDynamicObjectArray(filter.toArray())) {
            filter.or("structlongnumber", "like", org.getString("structlongnumber") + "!%");
        }
        return filter;
    }

    /**
     * 组织可用的基础资料：由该组织或其上级组织创建
     */
    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        DynamicObject org = ADMIN_ORG_HELPER.queryOne(orgId);
        // For !100!101 the numbers are 100 and 101, so base data created by either org matches; an
        // unknown org gives an empty list.
        List<String> orgNumbers = org == null ? List.of()
                : Arrays.asList(org.getString("structlongnumber").substring(1).split("!"));
        return new QFilter("createorg.number", "in", orgNumbers);
    }
}
