/* Stand-in for the host platform (kd.hr.impt): written from the product's calls, not the real platform. */
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** Reference rows of a base data entity, queried by an import or for the import template. */
public class AfterQueryRefBdEventArgs {
    private final String baseDataName;
    private final boolean importInvoke;
    private List<DynamicObject> datas;

    public AfterQueryRefBdEventArgs(String baseDataName, boolean importInvoke, List<DynamicObject> datas) {
        this.baseDataName = baseDataName;
        this.importInvoke = importInvoke;
        this.datas = datas;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    public boolean isImportInvoke() {
        return importInvoke;
    }

    public List<DynamicObject> getDatas() {
        return datas;
    }

    public void setDatas(List<DynamicObject> datas) {
        this.datas = datas;
    }
}
