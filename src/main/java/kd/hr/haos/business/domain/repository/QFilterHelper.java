/*
 * Builds the shared filters for versioned entities: current version only, init finished only, and
 * current version without an invalid data status.
 */
package kd.hr.haos.business.domain.repository;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

/**
 * 历史模型实体的常用过滤条件
 */
public class QFilterHelper {

    /**
     * 当前版本数据
     */
    public static QFilter createHisCurrentDataFilter() {
        return new QFilter("iscurrentversion", "=", Boolean.TRUE);
    }

    /**
     * 初始化已完成的数据（initstatus "2"）
     */
    public static QFilter createInitFinishedFilter() {
        return new QFilter("initstatus", "=", "2");
    }

    /**
     * 有效的当前版本数据：当前版本，且数据状态不是失效（-1、-2）
     */
    public static QFilter createValidHisCurrentDataFilter() {
        // A current row with datastatus '1' passes; one with '-1' or '-2' is dropped even when it
        // is current.
        return createHisCurrentDataFilter().and(new QFilter("datastatus", "not in", Arrays.asList("-1", "-2")));
    }
}
