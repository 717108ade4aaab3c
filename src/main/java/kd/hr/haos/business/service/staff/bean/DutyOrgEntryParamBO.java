/*
 * Adds the duty-org staff count, distributable count and struct long number to the base row values
 * of a new duty-org row.
 */
package kd.hr.haos.business.service.staff.bean;

import java.util.Map;

/**
 * 编制责任组织分录参数
 */
public class DutyOrgEntryParamBO extends StaffEntryParamBO {
    private int staffCount;
    private int distributable;
    private String structLongNumber;

    public DutyOrgEntryParamBO(String entryName, String keyFieldName, long keyId) {
        super(entryName, keyFieldName, keyId);
    }

    public void setStaffCount(int staffCount) {
        this.staffCount = staffCount;
    }

    public void setDistributable(int distributable) {
        this.distributable = distributable;
    }

    public void setStructLongNumber(String structLongNumber) {
        this.structLongNumber = structLongNumber;
    }

    /**
     * These keys are written with a fixed "a" prefix; a setter that was never called leaves 0 or
     * null in its key.
     */
    @Override
    public Map<String, Object> getRowValues() {
        Map<String, Object> values = super.getRowValues();
        values.put("astaffcount", staffCount);
        values.put("adistributable", distributable);
        values.put("astructlongnumber", structLongNumber);
        return values;
    }
}
