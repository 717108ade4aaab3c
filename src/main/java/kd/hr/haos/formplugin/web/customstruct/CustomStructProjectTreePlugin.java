/*
 * Form plugin that hands every tree action on a custom structure page to a CustomStructTreeView. A
 * fresh view object is built for each event from the page's treeview control and the permentity
 * and structproject show parameters. Only afterBindData builds it with the init flag and calls
 * initTree. Adding orgs, dragging nodes and the bar_remove toolbar item are then passed to that
 * object.
 */
package kd.hr.haos.formplugin.web.customstruct;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 自定义架构方案的组织树页面：树由 CustomStructTreeView 维护，方案ID、权限实体取自页面参数
 */
public class CustomStructProjectTreePlugin extends AbstractFormPlugin implements TreeNodeDragListener {

    private static final String TREE_VIEW = "treeview";
    private static final String ADMIN_ORGS = "adminorgs";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers this plugin for drag events so that treeNodeDragged receives them.
        this.<TreeView>getControl(TREE_VIEW).addTreeNodeDragListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        treeView(true).initTree();
    }

    /**
     * 选择的行政组织复制到树上选中的节点下
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        DynamicObjectCollection orgs = (DynamicObjectCollection) e.getChangeSet()[0].getNewValue();
        // An empty selection returns at once, so clearing the field below adds nothing.
        if (orgs.isEmpty()) {
            return;
        }
        List<String> orgIds = orgs.stream().map(org -> org.getString("fbasedataid.id")).collect(Collectors.toList());
        // The picker field is reset after its ids are read, so the next pick starts empty.
        getModel().setValue(ADMIN_ORGS, null);
        List<String> selectedNodeIds = this.<TreeView>getControl(TREE_VIEW).getTreeState().getSelectedNodeId();
        if (selectedNodeIds.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请先选择组织。", "CustomStructProjectTreePlugin_0", "hrmp-haos-formplugin", new Object[0]));
            return;
        }
        // Only the first selected node becomes the parent of the copied orgs.
        treeView(false).addSrcSelectedNodes(orgIds, selectedNodeIds.get(0));
    }

    @Override
    public void treeNodeDragged(TreeNodeDragEvent e) {
        treeView(false).treeNodeDragged(e.getNodeId(), e.getNewParentId());
    }

    @Override
    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);
        if ("bar_remove".equals(e.getItemKey())) {
            treeView(false).deleteNodes();
        }
    }

    private CustomStructTreeView treeView(boolean isInitTree) {
        FormShowParameter showParameter = getView().getFormShowParameter();
        // structproject may arrive as a number or as a string; String.valueOf followed by
        // Long.valueOf accepts both.
        return new CustomStructTreeView(getControl(TREE_VIEW), isInitTree, (String) showParameter.getCustomParam("permentity"),
                Long.valueOf(String.valueOf(showParameter.getCustomParam("structproject"))));
    }
}
