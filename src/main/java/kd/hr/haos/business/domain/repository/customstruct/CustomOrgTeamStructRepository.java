/*
 * Reads custom struct rows (haos_customotstruct) of one struct project, keeping only current
 * versions that are not invalid. Callers either narrow by permission, extra filters and sort
 * order, or pick rows for a given set of org teams.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 自定义组织结构（haos_customotstruct）
 */
public class CustomOrgTeamStructRepository {

    private static final CustomOrgTeamStructRepository REPOSITORY = new CustomOrgTeamStructRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_customotstruct");

    public static CustomOrgTeamStructRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 结构项目下有效的当前结构行，permQFilter、otherQFilter、orderBys 可为空
     */
    public DynamicObjectCollection queryValidColByStructProject(String selectFields, Long structProjectId, QFilter permQFilter, QFilter otherQFilter, String orderBys) {
        // The project condition and the valid-current-version condition always apply; permQFilter
        // and otherQFilter are added with and, so each one only narrows the result.
        QFilter filter = new QFilter("structproject", "=", structProjectId)
                .and(QFilterHelper.createValidHisCurrentDataFilter()).and(permQFilter).and(otherQFilter);
        return serviceHelper.queryOriginalCollection(selectFields, filter.toArray(), orderBys);
    }

    /**
     * Matches orgIds against the orgteam field, not the row id, so it returns the struct rows of
     * those teams in the project, e.g. the row of team 101 in project 1.
     */
    public DynamicObjectCollection queryColByOrgAndStructProject(String selectFields, Set<Long> orgIds, Long structProjectId) {
        QFilter filter = new QFilter("orgteam", "in", orgIds).and("structproject", "=", structProjectId)
                .and(QFilterHelper.createValidHisCurrentDataFilter());
        return serviceHelper.queryOriginalCollection(selectFields, filter.toArray());
    }
}
