/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.control.events;

import java.util.EventObject;

/** A node dropped onto a new parent node. */
public class TreeNodeDragEvent extends EventObject {
    private final String nodeId;
    private final String newParentId;

    public TreeNodeDragEvent(Object source, String nodeId, String newParentId) {
        super(source);
        this.nodeId = nodeId;
        this.newParentId = newParentId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNewParentId() {
        return newParentId;
    }
}
