/*
 * Looks up custom struct projects (haos_customstructproject) by id through one shared instance.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 自定义架构方案（haos_customstructproject）
 */
public class CustomStructProjectRepository {

    private static final CustomStructProjectRepository REPOSITORY = new CustomStructProjectRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_customstructproject");

    public static CustomStructProjectRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * Only selectFields are loaded; callers read fields such as the org classification from the
     * returned object.
     */
    public DynamicObject queryOne(String selectFields, Long id) {
        return serviceHelper.queryOne(selectFields, new QFilter("id", "=", id).toArray());
    }
}
