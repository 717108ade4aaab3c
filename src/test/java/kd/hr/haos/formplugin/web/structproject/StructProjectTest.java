/*
 * Exercises the org-pool list page for a structure project and the virtual-org detail form opened
 * from it, driving both through the host's in-memory Store and FormView objects. Every test starts
 * from one seed: project 10, which includes virtual orgs, and project 20, which does not; six
 * admin orgs; struct rows that place those orgs in each project by long number; and a system
 * parameter for creator permission. Tests open pages with openList or openDetail, then click
 * buttons, links or pickers. They assert on notifications, child forms shown, operations queued on
 * a page and page-cache entries. The l tests cover the list page, and the d tests cover the detail
 * form and import.
 */
package kd.hr.haos.formplugin.web.structproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

class StructProjectTest {
    /**
     * The exact notification a page receives when it asks for project 10's edit lock while another
     * page holds it, compared verbatim including the "error:" prefix.
     */
    private static final String LOCKED = "error:当前单据已在其他页签中打开，如需继续操作，请关闭单据后重试，或重新登录后，再次尝试。";

    @BeforeEach
    void seed() {
        // Reset before reseeding so that locks, shown forms and data left by an earlier test
        // cannot change the result of this one.
        Host.reset();
        // User 1 is the creator of both seeded projects, which the rights checks in l6 rely on.
        RequestContext.setCurrentUser(1L);
        Store.seed("haos_structproject", "[{id: 10, name: 'P', rootorg: {id: 1}, creator: {id: 1}, org: {id: 1}, isincludevirtualorg: true},"
                + "{id: 20, name: 'Q', rootorg: {id: 1}, creator: {id: 1}, org: {id: 1}, isincludevirtualorg: false}]");
        Store.seed("haos_adminorg", "[{id: 1, boid: 1, number: 'R', name: 'Root'}, {id: 2, boid: 2, number: 'A', name: 'East'},"
                + "{id: 3, boid: 3, number: 'V1', name: 'Virt', isvirtualorg: true, struct_parent_org: 2},"
                + "{id: 4, boid: 4, number: 'B', name: 'West'}, {id: 5, boid: 5, number: 'V2', name: 'Sub', isvirtualorg: true},"
                + "{id: 6, boid: 6, number: 'C', name: 'Other'}]");
        // Each entry is "project org longnumber"; for example, "10 3 !1!2!3" places Virt (3) under
        // East (2) under Root (1) in project 10, and "10 5 !1!2!3!5" makes Sub a sub-org of Virt.
        for (String s : "10 1 !1,10 2 !1!2,10 3 !1!2!3,10 5 !1!2!3!5,10 4 !1!4,20 1 !1,20 6 !1!6".split(",")) {
            String[] f = s.split(" ");
            Store.seed("haos_adminorgstruct", "{structproject: " + f[0] + ", adminorg: " + f[1] + ", structlongnumber: '" + f[2]
                    + "', bsed: 0, bsled: 4102444800000}");
        }
        // Seeded true for org 1; l6 checks that user 1, the creator, then gets rights on the
        // detail form and user 2 does not.
        Store.seed("bos_sysparam", "{appid: 'homs', org: 1, key: 'creatorhaspermission', value: true}");
    }

    /**
     * The root org and project ids travel as custom params and the structproject field is also set
     * to 10, so the page starts on project 10; lookUp switches the page into picker mode, which l6
     * shows suppresses the detail caption.
     */
    private static FormView openList(boolean lookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("haos_orgpoollist");
        parameter.setBillFormId("haos_virtualorgdetail");
        parameter.setLookUp(lookUp);
        parameter.setCustomParam("rootorg", "1");
        parameter.setCustomParam("struct_project_ids", "[10]");
        FormView list = Host.open(parameter);
        list.getModel().setValue("structproject", 10L);
        return list;
    }

    /** the virtual org "Virt" (id 3, under East) opened from its link in the list */
    private static FormView openDetail() {
        FormView list = openList(false);
        BillList.of(list).clickLink(2);
        // The detail is the list's first shown form, so its getParentView is this list, which d2
        // and d3 read caches and operations from.
        return list.getShownForms().get(0);
    }

    /**
     * Reduces queued operations to their keys so that tests can compare them with a plain list
     * such as List.of("refresh").
     */
    private static List<String> keys(List<FormOperate> operations) {
        return operations.stream().map(FormOperate::getOperateKey).collect(Collectors.toList());
    }

    @Test
    void l1EditStructLocksOncePerPageAndRefusesOtherPages() {
        FormView a = openList(false);
        FormView b = openList(false);
        a.click("struct_edit");
        // A second click from the page that already holds the lock raises nothing, so the lock is
        // held per page and not per click.
        a.click("struct_edit");
        b.click("struct_edit");
        assertEquals(List.of(), a.getNotifications());
        assertEquals(List.of(LOCKED), b.getNotifications());
        assertTrue(b.getShownForms().isEmpty());
    }

