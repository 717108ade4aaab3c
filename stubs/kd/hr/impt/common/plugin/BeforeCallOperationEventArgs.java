/* Stand-in for the host platform (kd.hr.impt): written from the product's calls, not the real platform. */
package kd.hr.impt.common.plugin;

import java.util.Map;

/** A group about to be submitted: its operations (entity -> operation key), changeable here. */
public class BeforeCallOperationEventArgs {
    private final String groupName;
    private final Map<String, String> submitOPs;

    public BeforeCallOperationEventArgs(String groupName, Map<String, String> submitOPs) {
        this.groupName = groupName;
        this.submitOPs = submitOPs;
    }

    public String getGroupName() {
        return groupName;
    }

    public Map<String, String> getSubmitOPs() {
        return submitOPs;
    }
}
