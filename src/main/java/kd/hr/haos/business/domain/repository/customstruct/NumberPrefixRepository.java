/*
 * Maps an org classification to its configured number prefix (haos_numberprefix).
 */
package kd.hr.haos.business.domain.repository.customstruct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组织分类的编码前缀（haos_numberprefix）
 */
public class NumberPrefixRepository {

    private static final NumberPrefixRepository REPOSITORY = new NumberPrefixRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_numberprefix");

    public static NumberPrefixRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * @return 组织分类的编码前缀，未配置时为 null
     */
    public String getNumberPrefixById(long otclassifyId) {
        // Only the numberprefix field is loaded; with the seeded row for classification 7, id 7
        // gives "P" and any other id reaches the null branch.
        DynamicObject prefix = serviceHelper.queryOne("numberprefix", new QFilter("otclassify", "=", otclassifyId).toArray());
        return prefix == null ? null : prefix.getString("numberprefix");
    }
}
