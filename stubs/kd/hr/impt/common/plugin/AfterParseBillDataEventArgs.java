/* Stand-in for the host platform (kd.hr.impt): written from the product's calls, not the real platform. */
package kd.hr.impt.common.plugin;

import kd.hr.impt.common.dto.ImportBillData;

public class AfterParseBillDataEventArgs {
    private final ImportBillData data;
    private final String extParams;

    public AfterParseBillDataEventArgs(ImportBillData data, String extParams) {
        this.data = data;
        this.extParams = extParams;
    }

    public ImportBillData getData() {
        return data;
    }

    public String getExtParams() {
        return extParams;
    }
}
