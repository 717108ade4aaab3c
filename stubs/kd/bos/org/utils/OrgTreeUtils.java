/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.org.utils;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class OrgTreeUtils {
    /** the node of that id in the tree, or null */
    public static TreeNode getNode(TreeNode root, String nodeId) {
        if (root.getId().equals(nodeId)) {
            return root;
        }
        if (root.getChildren() != null) {
            for (TreeNode child : root.getChildren()) {
                TreeNode found = getNode(child, nodeId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** appends the ids of the node's subtree, the node itself first when includeSelf */
    public static void getAllNodeId(TreeNode node, Boolean includeSelf, List<String> nodeIds) {
        if (Boolean.TRUE.equals(includeSelf)) {
            nodeIds.add(node.getId());
        }
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> getAllNodeId(child, Boolean.TRUE, nodeIds));
        }
    }
}