    @Test
    void l1StalePageIsRefusedWithoutTakingTheLock() {
        FormView list = openList(false);
        // Pointing the project at root 2 makes the page stale; the first click is refused as
        // modified, and after the delete the second is refused as deleted.
        Store.seed("haos_structproject", "{id: 10, name: 'P', rootorg: {id: 2}}");
        list.click("struct_edit");
        Store.delete("haos_structproject", 10L);
        list.click("struct_edit");
        assertEquals(List.of("error:该管理架构根节点已被修改,请刷新页面后进入。", "error:该管理架构已被删除,请刷新页面后进入。"),
                list.getNotifications());
        assertTrue(list.getShownForms().isEmpty());
        // Restoring the row lets another page take the lock at once, which proves that neither
        // refused click took it.
        Store.seed("haos_structproject", "{id: 10, name: 'P', rootorg: {id: 1}}");
        FormView other = openList(false);
        other.click("struct_edit");
        assertEquals(List.of(), other.getNotifications());
    }

    @Test
    void l2ClosingTheStructProjectFormShowsItsMessageAndReleasesTheLock() {
        FormView a = openList(false);
        FormView b = openList(false);
        a.click("struct_edit");
        FormView edit = a.getShownForms().get(0);
        assertEquals("haos_structproject", edit.getFormShowParameter().getFormId());
        assertEquals(10L, edit.getFormShowParameter().getPkId());
        // The message handed back is shown on page a as a success, and closing the form releases
        // the lock, so b gets it and a is then refused with LOCKED.
        edit.returnDataToParent("架构已保存");
        edit.close();
        b.click("struct_edit");
        a.click("struct_edit");
        assertEquals(List.of(), b.getNotifications());
        assertEquals(1, b.getShownForms().size());
        assertEquals(List.of("success:架构已保存", LOCKED), a.getNotifications());
    }

    @Test
    void l3OrgChartOpensWithTheProject() {
        FormView list = openList(false);
        list.click("orgchart");
        ListShowParameter chart = (ListShowParameter) list.getShownForms().get(0).getFormShowParameter();
        assertEquals("homs_orgchart", chart.getBillFormId());
        // The project id reaches the chart as the string "10", not as a number.
        assertEquals("10", chart.getCustomParam("showStructProjectType"));
    }

    @Test
    void l4ImportRefreshesTheListOnce() {
        FormView list = openList(false);
        BillList.of(list).importData(List.of(Map.of("number", "N1", "name", "New")));
        // After import the list has 7 rows, only one refresh is queued, and the isimport
        // page-cache flag is cleared.
        assertEquals(7, BillList.of(list).getRows().size());
        assertEquals(List.of("refresh"), keys(list.getOperations()));
        assertNull(list.getPageCache().get("isimport"));
    }

    @Test
    void l5VirtualOrgColumnOnlyForProjectsWithVirtualOrgs() {
        FormView list = openList(false);
        list.click("refresh");
        // The isvirtualorg column appears for project 10, whose isincludevirtualorg is true, and
        // is dropped once the page switches to project 20.
        assertEquals(List.of("number", "name", "isvirtualorg"), BillList.of(list).getColumnKeys());
        list.getModel().setValue("structproject", 20L);
        list.click("refresh");
        assertEquals(List.of("number", "name"), BillList.of(list).getColumnKeys());
    }

    @Test
    void l6VirtualOrgLinkOpensItsDetailWithCreatorRights() {
        FormView list = openList(false);
        // Row 2 is Virt and row 1 is not a virtual org: only Virt's form gets the "P-Virt" caption
        // (project name, then org name), view status, its pk and the custom params, while row 1's
        // form has no caption.
        BillList.of(list).clickLink(2);
        BillList.of(list).clickLink(1);
        FormShowParameter virt = list.getShownForms().get(0).getFormShowParameter();
        assertEquals("P-Virt", virt.getCaption());
        assertEquals(OperationStatus.VIEW, virt.getStatus());
        assertEquals(3L, virt.getPkId());
        assertEquals(Map.of("custom_parent_f7_prop", "boid", "structproject", "10", "edit", "true"), virt.getCustomParams());
        assertTrue(virt.isHasRight());
        assertNull(list.getShownForms().get(1).getFormShowParameter().getCaption());

        // User 2 did not create the project, so the same link opens without rights; in lookup mode
        // the link opens with no caption.
        RequestContext.setCurrentUser(2L);
        FormView other = openList(false);
        BillList.of(other).clickLink(2);
        assertFalse(other.getShownForms().get(0).getFormShowParameter().isHasRight());
        FormView lookUp = openList(true);
        BillList.of(lookUp).clickLink(2);
        assertNull(lookUp.getShownForms().get(0).getFormShowParameter().getCaption());
    }

