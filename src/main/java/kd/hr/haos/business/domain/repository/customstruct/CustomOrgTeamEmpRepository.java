package kd.hr.haos.business.domain.repository.customstruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 自定义组织人员（haos_cusorgteamemp）
 */
public class CustomOrgTeamEmpRepository {

    private static final CustomOrgTeamEmpRepository REPOSITORY = new CustomOrgTeamEmpRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_cusorgteamemp");

    public static CustomOrgTeamEmpRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 各组织的人员数量，没有人员的组织不在结果中
     */
    public Map<Long, Integer> countByOrgTeamIds(List<Long> orgTeamIds) {
        Map<Long, Integer> countMap = new HashMap<>(orgTeamIds.size());
        QFilter filter = new QFilter("orgteam", "in", orgTeamIds);
        for (DynamicObject row : serviceHelper.queryOriginalCollection("orgteam", new QFilter[]{filter})) {
            countMap.merge(row.getLong("orgteam"), 1, Integer::sum);
        }
        return countMap;
    }
}
