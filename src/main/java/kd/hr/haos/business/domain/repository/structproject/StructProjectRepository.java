/*
 * Looks up management struct projects (haos_structproject) by primary key.
 */
package kd.hr.haos.business.domain.repository.structproject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 管理架构方案（haos_structproject）
 */
public class StructProjectRepository {

    private static final StructProjectRepository INSTANCE = new StructProjectRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_structproject");

    public static StructProjectRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Same lookup as queryByPk; the long id is boxed and used as the id filter value.
     */
    public DynamicObject queryOneByStructProjectId(String selectFields, long structProjectId) {
        return queryByPk(selectFields, structProjectId);
    }

    public DynamicObject queryByPk(String selectFields, Object pk) {
        return serviceHelper.queryOne(selectFields, new QFilter("id", "=", pk).toArray());
    }
}
