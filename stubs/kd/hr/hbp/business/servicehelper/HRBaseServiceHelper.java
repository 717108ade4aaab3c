/* Stand-in for the host platform (kd.hr.hbp): written from the product's calls, not the real platform. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.FormMeta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** Reads and writes one entity's rows in the host store. */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** the whole row of that pk, or null */
    public DynamicObject queryOne(Object pk) {
        return Store.loadByPk(entityName, pk);
    }

    /** the first matching row (references as objects), or null */
    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Store.load(entityName, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.load(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    /** flat rows of the selected paths under their aliases */
    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBys) {
        return Store.query(entityName, selectFields, filters, orderBys);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(FormMeta.typeOfEntity(entityName));
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryKey) {
        DynamicObjectType type = FormMeta.typeOfEntity(entityName);
        return new DynamicObject(type == null ? null : type.findEntry(entryKey));
    }
}
