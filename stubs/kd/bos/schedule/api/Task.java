/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.schedule.api;

import java.util.Map;

/** A task the scheduler runs with its params; what it returns is the task's data. */
public interface Task {
    Map<String, Object> execute(Map<String, Object> params);
}
