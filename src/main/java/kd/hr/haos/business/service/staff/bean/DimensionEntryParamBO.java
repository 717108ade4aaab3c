/*
 * Holds a dimension sub-entry for a new row together with the dimension id and the tab page that
 * shows it.
 */
package kd.hr.haos.business.service.staff.bean;

/**
 * 编制维度子分录（岗位、职位、用工关系类型、扩展维度）参数
 */
public class DimensionEntryParamBO extends StaffEntryParamBO {
    private Long dimensionId;
    private String tabPageName;

    public DimensionEntryParamBO(String entryName, String keyFieldName, Long keyId) {
        super(entryName, keyFieldName, keyId);
    }

    /**
     * Package-private and returns this, so UseOrgEntryParamBO can build and tag an entry in one
     * expression.
     */
    DimensionEntryParamBO dimension(long dimensionId, String tabPageName) {
        this.dimensionId = dimensionId;
        this.tabPageName = tabPageName;
        return this;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public String getTabPageName() {
        return tabPageName;
    }
}
