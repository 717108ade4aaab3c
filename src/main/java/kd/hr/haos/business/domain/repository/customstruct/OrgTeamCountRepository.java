/*
 * Counts rows per org team for any entry entity that has an orgteam field; subclasses only choose
 * the entity name.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 按组织计数的自定义组织分录实体
 */
public abstract class OrgTeamCountRepository {

    private final HRBaseServiceHelper serviceHelper;

    protected OrgTeamCountRepository(String entityName) {
        this.serviceHelper = new HRBaseServiceHelper(entityName);
    }

    /**
     * 各组织的行数，没有行的组织不在结果中
     */
    public Map<Long, Integer> countByOrgTeamIds(List<Long> orgTeamIds) {
        // Sized to the number of requested ids, the most keys the map can hold.
        Map<Long, Integer> countMap = new HashMap<>(orgTeamIds.size());
        QFilter filter = new QFilter("orgteam", "in", orgTeamIds);
        for (DynamicObject row : serviceHelper.queryOriginalCollection("orgteam", new QFilter[]{filter})) {
            // Each row adds 1 under its team id, so rows for teams 101 and 101 give {101=2}.
            countMap.merge(row.getLong("orgteam"), 1, Integer::sum);
        }
        return countMap;
    }
}
