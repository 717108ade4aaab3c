/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.servicehelper.schedule;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.host.FormView;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.Task;
import kd.bos.schedule.api.TaskInfo;

/**
 * The task scheduler: a dispatched task is recorded in the host table sch_task {name, taskclassname,
 * params, status "running"/"completed"}, run, and reported to the page's close callback as
 * {"taskinfo": JSON of its TaskInfo}.
 */
public class ScheduleServiceHelper {
    public static final String TASK_TABLE = "sch_task";

    public static String dispatch(String taskName, Class<? extends Task> taskClass, Map<String, Object> params,
            IFormView view, CloseCallBack callBack) {
        DynamicObject task = new DynamicObject();
        task.set("name", taskName);
        task.set("taskclassname", taskClass.getName());
        task.set("params", params);
        task.set("status", "running");
        Store.save(TASK_TABLE, task);
        Map<String, Object> data;
        try {
            data = taskClass.getConstructor().newInstance().execute(params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        task.set("status", "completed");
        Store.save(TASK_TABLE, task);
        TaskInfo info = new TaskInfo();
        info.setId(task.getString("id"));
        info.setTaskEnd(true);
        info.setData(JSON.toJSONString(data));
        ((FormView) view).closedCallBack(callBack, Map.of("taskinfo", JSON.toJSONString(info)));
        return info.getId();
    }

    /** whether a task of that class whose param has that value is still running */
    public static boolean hasRunningTask(String taskClassName, String param, Object value) {
        QFilter filter = new QFilter("taskclassname", "=", taskClassName).and("params." + param, "=", value)
                .and("status", "=", "running");
        return !Store.load(TASK_TABLE, filter.toArray(), null).isEmpty();
    }
}
