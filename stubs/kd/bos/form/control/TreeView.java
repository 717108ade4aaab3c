/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.org.utils.OrgTreeUtils;

/** A tree control: the nodes shown on the page (copies of what the plug-ins sent), the user's selection, drags. */
public class TreeView extends Control {
    private final List<TreeNodeDragListener> dragListeners = new ArrayList<>();
    private final List<String> selectedNodeIds = new ArrayList<>();
    private TreeNode root;

    public void addTreeNodeDragListener(TreeNodeDragListener listener) {
        dragListeners.add(listener);
    }

    public TreeState getTreeState() {
        return new TreeState(new ArrayList<>(selectedNodeIds));
    }

    public void uncheckNodes(List<String> nodeIds) {
        selectedNodeIds.removeAll(nodeIds);
    }

    /** shows this tree instead of the one on the page */
    public void setRootNode(TreeNode node) {
        root = copy(node);
    }

    /** shows the nodes (with their subtrees) under the shown node of that id */
    public void addNodes(List<TreeNode> nodes, String parentId) {
        TreeNode parent = OrgTreeUtils.getNode(root, parentId);
        nodes.forEach(node -> parent.addChild(copy(node)));
    }

    public void deleteNodes(List<String> nodeIds) {
        for (String nodeId : nodeIds) {
            TreeNode node = OrgTreeUtils.getNode(root, nodeId);
            if (node != null) {
                OrgTreeUtils.getNode(root, node.getParentid()).getChildren().remove(node);
            }
        }
    }

    /** the tree the page shows */
    public TreeNode getRootNode() {
        return root;
    }

    /** the user's selection */
    public void select(String... nodeIds) {
        selectedNodeIds.clear();
        selectedNodeIds.addAll(List.of(nodeIds));
    }

    /** the user drops a node onto another */
    public void drag(String nodeId, String newParentId) {
        dragListeners.forEach(l -> l.treeNodeDragged(new TreeNodeDragEvent(this, nodeId, newParentId)));
    }

    private static TreeNode copy(TreeNode node) {
        return JSON.parseObject(JSON.toJSONString(node), TreeNode.class);
    }
}
