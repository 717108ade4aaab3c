/*
 * Answers questions about organizations inside an org structure scheme on a date, and about the
 * current user's data rights in a scheme. Every structure lookup goes through queryStruct, which
 * limits rows to the scheme and to rows valid on the date. getStructLongNumber feeds the
 * sub-organization query. toIdSet reads the id column, which is why the structure queries alias
 * adminorg.id as id.
 */
package kd.hr.haos.business.servicehelper;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;

/**
 * 虚拟组织：架构方案中的组织与数据权限
 */
public class VirtualOrgHelper {

    /**
     * Package-visible so OrgBatchBillHelper can read organization names through the same helper.
     */
    static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("haos_adminorg");

    private static final HRBaseServiceHelper STRUCT_HELPER = new HRBaseServiceHelper("haos_adminorgstruct");

    /**
     * 架构方案中在该日期有效的组织架构行
     */
    private static DynamicObjectCollection queryStruct(String selectFields, Object structProjectId, Date date, QFilter filter) {
        // A row is valid when bsed <= date <= bsled, with both ends inclusive.
        QFilter structFilter = new QFilter("structproject", "=", structProjectId)
                .and("bsed", "<=", date).and("bsled", ">=", date);
        if (filter != null) {
            structFilter.and(filter);
        }
        return STRUCT_HELPER.queryOriginalCollection(selectFields, structFilter.toArray());
    }

    /**
     * 组织在架构方案中该日期的结构长编码（!根组织id!...!本组织id），不在方案中时为null
     */
    static String getStructLongNumber(Object orgId, Object structProjectId, Date date) {
        DynamicObjectCollection own = queryStruct("structlongnumber", structProjectId, date, new QFilter("adminorg", "=", orgId));
        // Takes the first matching row; an empty result means the org is not in the scheme on that
        // date.
        return own.isEmpty() ? null : own.get(0).getString("structlongnumber");
    }

    /**
     * 组织本身及其在架构方案中的下级组织
     */
    public static Set<Long> getSubOrgSet(Long orgId, Long structProjectId, Date effectDate) {
        String longNumber = getStructLongNumber(orgId, structProjectId, effectDate);
        // Matching longNumber + "!%" returns descendants only: !1!2 matches !1!2!5 but not !1!2
        // itself or !1!20, so orgId is added afterward. An org outside the scheme yields a set
        // holding just itself.
        Set<Long> orgIds = longNumber == null ? new HashSet<>() : toIdSet(queryStruct("adminorg.id id", structProjectId,
                effectDate, new QFilter("structlongnumber", "like", longNumber + "!%")));
        orgIds.add(orgId);
        return orgIds;
    }

    /**
     * 架构方案中的组织，按F7的搜索条件过滤
     */
    public static Set<Long> getStructOrgSet(Long structProjectId, QFilter searchFilter) {
        // Scheme membership is taken at the current date, not at a caller-supplied date.
        QFilter orgFilter = new QFilter("id", "in", toIdSet(queryStruct("adminorg.id id", structProjectId, new Date(), null)));
        if (searchFilter != null) {
            orgFilter.and(searchFilter);
        }
        return toIdSet(ORG_HELPER.queryOriginalCollection("id", orgFilter.toArray()));
    }

    /**
     * 当前用户在架构方案中的数据权限
     */
    public static void setPermFilter(List<QFilter> filters, Long structProjectId) {
        AuthorizedOrgTeamResult result = (AuthorizedOrgTeamResult) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedOrgTeamsF7", RequestContext.get().getCurrUserId(),
                "homs", "haos_adminorg", "47150e89000000ac", "boid");
        // With all-org rights no filter is added. Otherwise the caller's list gains a boid filter
        // holding the teams granted in this scheme, or an empty list when the scheme has no entry.
        if (!result.isHasAllOrgPerm()) {
            filters.add(new QFilter("boid", "in",
                    result.getHasPermOrgTeamMap().getOrDefault(structProjectId, Collections.emptyList())));
        }
    }

    private static Set<Long> toIdSet(DynamicObjectCollection rows) {
        return rows.stream().map(row -> row.getLong("id")).collect(Collectors.toCollection(HashSet::new));
    }
}
