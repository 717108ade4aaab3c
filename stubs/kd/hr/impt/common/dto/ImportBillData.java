/* Stand-in for the host platform (kd.hr.impt): written from the product's calls, not the real platform. */
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

/** One imported row: {mainEntityId: {field: value, reference: {"number": ...}}} and its op type (new/update). */
public class ImportBillData {
    private final JSONObject data;
    private final String mainEntityId;
    private final String opType;

    public ImportBillData(JSONObject data, String mainEntityId, String opType) {
        this.data = data;
        this.mainEntityId = mainEntityId;
        this.opType = opType;
    }

    public JSONObject getData() {
        return data;
    }

    public String getMainEntityId() {
        return mainEntityId;
    }

    public String getOpType() {
        return opType;
    }
}
