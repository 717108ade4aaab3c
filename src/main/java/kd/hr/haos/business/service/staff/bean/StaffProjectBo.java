/*
 * Holds staffing control settings and the selected staff dimensions of a use-org row.
 */
package kd.hr.haos.business.service.staff.bean;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 控编设置：控编策略、弹性控制、弹性额度及编制维度
 */
public class StaffProjectBo {
    private final Object controlStrategy;
    private final Object elasticControl;
    private final Object elasticCount;
    private final DynamicObjectCollection staffDimensions;

    /**
     * Builds a bo with no control settings, for callers that only need the dimensions.
     */
    public StaffProjectBo(DynamicObjectCollection staffDimensions) {
        this(null, null, null, staffDimensions);
    }

    public StaffProjectBo(Object controlStrategy, Object elasticControl, Object elasticCount,
                          DynamicObjectCollection staffDimensions) {
        this.controlStrategy = controlStrategy;
        this.elasticControl = elasticControl;
        this.elasticCount = elasticCount;
        this.staffDimensions = staffDimensions;
    }

    public Object getControlStrategy() {
        return controlStrategy;
    }

    public Object getElasticControl() {
        return elasticControl;
    }

    public Object getElasticCount() {
        return elasticCount;
    }

    /**
     * Reads the base data id from each dimension row, so a row with dimension 1020 gives {1020}; a
     * repeated id appears once.
     */
    public Set<Long> getStaffDimensionIds() {
        return staffDimensions.stream().map(dim -> dim.getLong("fbasedataid.id")).collect(Collectors.toSet());
    }
}
