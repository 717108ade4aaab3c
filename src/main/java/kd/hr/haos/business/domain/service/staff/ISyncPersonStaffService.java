package kd.hr.haos.business.domain.service.staff;

import java.util.Date;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;

/**
 * 员工占编信息同步
 */
public interface ISyncPersonStaffService {
    /**
     * 该组织的同步任务是否仍在执行
     */
    boolean isOrgSyncIng(long orgId);

    /**
     * 派发该组织自开始日期起的同步任务，任务结果回到回调
     */
    void dispatchSyncSpecialRuleStaffTask(long orgId, String taskName, CloseCallBack closeCallBack, IFormView view,
                                          Date startDate);
}
