/*
 * Keeps a tree control and an in-memory root node in step for one structure project. Between
 * requests the root is carried as fastjson text in the page cache under "rootNode". Subclasses
 * supply the queries, the node values and the first tree; buildTreeNode links query rows into
 * nodes by parentorg. Each change is made both to the in-memory tree and to the control. initTree
 * and addSrcSelectedNodes write the root back to the cache, so the next request, whose constructor
 * restores it, sees the change.
 */
package kd.hr.haos.formplugin.web.structproject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.org.utils.OrgTreeUtils;
import kd.bos.orm.query.QFilter;

/**
 * 其它架构树：树由结构行生成，根节点在请求之间保存在页面缓存中。
 * 构造时不生成树（子类的 initRootNode 要用到子类构造器设置的字段），打开页面时调用 initTree。
 */
public abstract class OtherStructTreeView {

    private static final String ROOT_NODE_CACHE_KEY = "rootNode";
    protected TreeView treeView;
    protected TreeNode rootNode;
    protected IPageCache pageCache;

    /**
     * @param isInitTree 为 true 时树由 initTree 重新生成，否则根节点取自页面缓存
     */
    protected OtherStructTreeView(TreeView treeView, boolean isInitTree) {
        this.treeView = treeView;
        this.pageCache = treeView.getView().getPageCache();
        if (!isInitTree) {
            // Without a rebuild, the tree of an earlier request is restored here, so initTree must
            // have cached it before.
            rootNode = JSON.parseObject(pageCache.get(ROOT_NODE_CACHE_KEY), TreeNode.class);
        }
    }

    protected abstract String getOrderBys();

    protected abstract String structSelectFields();

    protected abstract String structSimpleSelectFields();

    protected abstract String orgSelectFields();

    protected abstract String orgStructSelectFields();

    protected abstract void setNodeValue(TreeNode node, DynamicObject dy);

    protected abstract DynamicObjectCollection queryValidColByStructProject(String selectFields, Long structProjectId, QFilter permQFilter, QFilter otherQFilter, String orderBys);

    protected abstract DynamicObjectCollection queryOriginalColByPks(String selectFields, Collection<Long> pks);

    protected abstract DynamicObjectCollection queryColByOrgAndStructProject(String selectFields, Set<Long> orgIds, Long structProjectId);

    public abstract void treeNodeDragged(String nodeId, String newParentId);

    /**
     * @return 源节点复制出的新节点；下级已挂在同批上级下，顶层节点的 parentid 为 parentId
     */
    protected abstract List<TreeNode> buildSrcSelectedNodeList(List<String> srcSelectedNodeIds, String parentId);

    public abstract List<String> deleteNodes();

    protected abstract TreeNode initRootNode();

    /**
     * 生成树，显示并缓存
     */
    public void initTree() {
        rootNode = initRootNode();
        treeView.setRootNode(rootNode);
        updateRootNodeCache();
    }

    /**
     * 把选中的源节点复制到目标节点下
     */
    public void addSrcSelectedNodes(List<String> srcSelectedNodeIds, String parentId) {
        // The built list holds copies at every depth. Only those hanging directly under parentId
        // are attached here, because their descendants already hang under them.
        List<TreeNode> topNodes = buildSrcSelectedNodeList(srcSelectedNodeIds, parentId).stream()
                .filter(node -> parentId.equals(node.getParentid())).collect(Collectors.toList());
        // A single map entry is enough, because the filter leaves only nodes whose parentid is
        // parentId.
        addNodes(Collections.singletonMap(parentId, OrgTreeUtils.getNode(rootNode, parentId)), topNodes, parentId);
        updateRootNodeCache();
    }

    /**
     * 节点挂到 allTargetNodes 中其 parentid 对应的节点下，并显示在 parentId 下
     */
    protected void addNodes(Map<String, TreeNode> allTargetNodes, List<TreeNode> nodes, String parentId) {
        // Every node's parentid must be a key of allTargetNodes.
        nodes.forEach(node -> allTargetNodes.get(node.getParentid()).addChild(node));
        treeView.addNodes(nodes, parentId);
    }

    /**
     * @return 移除的全部节点ID（含下级）
     */
    protected List<String> deleteNodes(List<String> nodeIds) {
        List<String> allNodeIds = new ArrayList<>();
        for (String nodeId : nodeIds) {
            TreeNode node = OrgTreeUtils.getNode(rootNode, nodeId);
            // 已随上级移除的节点不再处理
            if (node != null) {
                // Collects the node itself and every node under it into the returned list.
                OrgTreeUtils.getAllNodeId(node, Boolean.TRUE, allNodeIds);
                // Detaching the node from its parent's children takes the whole subtree out of the
                // in-memory tree.
                OrgTreeUtils.getNode(rootNode, node.getParentid()).getChildren().remove(node);
            }
        }
        // The control gets only the requested ids, while the returned list also holds their
        // descendants. The page cache is not rewritten here.
        treeView.deleteNodes(nodeIds);
        return allNodeIds;
    }

    protected void updateRootNodeCache() {
        pageCache.put(ROOT_NODE_CACHE_KEY, JSON.toJSONString(rootNode));
    }

    /**
     * 来源行的扩展信息（图标等），本页面不显示
     */
    protected void setExtendResultMap(DynamicObjectCollection col) {
    }

    protected TreeNode buildTreeNodeByDy(DynamicObject dy) {
        TreeNode node = new TreeNode();
        node.setId(dy.getString("id"));
        // A top-level row whose parentorg is 0 gets parentid "0".
        node.setParentid(String.valueOf(dy.getLong("parentorg")));
        node.setLongNumber(dy.getString("structlongnumber"));
        setNodeValue(node, dy);
        return node;
    }

    /**
     * 按 parentorg 把结构行连成树，根为上级不在结构行中的第一行；无行时为默认根节点。
     * permStructSet 不为空时，不在其中的节点（有权限组织的上级）置为不可用。
     */
    protected TreeNode buildTreeNode(DynamicObjectCollection col, Set<String> permStructSet) {
        // Insertion order follows the query order. Children therefore keep that order, and the
        // root is the earliest row without a parent in the set.
        Map<String, TreeNode> nodeMap = new LinkedHashMap<>(col.size());
        for (DynamicObject dy : col) {
            TreeNode node = buildTreeNodeByDy(dy);
            // With a null set, no node is disabled.
            node.setDisabled(permStructSet != null && !permStructSet.contains(node.getLongNumber()));
            nodeMap.put(node.getId(), node);
        }
        TreeNode root = null;
        for (TreeNode node : nodeMap.values()) {
            // Example: rows 100 (parent 0) and 101 (parent 100) give root 100 with child 101. A
            // later row whose parent is absent becomes neither root nor child, so it is left out.
            // With duplicate ids, the later row replaces the earlier one in the map.
            TreeNode parent = nodeMap.get(node.getParentid());
            if (parent != null) {
                parent.addChild(node);
            } else if (root == null) {
                root = node;
            }
        }
        return root == null ? defaultRootNode() : root;
    }

    /**
     * Id "0" with no children stands for an empty tree.
     */
    protected TreeNode defaultRootNode() {
        TreeNode node = new TreeNode();
        node.setId("0");
        return node;
    }

    protected Long getStructProjectId() {
        // The custom param must be present and numeric. It is turned into text first, so both a
        // number and a string are accepted.
        return Long.valueOf(String.valueOf(treeView.getView().getFormShowParameter().getCustomParam("structproject")));
    }

    /**
     * 结构行的其它过滤条件，默认无
     */
    protected QFilter getOtherQFilter() {
        return null;
    }
}
