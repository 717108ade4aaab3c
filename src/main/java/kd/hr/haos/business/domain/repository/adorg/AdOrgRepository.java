/*
 * Looks up admin orgs (haos_adminorg) by primary key through one shared instance and helper.
 */
package kd.hr.haos.business.domain.repository.adorg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织（haos_adminorg）
 */
public class AdOrgRepository {

    private static final AdOrgRepository INSTANCE = new AdOrgRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorg");

    public static AdOrgRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the single match for id = pk with only selectFields loaded; no match yields whatever
     * queryOne returns for an empty result.
     */
    public DynamicObject queryByPk(String selectFields, Object pk) {
        return serviceHelper.queryOne(selectFields, new QFilter("id", "=", pk).toArray());
    }
}
