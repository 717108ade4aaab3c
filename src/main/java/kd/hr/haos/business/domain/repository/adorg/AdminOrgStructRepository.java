/*
 * Reads the admin org struct rows of one struct project that are in force at the time of the call.
 */
package kd.hr.haos.business.domain.repository.adorg;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织结构（haos_adminorgstruct）
 */
public class AdminOrgStructRepository {

    private static final AdminOrgStructRepository INSTANCE = new AdminOrgStructRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");

    public static AdminOrgStructRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 架构方案下这些行政组织当前生效的结构行
     */
    public DynamicObjectCollection queryColByOrgAndStructProject(String selectFields, Set<Long> orgIds, Long structProjectId) {
        // One Date is taken so both bounds compare against the same instant; both bounds are
        // inclusive, so a row whose bsled equals now still matches.
        Date now = new Date();
        QFilter filter = new QFilter("adminorg", "in", orgIds).and("structproject", "=", structProjectId)
                .and("bsed", "<=", now).and("bsled", ">=", now);
        return serviceHelper.queryOriginalCollection(selectFields, filter.toArray());
    }
}
