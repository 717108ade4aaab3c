/*
 * Describes one new entry row: the entry, its key field and value, and the control settings copied
 * into the row. StaffEntryHelper.batchCreateNewEntryRow reads getEntryName, isKeepOriginalData and
 * getRowValues from each one.
 */
package kd.hr.haos.business.service.staff.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 编制分录新增行参数：分录、关键字字段及其值、控编设置
 */
public abstract class StaffEntryParamBO {
    private final String entryName;
    private final String keyFieldName;
    private final Long keyId;
    private StaffProjectBo staffProjectBo;
    /**
     * False by default, so batchCreateNewEntryRow clears the entry before adding rows unless this
     * is set.
     */
    private boolean keepOriginalData;

    protected StaffEntryParamBO(String entryName, String keyFieldName, Long keyId) {
        this.entryName = entryName;
        this.keyFieldName = keyFieldName;
        this.keyId = keyId;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setStaffProjectBo(StaffProjectBo staffProjectBo) {
        this.staffProjectBo = staffProjectBo;
    }

    public boolean isKeepOriginalData() {
        return keepOriginalData;
    }

    public void setKeepOriginalData(boolean keepOriginalData) {
        this.keepOriginalData = keepOriginalData;
    }

    /**
     * 新行字段值：关键字，及分录前缀下的控编策略、弹性控制、弹性额度
     */
    public Map<String, Object> getRowValues() {
        String prefix = entryName.substring(0, 1);
        // A LinkedHashMap keeps the key field first, so it is set before the control fields.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(keyFieldName, keyId);
        values.put(prefix + "controlstrategy", staffProjectBo.getControlStrategy());
        values.put(prefix + "elasticcontrol", staffProjectBo.getElasticControl());
        values.put(prefix + "elasticcount", staffProjectBo.getElasticCount());
        return values;
    }
}
