/*
 * Opens the custom structure tree form through Host on seeded data and checks the tree it shows.
 * The tests cover which teams a user sees and which are disabled, how chosen admin orgs are copied
 * under a selected node and numbered, and which nodes can be dragged or removed. Custom struct
 * project 1 has five team rows, and admin orgs 201 to 204 sit in struct project 1010. Users 1, 2
 * and 3 hold all, two or no teams in project 1.
 */
package kd.hr.haos.formplugin.web.customstruct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.org.utils.OrgTreeUtils;

class CustomStructTreeTest {
    private FormView view;
    private TreeView tree;

    @BeforeEach
    void seed() {
        Host.reset();
        Store.seed("haos_customstructproject", "{id: 1, otclassify: {id: 7}}");
        Store.seed("haos_numberprefix", "{otclassify: {id: 7}, numberprefix: 'P'}");
        // Numbers P_A01 and P_A01_3 are already taken, so a new copy of A01 is numbered A01_4.
        Store.seed("haos_cusadminorgteam", "[{number: 'P_A01', datastatus: '1'}, {number: 'P_A01_3', datastatus: '1'}]");
        // team id, parent, path, level, number, name
        for (String row : List.of("100,0,!100,1,R,HQ", "101,100,!100!101,2,B,Dept1", "1001,100,!100!1001,2,A,Dept2",
                "103,100,!100!103,2,C,Dept3", "102,101,!100!101!102,3,D,Sub")) {
            String[] f = row.split(",");
            // The cast passes the split fields as the format arguments, which the pattern refers
            // to by position.
            Store.seed("haos_customotstruct", String.format("{structproject: 1, iscurrentversion: true, parentorgteam: %2$s,"
                    + " structlongnumber: '%3$s', level: %4$s, orgteam: {id: %1$s, structnumber: '%1$s', number: 'P_%5$s', name: '%6$s'}}",
                    (Object[]) f));
        }
        Store.seed("haos_structproject", "{id: 1010}");
        // admin org id, parent, path, number, name
        for (String row : List.of("201,200,!200!201,A01,Sales", "202,201,!200!201!202,A02,East", "203,200,!200!203,A03,Dept1",
                "204,200,!200!204,A04,Sales")) {
            String[] f = row.split(",");
            Store.seed("haos_adminorg", String.format("{id: %s, number: '%s', name: '%s'}", f[0], f[3], f[4]));
            // Sales (201) with East (202) under it, Dept1 (203) and a second Sales (204), all
            // under org 200, which has no row of its own.
            Store.seed("haos_adminorgstruct", String.format("{structproject: 1010, bsed: 0, bsled: 4102444800000,"
                    + " parentorg: {id: %2$s}, structlongnumber: '%3$s', adminorg: %1$s}", (Object[]) f));
        }
        // User 3 holds a team only in project 9, so nothing is permitted in project 1.
        Store.seed("perm_orgteam", "[{user: 1, allorg: true}, {user: 2, structproject: 1, orgteam: 102},"
                + " {user: 2, structproject: 1, orgteam: 1001}, {user: 3, structproject: 9, orgteam: 102}]");
    }

    private void open(long user) {
        RequestContext.setCurrentUser(user);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("haos_customstructtree");
        parameter.setCustomParam("structproject", 1L);
        parameter.setCustomParam("permentity", "haos_cusadminorgteam_p");
        view = Host.open(parameter);
        tree = view.getControl("treeview");
    }

    /** the shown tree by node texts, "-" before a disabled node */
    private String shown() {
        // Example: "HQ(Dept2,-Dept1(Sub))" is HQ with children Dept2 and a disabled Dept1, which
        // has child Sub.
        return shape(tree.getRootNode());
    }

    private static String shape(TreeNode node) {
        List<TreeNode> children = node.getChildren();
        return (node.isDisabled() ? "-" : "") + node.getText() + (children == null || children.isEmpty() ? ""
                : children.stream().map(CustomStructTreeTest::shape).collect(Collectors.joining(",", "(", ")")));
    }

    private String idOf(String path) {
        TreeNode node = tree.getRootNode();
        for (String text : path.split("/")) {
            // The path starts below the root; a missing text throws NoSuchElementException.
            node = node.getChildren().stream().filter(c -> text.equals(c.getText())).findFirst().orElseThrow();
        }
        return node.getId();
    }

