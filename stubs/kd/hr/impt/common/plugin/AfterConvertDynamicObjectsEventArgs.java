/* Stand-in for the host platform (kd.hr.impt): written from the product's calls, not the real platform. */
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportContext;

/** The converted rows by group; the groups set here are the ones whose operations run. */
public class AfterConvertDynamicObjectsEventArgs {
    private final ImportContext context;
    private final List<ImportBillData> importBillDatas;
    private Map<String, DynamicObject[]> dynamicObjects;

    public AfterConvertDynamicObjectsEventArgs(ImportContext context, List<ImportBillData> importBillDatas,
                                               Map<String, DynamicObject[]> dynamicObjects) {
        this.context = context;
        this.importBillDatas = importBillDatas;
        this.dynamicObjects = dynamicObjects;
    }

    public ImportContext getContext() {
        return context;
    }

    public List<ImportBillData> getImportBillDatas() {
        return importBillDatas;
    }

    public Map<String, DynamicObject[]> getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(Map<String, DynamicObject[]> dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public String getExtParams() {
        return context.getExtParams();
    }

    public ConcurrentHashMap<String, Object> getCustomParams() {
        return context.getCustomParams();
    }
}
