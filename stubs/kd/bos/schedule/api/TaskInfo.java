/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.schedule.api;

/** A dispatched task as the scheduler reports it: id, whether it ended, and its data (JSON). */
public class TaskInfo {
    private String id;
    private boolean taskEnd;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
