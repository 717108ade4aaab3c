/*
 * Wraps one helper bound to haos_cusadminorgteam and passes filters straight through in three
 * shapes: a plain row collection, selected-field objects, or fully loaded objects.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 自定义组织（haos_cusadminorgteam）
 */
public class CustomOrgTeamRepository {

    private static final CustomOrgTeamRepository REPOSITORY = new CustomOrgTeamRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_cusadminorgteam");

    public static CustomOrgTeamRepository getRepository() {
        return REPOSITORY;
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return serviceHelper.queryOriginalCollection(selectFields, filters);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return serviceHelper.query(selectFields, filters);
    }

    /**
     * Unlike query, this takes no field list and loads whole objects.
     */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return serviceHelper.loadDynamicObjectArray(filters);
    }
}