    private void addUnder(String nodeId, Object... adminOrgIds) {
        tree.select(nodeId);
        // Selecting the node first makes it the parent that the picked orgs are copied under.
        view.pickF7("adminorgs", adminOrgIds);
    }

    @SuppressWarnings("unchecked")
    private String numberOf(String nodeId) {
        // Numbers of copied nodes are read back from the page cache map, keyed by node id.
        Map<String, Map<String, Object>> info = JSON.parseObject(view.getPageCache().get("newNodeInfo_cache_key"), Map.class);
        return (String) info.get(nodeId).get("number");
    }

    @Test
    void t1TreeFollowsTheUsersPermission() {
        open(1);
        // Children follow team number order A, B, C, not id order.
        assertEquals("HQ(Dept2,Dept1(Sub),Dept3)", shown());
        // permitted !100!101!102 and !100!1001: the common ancestor and the paths down to them
        open(2);
        assertEquals("-HQ(Dept2,-Dept1(Sub))", shown());
        open(3);
        // Without any permitted team, the tree is the empty default root.
        assertEquals("0", tree.getRootNode().getId());
        assertNull(tree.getRootNode().getChildren());
    }

    @Test
    void t2ChosenAdminOrgsAreCopiedUnderTheSelectedNode() {
        open(1);
        addUnder("1001", 201L, 202L);
        assertEquals("HQ(Dept2(Sales(East)),Dept1(Sub),Dept3)", shown());
        String sales = idOf("Dept2/Sales");
        // The copy gets a new id rather than the admin org's.
        assertNotEquals("201", sales);
        assertEquals("A01_4", numberOf(sales));
        // East keeps A02 because no team holds that number yet.
        assertEquals("A02", numberOf(idOf("Dept2/Sales/East")));
        addUnder("1001", 201L, 202L);
        // Copying the same orgs under the same node again adds nothing.
        assertEquals("HQ(Dept2(Sales(East)),Dept1(Sub),Dept3)", shown());
        // Dept1 is already a child of HQ
        addUnder("100", 202L, 203L);
        // East becomes a top-level copy under HQ because its parent Sales was not chosen. It gets
        // A02_1 because the first copy already uses A02.
        assertEquals("HQ(Dept2(Sales(East)),Dept1(Sub),Dept3,East)", shown());
        assertEquals("A02_1", numberOf(idOf("East")));
    }

    @Test
    void t3AddedNodesCanBeDraggedElsewhereOnly() {
        open(1);
        addUnder("1001", 201L, 202L);
        String sales = idOf("Dept2/Sales");
        tree.drag(sales, "103");
        assertEquals("HQ(Dept2,Dept1(Sub),Dept3(Sales(East)))", shown());
        // Original team 101 cannot be moved, and Sales cannot be dropped under its own descendant
        // East. Both drags leave the tree unchanged.
        tree.drag("101", "103");
        tree.drag(sales, idOf("Dept3/Sales/East"));
        assertEquals("HQ(Dept2,Dept1(Sub),Dept3(Sales(East)))", shown());
    }

    @Test
    void t4OnlyAddedNodesCanBeRemoved() {
        open(1);
        addUnder("1001", 201L, 202L);
        tree.select(idOf("Dept2/Sales"));
        view.click("bar_remove");
        // Removing Sales removes East with it.
        assertEquals("HQ(Dept2,Dept1(Sub),Dept3)", shown());
        // the removed child can be added again with its parent
        addUnder("1001", 201L, 202L);
        assertEquals("HQ(Dept2(Sales(East)),Dept1(Sub),Dept3)", shown());
        // another org named Sales is skipped beside Sales, and can be added there once Sales is removed
        addUnder("1001", 204L, 203L);
        tree.select(idOf("Dept2/Sales"));
        view.click("bar_remove");
        addUnder("1001", 204L);
        // Dept1 (203) was added by the second pick; Sales 204 only once the first Sales was gone.
        assertEquals("HQ(Dept2(Dept1,Sales),Dept1(Sub),Dept3)", shown());
        tree.select("101");
        // Only nodes added on this page can be removed, and the refused removal leaves the tree as
        // it was.
        assertEquals("只可移除新增的组织。", assertThrows(KDBizException.class, () -> view.click("bar_remove")).getMessage());
        assertEquals("HQ(Dept2(Dept1,Sales),Dept1(Sub),Dept3)", shown());
    }
}
