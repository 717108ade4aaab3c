/*
 * Extension point for filtering extension-dimension choices on the staff form.
 */
package kd.hr.haos.business.service.ext;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

/**
 * 扩展维度选择过滤的扩展点：未扩展时无自定义过滤
 */
public class StaffExtDimFilterExtend {
    private static final StaffExtDimFilterExtend INSTANCE = new StaffExtDimFilterExtend();

    public static StaffExtDimFilterExtend getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for every entity and model, so callers must handle a null filter.
     */
    public QFilter getCustomExtDimQfilter(String entityNumber, IDataModel model) {
        return null;
    }
}
