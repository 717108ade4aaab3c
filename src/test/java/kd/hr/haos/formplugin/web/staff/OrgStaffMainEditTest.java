/*
 * Drives the staff form haos_staff through Host, one user task per test. The tasks are opening,
 * creating, modifying, saving, enabling and disabling, summing, copying, adding and deleting
 * dimension rows, importing, field changes, tab switching, pickers and per-org permissions. The
 * seed has managing org 10 ("!A") with enabled children 11 and 12, a disabled child 13, org 14
 * whose code "!AB" only shares a prefix, and a second root 20. Staff project 1 is created by org A
 * with strategy "3" and dimensions 1010 and 1020. Records 500 and 501 differ only in name and
 * enable value.
 */
package kd.hr.haos.formplugin.web.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/** The staff form (haos_staff) driven through the stand-in host, one test per job S1-S14. */
class OrgStaffMainEditTest {
    /**
     * Permission row template whose two %d slots take the user id and the org id.
     */
    private static final String PERM = "{'user':%d,'appid':'homs','entity':'haos_staff','permitem':'4730fc9f000029ae','org':%d}";
    private static final String DIMS = "'bstaffdimension':[%s]";
    /**
     * Extra dimension 1060 bound to job-level base data, seeded by the tests that add or delete
     * job-level rows.
     */
    private static final String EXT_DIM = "{'id':1060,'staffdimension':'joblevel','basedata':{'id':9,'number':'hbjm_joblevelhr'}}";

    @BeforeEach
    void seed() {
        Host.reset();
        RequestContext.setCurrentUser(1L);
        seed("haos_adminorg", "[{'id':10,'boid':10,'number':'A','name':'总部','structlongnumber':'!A','enable':'1','iscurrentversion':'0'},"
                + "{'id':11,'boid':11,'number':'A1','name':'一部','structlongnumber':'!A!A1','enable':'1','iscurrentversion':'0'},"
                + "{'id':12,'boid':12,'number':'A2','name':'二部','structlongnumber':'!A!A2','enable':'1','iscurrentversion':'0'},"
                + "{'id':13,'boid':13,'number':'A9','name':'停用','structlongnumber':'!A!A9','enable':'0','iscurrentversion':'0'},"
                + "{'id':14,'boid':14,'number':'AB','name':'旁部','structlongnumber':'!AB','enable':'1','iscurrentversion':'0'},"
                + "{'id':20,'boid':20,'number':'B','name':'分部','structlongnumber':'!B','enable':'1','iscurrentversion':'0'}]");
        seed("haos_staffdimension", "[{'id':1010,'name':'岗位'},{'id':1020,'name':'职位'},{'id':1050,'name':'用工关系类型'}]");
        seed("haos_staffcycle", "[{'id':1010,'number':'1010_S'},{'id':1030,'number':'1030_S'}]");
        seed("haos_staffproject", "[{'id':1,'createorg':{'number':'A'},'controlstrategy':'3','staffdimension':"
                + "[{'fbasedataid':{'id':1010}},{'fbasedataid':{'id':1020}}]},{'id':2,'createorg':{'number':'B'}}]");
        seed("hbjm_jobhr", "[{'id':201,'name':'J1','createorg':{'number':'A'}},{'id':202,'name':'J2','createorg':{'number':'B'}},"
                + "{'id':203,'name':'J3','createorg':{'number':'A1'}},{'id':204,'name':'J4','createorg':{'number':'A'}}]");
        seed("hbss_laborreltype", "[{'id':301,'name':'L1','enable':'1'},{'id':302,'name':'L2','enable':'0'}]");
        seed("hbpm_positionhr", "[{'id':401,'name':'P1','adminorg':11,'enable':'1'}]");
        // Row 0 (org 10) has dimensions 1010 and 1020, position 401 with yearly 4 and job 201 with
        // yearly 3. Row 1 (org 11) has only dimension 1050.
        String rows = "'bentryentity':[{'buseorg':10,'bstructlongnumber':'!A','byearstaff':5," + String.format(DIMS, "1010,1020")
                + ",'centryentity':[{'cposition':401,'cyearstaff':4}],'dentryentity':[{'djob':201,'dyearstaff':3}]},"
                + "{'buseorg':11,'bstructlongnumber':'!A!A1','byearstaff':2," + String.format(DIMS, "1050") + "}]";
        // Record 501 carries enable "10", unlike record 500's "1".
        seed("haos_staff", "[{'id':500,'name':'S','enable':'1','org':10,'year':1750000000000,'staffcycle':1030,'staffproject':1," + rows
                + "},{'id':501,'name':'T','enable':'10','org':10,'year':1750000000000,'staffcycle':1030,'staffproject':1," + rows + "}]");
    }

