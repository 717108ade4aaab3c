/* Stand-in for the host platform (kd.hr.impt): written from the product's calls, not the real platform. */
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportContext;

public class BeforeValidateEventArgs {
    private final ImportContext context;
    private final List<ImportBillData> billDatas;

    public BeforeValidateEventArgs(ImportContext context, List<ImportBillData> billDatas) {
        this.context = context;
        this.billDatas = billDatas;
    }

    public ImportContext getContext() {
        return context;
    }

    public List<ImportBillData> getBillDatas() {
        return billDatas;
    }

    public String getExtParams() {
        return context.getExtParams();
    }

    public ConcurrentHashMap<String, Object> getCustomParams() {
        return context.getCustomParams();
    }

    public void setCustomParams(ConcurrentHashMap<String, Object> customParams) {
        context.setCustomParams(customParams);
    }
}
