/*
 * Groups a use-org row with its control settings and its dimension sub-entries. StaffEntryHelper
 * builds a fresh instance each time to learn the sub-entry names and tab pages, in a fixed order.
 */
package kd.hr.haos.business.service.staff.bean;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;

/**
 * 编制使用组织分录行参数：行、控编设置及其各维度子分录
 */
public class UseOrgEntryParamBO {
    private StaffProjectBo staffProjectBo;
    private DynamicObject dyn;
    private final List<DimensionEntryParamBO> subEntryInfos = new ArrayList<>();

    public StaffProjectBo getStaffProjectBo() {
        return staffProjectBo;
    }

    public void setStaffProjectBo(StaffProjectBo staffProjectBo) {
        this.staffProjectBo = staffProjectBo;
    }

    public DynamicObject getDyn() {
        return dyn;
    }

    public void setDyn(DynamicObject dyn) {
        this.dyn = dyn;
    }

    public List<DimensionEntryParamBO> getSubEntryInfos() {
        return subEntryInfos;
    }

    /**
     * 子分录：岗位1010、职位1020、用工关系类型1050，及各扩展维度
     */
    public UseOrgEntryParamBO buildSubEntryInfoAllAndExtEntry(StaffExtEntryHelper staffExtEntryHelper) {
        subEntryInfos.add(new DimensionEntryParamBO("centryentity", "cposition", null).dimension(1010L, "tabpage_position"));
        subEntryInfos.add(new DimensionEntryParamBO("dentryentity", "djob", null).dimension(1020L, "tabpage_job"));
        subEntryInfos.add(new DimensionEntryParamBO("eentryentity", "elaborreltype", null)
                .dimension(1050L, "tabpage_laborreltype"));
        for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
            String dimension = extDim.getString("staffdimension");
            String prefix = staffExtEntryHelper.getExtDimPrefix(dimension);
            // An extension dimension with code x and prefix p gets entry "pentryentity", key field
            // "px" and tab "tabpage_x".
            subEntryInfos.add(new DimensionEntryParamBO(prefix + "entryentity", prefix + dimension, null)
                    .dimension(extDim.getLong("id"), "tabpage_" + dimension));
        }
        return this;
    }
}