    @Test
    void d1ParentOrgShowsItsLongNameInTheProject() {
        FormView detail = openDetail();
        // West's long number in project 10 is !1!4, so its long name joins Root and West with "_";
        // clearing the parent clears the name.
        detail.getModel().setValue("struct_parent_org", 4L);
        assertEquals("Root_West", detail.getModel().getValue("parent_struct_name"));
        detail.getModel().setValue("struct_parent_org", null);
        assertNull(detail.getModel().getValue("parent_struct_name"));
    }

    @Test
    void d2ModifyTurnsToEditing() {
        FormView detail = openDetail();
        assertFalse(detail.isVisible("savebtn") || detail.isVisible("parent_struct_name"));
        detail.click("modifybtn");
        assertEquals(OperationStatus.EDIT, detail.getStatus());
        assertTrue(detail.isVisible("savebtn") && detail.isVisible("parent_struct_name"));
        assertFalse(detail.isVisible("modifybtn") || detail.isVisible("struct_name"));
        // "2" is East, Virt's current struct parent, recorded on the list's cache when editing
        // starts.
        assertEquals("2", detail.getParentView().getPageCache().get("oldModifyParentId"));
    }

    @Test
    void d3SaveHandsOverTheProjectAndTheParentSearchesTheNode() {
        FormView detail = openDetail();
        detail.click("modifybtn");
        detail.pickF7("struct_parent_org", 4L);
        detail.click("savebtn");
        // The second queued operation carries the project ids as a JSON string, "\"10\"", and
        // saving leaves the model unchanged.
        assertEquals("\"10\"", detail.getOperations().get(1).getOption().getVariableValue("struct_project_ids"));
        assertFalse(detail.getModel().getDataChanged());
        FormView list = detail.getParentView();
        assertEquals(List.of("searchnode"), keys(list.getOperations()));
        // The list searches for the new parent 4, and the edited node 3 is kept as modifyNodeId.
        assertEquals("4", list.getPageCache().get("searchnode"));
        assertEquals("3", list.getPageCache().get("modifyNodeId"));
    }

    @Test
    void d4ParentPickerExcludesOwnSubOrgsAndLooksUpPermittedProjectOrgs() {
        FormView detail = openDetail();
        BeforeF7SelectEvent[] seen = new BeforeF7SelectEvent[1];
        ((BasedataEdit) detail.getControl("struct_parent_org")).addBeforeF7SelectListener(e -> seen[0] = e);
        // A click picker excludes Virt (3) and its sub-org Sub (5), leaving 1, 2, 4 and 6.
        assertEquals(List.of(1L, 2L, 4L, 6L), detail.showF7("struct_parent_org", "click"));
        assertEquals("上级组织", seen[0].getFormShowParameter().getCaption());
        assertEquals(Map.of("struct_project_ids", "[\"10\"]", "struct_project_visible", "false"),
                seen[0].getFormShowParameter().getCustomParams());
        Store.seed("perm_orgteam", "[{user: 1, structproject: 10, orgteam: 2}, {user: 1, structproject: 10, orgteam: 4},"
                + "{user: 1, structproject: 10, orgteam: 6}]");
        // With orgs 2, 4 and 6 permitted for user 1 in project 10, the lookup list gives 2 and 4
        // only; org 6 has a struct row only in project 20, and org 1 is not permitted.
        assertEquals(List.of(2L, 4L), detail.showF7("struct_parent_org", "getLookUpList"));
    }

    @Test
    void d5ImportRefusesARepeatedNumberAndClearsFieldsAbsentFromTheSource() {
        Map<Integer, String> refused = BillList.of(openList(false)).importData(List.of(
                Map.of("number", "V7", "isvirtualorg", true), Map.of("number", "V7", "isvirtualorg", true),
                Map.of("number", "NULL", "isvirtualorg", true), Map.of("number", "NULL", "isvirtualorg", true),
                Map.of("number", "N8", "isvirtualorg", false)));
        // Refusals are keyed by zero-based row index: row 1 repeats V7, while the two "NULL" rows
        // are both accepted.
        assertEquals(Map.of(1, "组织编码“V7”在本模板已存在，请修改。"), refused);
        DynamicObject virt = Store.load("haos_adminorg", new QFilter("number", "=", "V7").toArray(), null).get(0);
        // Fields absent from the import source, such as parentorg and org, end up null on the
        // virtual row.
        assertNull(virt.get("parentorg"));
        assertNull(virt.get("org"));
        assertEquals(946684800000L, virt.getDate("bsed").getTime());
        DynamicObject plain = Store.load("haos_adminorg", new QFilter("number", "=", "N8").toArray(), null).get(0);
        // The non-virtual row N8 gets no bsed, but it takes org 1.
        assertNull(plain.get("bsed"));
        assertEquals(1L, plain.getLong("org.id"));
        // Both "NULL" rows are stored with a null number, so two rows match "is null".
        assertEquals(2, Store.load("haos_adminorg", new QFilter("number", "is null", null).toArray(), null).size());
    }
}
