/*
 * Hands person staffing sync for one org to the scheduler, naming this class as the task to run.
 * dispatchSyncSpecialRuleStaffTask puts the org id and start date into the task parameters under
 * orgid and startdate. isOrgSyncIng finds a running task by this class name and the same orgid, so
 * both methods must use the same key.
 */
package kd.hr.haos.business.domain.service.impl.staff;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.Task;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.haos.business.domain.service.staff.ISyncPersonStaffService;

/**
 * 员工占编信息同步：经调度执行的任务即本类，参数为组织（orgid）及开始日期（startdate）
 */
public class SyncPersonStaffServiceImpl implements ISyncPersonStaffService, Task {
    @Override
    public boolean isOrgSyncIng(long orgId) {
        // The class name passed here is the same one dispatch registers, so only tasks of this
        // class count.
        return ScheduleServiceHelper.hasRunningTask(getClass().getName(), "orgid", orgId);
    }

    @Override
    public void dispatchSyncSpecialRuleStaffTask(long orgId, String taskName, CloseCallBack closeCallBack,
                                                 IFormView view, Date startDate) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgid", orgId);
        params.put("startdate", startDate);
        // The view and callback go to the scheduler, which delivers the task result to
        // closeCallBack.
        ScheduleServiceHelper.dispatch(taskName, getClass(), params, view, closeCallBack);
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> params) {
        // Reports success = true to the scheduler.
        return Map.of("success", true);
    }
}