    private static void seed(String entity, String json) {
        // Single quotes become double quotes before storing.
        Store.seed(entity, json.replace('\'', '"'));
    }

    private static FormShowParameter param(String formId, Object pk, OperationStatus status) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        p.setStatus(status);
        return p;
    }

    private static ListShowParameter staffList(String formId) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        p.setBillFormId("haos_staff");
        return p;
    }

    private static FormView open(Object pk, OperationStatus status) {
        return Host.open(param("haos_staff", pk, status));
    }

    private static FormView openEdit(Object pk) {
        FormShowParameter p = param("haos_staff", pk, OperationStatus.EDIT);
        p.setCustomParam("opentype", "1");
        // Opentype "1" opens for editing, and the form then adds a row for org 12, which is
        // missing from the stored rows.
        return Host.open(p);
    }

    private static FormView last(FormView view) {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    private static List<Long> ids(DynamicObjectCollection rows, String field) {
        return rows.stream().map(r -> r.getLong(field)).collect(Collectors.toList());
    }

    private static List<DynamicObject> tasks() {
        // All rows of the schedule task table, running or not.
        return Store.load(ScheduleServiceHelper.TASK_TABLE, null, null);
    }

    @Test
    void s1OpenSavedRecord() {
        // Record 502 is disabled and has no rows; it is the third link in the list.
        seed("haos_staff", "{'id':502,'name':'U','enable':'0','org':10}");
        FormView list = Host.open(staffList("bos_list"));
        // Link 0 opens record 500 in view mode, and that page now holds its lock.
        BillList.of(list).clickLink(0);
        FormView view = last(list);
        assertEquals(OperationStatus.VIEW, view.getStatus());
        assertEquals(List.of(10L, 11L), ids(view.getModel().getEntryEntity("bentryentity"), "buseorg.id"));
        // The job grid shows the jobs of row 0.
        assertEquals(List.of(201L), ids(view.getModel().getEntryEntity("dentryentity"), "djob.id"));
        assertTrue(view.isVisible("bar_modify") && view.isVisible("bar_disable"));
        assertFalse(view.isVisible("bar_save") || view.isVisible("bar_enable"));
        assertTrue(view.isVisible("exportposition") && view.isVisible("tabpage_job"));
        // Export buttons follow the current tab, which is the position tab here.
        assertFalse(view.isVisible("exportjob") || view.isVisible("tabpage_laborreltype"));
        FormView second = open(500L, OperationStatus.VIEW);
        assertFalse(second.isVisible("bar_modify") || second.isVisible("bar_disable"));
        // A second page on the locked record gets neither modify nor disable.
        assertTrue(second.getNotifications().contains("tip:数据已被其他页面锁定，请稍后再试。"));
        BillList.of(list).clickLink(1);
        // Record 501, with enable "10", offers enable instead of disable.
        assertTrue(last(list).isVisible("bar_modify") && last(list).isVisible("bar_enable"));
        assertFalse(last(list).isVisible("bar_save") || last(list).isVisible("bar_disable"));
        FormView picker = Host.open(staffList("bos_listf7"));
        BillList.of(picker).clickLink(2);
        // Opened from an F7 picker list, the record shows neither modify nor enable.
        assertFalse(last(picker).isVisible("bar_modify") || last(picker).isVisible("bar_enable"));
    }

    @Test
    void s2NewRecordFromOrg() {
        FormView view = open(null, OperationStatus.ADDNEW);
        assertTrue(view.isVisible("bar_save") && !view.isVisible("bar_modify"));
        FormView other = open(null, OperationStatus.ADDNEW);
        // New records take no lock, so a second new form opens without a notice.
        assertTrue(other.isVisible("bar_save") && other.getNotifications().isEmpty());
        view.pickF7("org", 10L);
        // Picking the managing org adds a row for it and for each enabled org under "!A". Org 13
        // is disabled, and "!AB" does not start with "!A!".
        assertEquals(List.of(10L, 11L, 12L), ids(view.getModel().getEntryEntity("bentryentity"), "buseorg.id"));
        view.getModel().setValue("year", new Date());
        view.pickF7("staffcycle", 1010L);
        view.pickF7("staffproject", 1L);
        // Staff project 1 brings its control strategy "3", which shows the elastic control and
        // makes the elastic count mandatory.
        assertEquals("3", view.getModel().getValue("staffcontrolstrategy"));
        assertTrue(view.isVisible("staffelasticcontrol") && view.isMustInput("staffelasticcount"));
        // Cycle 1010 switches the rows to monthly columns.
        assertTrue(view.isVisible("bmonthstaff1") && !view.isVisible("byearstaff"));
        assertTrue(view.isVisible("tabpage_position") && view.isVisible("tabpage_job") && !view.isVisible("tabpage_laborreltype"));
        view.clickRow("bentryentity", 1);
        // Clicking the row for org 11 loads its enabled position 401. The row has the position
        // dimension from project 1 and holds no positions yet.
        assertEquals(List.of(401L), ids(view.getModel().getEntryEntity("centryentity"), "cposition.id"));
        view.pickF7("org", 20L);
        assertTrue(view.getConfirmMessage().startsWith("重新选择组织后"));
        view.answerConfirm(MessageBoxResult.No);
        // Declining keeps org 10 and all three rows.
        assertEquals(10L, ((DynamicObject) view.getModel().getValue("org")).getLong("id"));
        assertEquals(3, view.getModel().getEntryEntity("bentryentity").size());
        view.pickF7("org", 20L);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of(20L), ids(view.getModel().getEntryEntity("bentryentity"), "buseorg.id"));
        // Accepting rebuilds the rows for org 20 and moves the current org team to it.
        assertEquals(20L, ((DynamicObject) view.getModel().getValue("orgteam")).getLong("id"));
    }

    @Test
    void s3Modify() {
        FormView view = open(500L, OperationStatus.VIEW);
        view.click("bar_modify");
        // Without permission, the click leaves the form in view mode.
        assertEquals(OperationStatus.VIEW, view.getStatus());
        seed(PermissionServiceHelper.PERM_TABLE, String.format(PERM, 1, 0));
        view.click("bar_modify");
        assertEquals(OperationStatus.EDIT, view.getStatus());
        assertTrue(view.isVisible("bar_save") && !view.isVisible("bar_modify") && !view.isVisible("bar_disable"));
        assertEquals("变更编制信息-S", view.getTitle());
    }

    @Test
    void s4Save() {
        FormView view = openEdit(500L);
        view.click("bar_save");
        DynamicObjectCollection duty = Store.loadByPk("haos_staff", 500L).getDynamicObjectCollection("aentryentity");
        // Saving writes one duty row per use org, each counted with its subordinates: 5+2+0 for
        // org 10, 2 for org 11 and 0 for org 12.
        assertEquals(List.of(10L, 11L, 12L), ids(duty, "adutyorg.id"));
        assertEquals(List.of(7L, 2L, 0L), ids(duty, "astaffcount"));
        assertEquals(OperationStatus.VIEW, view.getStatus());
        assertTrue(view.isVisible("bar_modify") && view.isVisible("bar_disable") && !view.isVisible("bar_save"));
        assertEquals("编制信息-S", view.getTitle());
        // Exactly one sync task is scheduled, for managing org 10, and its completion message is
        // shown.
        assertEquals(1, tasks().size());
        assertEquals(10L, tasks().get(0).getLong("params.orgid"));
        Date firstDay = Date.from(LocalDate.of(2025, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals(firstDay, tasks().get(0).getDate("params.startdate"));
        assertTrue(view.getNotifications().contains("message:[批量同步]-员工占编信息任务完成"));
        seed(ScheduleServiceHelper.TASK_TABLE, "{'taskclassname':'" + tasks().get(0).getString("taskclassname")
                + "','params':{'orgid':10},'status':'running'}");
        view.click("bar_save");
        // While a task of the same class for org 10 is running, saving schedules no new one. The
        // count stays at the first task plus the seeded one.
        assertEquals(2, tasks().size());
        FormView fresh = open(null, OperationStatus.ADDNEW);
        fresh.pickF7("org", 20L);
        fresh.click("bar_save");
        assertTrue(fresh.getNotifications().contains("error:请填写必录项：name、year、staffcycle、staffproject"));
        // A save with required fields missing stores nothing, so only 500 and 501 remain.
        assertEquals(2, Store.load("haos_staff", null, null).size());
        fresh.getModel().setValue("name", "N");
        fresh.getModel().setValue("year", new Date());
        fresh.pickF7("staffcycle", 1010L);
        fresh.pickF7("staffproject", 2L);
        fresh.click("bar_save");
        assertTrue(fresh.isVisible("bar_modify") && fresh.isVisible("bar_enable") && !fresh.isVisible("bar_save"));
        // The newly saved record is shown with enable, not disable, and no further task is
        // scheduled.
        assertEquals(2, tasks().size());
    }

    @Test
    void s5EnableDisable() {
        FormView view = open(500L, OperationStatus.VIEW);
        view.click("bar_disable");
        // Disabling stores "0" and schedules no task.
        assertEquals("0", Store.loadByPk("haos_staff", 500L).getString("enable"));
        assertTrue(view.isVisible("bar_enable") && !view.isVisible("bar_disable"));
        assertEquals(0, tasks().size());
        view.click("bar_enable");
        assertEquals("1", Store.loadByPk("haos_staff", 500L).getString("enable"));
        assertTrue(view.isVisible("bar_disable") && !view.isVisible("bar_enable"));
        assertEquals(OperationStatus.VIEW, view.getStatus());
        // Enabling stores "1", keeps view mode and schedules exactly one task.
        assertEquals(1, tasks().size());
    }

    @Test
    void s6Sum() {
        FormView fresh = open(null, OperationStatus.ADDNEW);
        fresh.click("sum");
        // Summing needs a period chosen first.
        assertTrue(fresh.getNotifications().contains("tip:请先选择填报期间后再汇总计算。"));
        FormView view = open(500L, OperationStatus.VIEW);
        view.click("sum");
        // Summing on a saved record also needs selected use-org rows.
        assertTrue(view.getNotifications().contains("tip:请先选择需要汇总计算的组织编制明细数据。"));
        view.selectRows("bentryentity", 0);
        view.click("sum");
        view.answerConfirm(MessageBoxResult.Yes);
        // Row 0's yearly number becomes 4, its position row's value, rather than job 201's 3. With
        // org 11's 2, the total with subordinates is 6.
        assertEquals(4L, view.getModel().getEntryRowEntity("bentryentity", 0).getLong("byearstaff"));
        assertEquals(6L, view.getModel().getEntryRowEntity("bentryentity", 0).getLong("byearstaffnumwithsub"));
    }

    @Test
    void s7Copy() {
        seed("haos_staff", "{'id':502,'org':10,'staffcycle':1030,'bentryentity':[{'buseorg':10}]}");
        FormView bare = open(502L, OperationStatus.VIEW);
        bare.click("copyuseorgdetail");
        bare.click("copymuldimendetail");
        // Each copy button needs selected rows, so a record with one bare row only gets a tip for
        // each.
        assertTrue(bare.getNotifications().containsAll(List.of("tip:请勾选需要复制的组织编制明细数据。",
                "tip:请勾选需要复制的维度编制明细数据。")));
        FormView view = open(500L, OperationStatus.VIEW);
        view.selectRows("bentryentity", 0);
        view.click("copyuseorgdetail");
        assertEquals("haos_useorgcyclecopy", last(view).getFormShowParameter().getFormId());
        // Copy dialogs open modal.
        assertEquals(ShowType.Modal, last(view).getFormShowParameter().getOpenStyle().getShowType());
        view.selectRows("centryentity", 0);
        view.click("copymuldimendetail");
        assertEquals("haos_multicyclecopy", last(view).getFormShowParameter().getFormId());
    }

    @Test
    void s8AddRows() {
        seed("haos_staffdimension", EXT_DIM);
        seed("hbjm_joblevelhr", "[{'id':601,'joblevelscm':{'iscurrentversion':'1'}},{'id':602,'joblevelscm':{'iscurrentversion':'0'}}]");
        FormView view = open(500L, OperationStatus.VIEW);
        view.click("addjob");
        assertEquals("hbjm_jobtreelistf7", last(view).getFormShowParameter().getFormId());
        last(view).pickRows(201L, 202L, 203L, 204L);
        // Job 201 is already present, and 202 and 203 are created by orgs other than A, so only
        // 204 is added.
        assertEquals(List.of(201L, 204L), ids(view.getModel().getEntryEntity("dentryentity"), "djob.id"));
        view.click("addlaborreltype");
        last(view).pickRows(301L, 302L);
        // Disabled labor type 302 is dropped.
        assertEquals(List.of(301L), ids(view.getModel().getEntryEntity("eentryentity"), "elaborreltype.id"));
        view.click("addjoblevel");
        assertEquals("bos_listf7", last(view).getFormShowParameter().getFormId());
        last(view).pickRows(601L, 602L);
        // Only levels whose scheme is the current version are added.
        assertEquals(List.of(601L), ids(view.getModel().getEntryEntity("fentryentity"), "fjoblevel.id"));
    }

    @Test
    void s9DeleteRows() {
        seed("haos_staffdimension", EXT_DIM);
        FormView view = open(500L, OperationStatus.VIEW);
        for (String[] tip : new String[][]{{"deletejob", "职位"}, {"deletelaborreltype", "用工关系类型"}, {"deletejoblevel", ""}}) {
            view.click(tip[0]);
            // With nothing selected, each delete button gives a tip naming its kind; the job-level
            // tip names none.
            assertTrue(view.getNotifications().contains("tip:请勾选需要删除的" + tip[1] + "数据。"));
        }
        view.click("addjob");
        last(view).pickRows(204L);
        view.selectRows("dentryentity", 0, 1);
        view.click("deletejob");
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of(201L), ids(view.getModel().getEntryEntity("dentryentity"), "djob.id"));
        // On the enabled record, saved job J1 is refused while the newly added 204 is deleted. The
        // outcome is summed up in one message.
        assertTrue(view.getNotifications().contains("message:单据总条数：2，删除成功条数：1，删除失败总条数：1。“J1”编制信息已启用，不可删除。"));
        FormView draft = open(501L, OperationStatus.VIEW);
        draft.selectRows("dentryentity", 0);
        draft.click("deletejob");
        draft.answerConfirm(MessageBoxResult.Yes);
        // On record 501, the saved job can be deleted.
        assertTrue(draft.getModel().getEntryEntity("dentryentity").isEmpty());
    }

    @Test
    void s10Import() {
        FormView fresh = open(null, OperationStatus.ADDNEW);
        fresh.click("importuseorgdetail");
        // Importing needs the header fields that the tip lists.
        assertTrue(fresh.getNotifications().contains("tip:有内容未按要求填写：组织体系管理组织、编制年份、填报期间、控编规则;"));
        FormView view = openEdit(500L);
        view.click("importuseorgdetail");
        view.importEntryRows("dentryentity_import", List.of(Map.of("duseorg_import", 10L, "djob_import", 204L, "dyearstaff_import", 6),
                Map.of("duseorg_import", 10L, "djob_import", 201L, "dyearstaff_import", 8)));
        view.importEntryRows("bentryentity_import", List.of(Map.of("buseorg_import", 11L, "byearstaff_import", 9)));
        DynamicObjectCollection useOrgs = view.getModel().getEntryEntity("bentryentity");
        assertEquals(List.of(5L, 9L, 0L), ids(useOrgs, "byearstaff"));
        // Org 11's row gets yearly 9, so org 10's total becomes 5+9+0 = 14.
        assertEquals(List.of(14L, 9L, 0L), ids(useOrgs, "byearstaffnumwithsub"));
        assertEquals(List.of(201L, 204L), ids(useOrgs.get(0).getDynamicObjectCollection("dentryentity"), "djob.id"));
        assertEquals(List.of(8L, 6L), ids(useOrgs.get(0).getDynamicObjectCollection("dentryentity"), "dyearstaff"));
        // The import grid is emptied after use.
        assertTrue(view.getModel().getEntryEntity("dentryentity_import").isEmpty());
        view.getModel().deleteEntryData("bentryentity");
        view.click("importuseorgdetail");
        // With every use-org row deleted, the import stops with a tip.
        assertTrue(view.getNotifications().contains("tip:组织体系管理组织“总部”下，无启用的行政组织，无法导入。"));
    }

    @Test
    void s11FieldChanges() {
        FormView view = openEdit(500L);
        view.getModel().setValue("staffcontrolstrategy", "3");
        // Strategy "3" on the header shows the percent field and makes elastic control mandatory.
        assertTrue(view.isVisible("staffpercent") && view.isMustInput("staffelasticcontrol"));
        view.getModel().setValue("staffelasticcount", -1);
        assertTrue(view.getNotifications().contains("error:弹性额度只能填写正整数，请修改。"));
        // A negative elastic count is rejected and reset to 0.
        assertEquals(0, view.getModel().getValue("staffelasticcount"));
        view.getModel().setValue("staffdimension", List.of(1050L));
        // Header dimensions are copied onto the added row for org 12, at index 2.
        assertEquals(1050L, view.getModel().getEntryRowEntity("bentryentity", 2).getDynamicObjectCollection("bstaffdimension").get(0).getLong("fbasedataid.id"));
        view.clickRow("bentryentity", 0);
        view.getModel().setValue("bstaffdimension", List.of(1010L), 0);
        // Dropping dimension 1020 from row 0 clears its job rows and hides the job tab.
        assertTrue(view.getModel().getEntryEntity("dentryentity").isEmpty());
        assertFalse(view.isVisible("tabpage_job"));
        view.getModel().setValue("bstaffdimension", List.of(1010L, 1020L), 0);
        // Adding 1020 back restores job 201 with its yearly 3.
        assertEquals(List.of(3L), ids(view.getModel().getEntryEntity("dentryentity"), "dyearstaff"));
        view.getModel().setValue("bcontrolstrategy", "3", 0);
        // Row strategy "3" shows that row's elastic control and makes its count mandatory.
        assertTrue(view.isVisible("belasticcontrol") && view.isMustInput("belasticcount"));
        view.getModel().setValue("byearstaff", 0, 0);
        view.getModel().setValue("byearstaff", 0, 1);
        view.getModel().setValue("staffcycle", 1010L);
        // Changing the cycle asks first; declining keeps cycle 1030.
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(1030L, ((DynamicObject) view.getModel().getValue("staffcycle")).getLong("id"));
        view.getModel().setValue("staffcycle", 1010L);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(1010L, ((DynamicObject) view.getModel().getValue("staffcycle")).getLong("id"));
        // After accepting, the job's yearly number reads 0 and the rows show month columns.
        assertEquals(List.of(0L), ids(view.getModel().getEntryEntity("dentryentity"), "dyearstaff"));
        assertTrue(view.isVisible("dmonthstaff12") && !view.isVisible("dyearstaff"));
        view.getModel().setValue("year", new Date());
        // With the year set to now, past months are locked, so month 1 is editable only when the
        // current month is the first. Month 12 of the labor-type rows stays editable.
        assertEquals(LocalDate.now().getMonthValue() == 1, view.isEnabled("bmonthstaff1"));
        assertTrue(view.isEnabled("emonthstaff12"));
        view.getModel().setValue("orgteam", 11L);
        // Setting org team 11 makes org 11's row the current one.
        assertEquals(1, view.getModel().getEntryCurrentRowIndex("bentryentity"));
    }

    @Test
    void s12RowClickAndTabs() {
        FormView view = open(500L, OperationStatus.VIEW);
        view.clickRow("bentryentity", 1);
        // Clicking row 1 sets the header org team to 11.
        assertEquals(11L, ((DynamicObject) view.getModel().getValue("orgteam")).getLong("id"));
        assertTrue(view.isVisible("tabpage_laborreltype") && !view.isVisible("tabpage_job"));
        // Row 1 has only dimension 1050, so the labor-type tab alone shows and becomes current.
        assertEquals("tabpage_laborreltype", ((Tab) view.getControl("tabap")).getCurrentTab());
        view.selectTab("tabap", "tabpage_job");
        assertTrue(view.isVisible("addjob") && view.isVisible("deletejob") && view.isVisible("exportjob"));
        // Toolbar buttons follow the current tab.
        assertFalse(view.isVisible("addlaborreltype") || view.isVisible("exportposition"));
    }

    @Test
    void s13Pickers() {
        FormView view = open(500L, OperationStatus.VIEW);
        // The org team picker offers the orgs of the use-org rows; the project picker offers only
        // project 1, which org A created.
        assertEquals(List.of(10L, 11L), view.showF7("orgteam", "click"));
        assertEquals(List.of(1L), view.showF7("staffproject", "click"));
    }

    @Test
    void s14ExtEditAndPermission() {
        FormView view = openEdit(500L);
        DynamicObjectCollection useOrgs = view.getModel().getEntryEntity("bentryentity");
        assertEquals(List.of(10L, 11L, 12L), ids(useOrgs, "buseorg.id"));
        // Opened for editing, the record gains a row for org 12, with totals 7, 2 and 0.
        assertEquals(List.of(7L, 2L, 0L), ids(useOrgs, "byearstaffnumwithsub"));
        assertEquals(10L, ((DynamicObject) view.getModel().getValue("orgteam")).getLong("id"));
        RequestContext.setCurrentUser(2L);
        // User 2 is granted org 11 only.
        seed(PermissionServiceHelper.PERM_TABLE, String.format(PERM, 2, 11));
        FormView fresh = open(null, OperationStatus.ADDNEW);
        fresh.pickF7("org", 10L);
        assertFalse(fresh.isEnabled("byearstaff", 0));
        // Yearly numbers are editable only on the permitted org's row.
        assertTrue(fresh.isEnabled("byearstaff", 1));
        fresh.clickRow("bentryentity", 1);
        assertTrue(fresh.isEnabled("dentryentity"));
        fresh.clickRow("bentryentity", 0);
        // The job grid is editable only while the permitted row is current.
        assertFalse(fresh.isEnabled("dentryentity"));
    }
}
