/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.control;

import java.util.List;

/** The selection of a tree control, as the user left it. */
public class TreeState {
    private final List<String> selectedNodeIds;

    TreeState(List<String> selectedNodeIds) {
        this.selectedNodeIds = selectedNodeIds;
    }

    public List<String> getSelectedNodeId() {
        return selectedNodeIds;
    }
}
