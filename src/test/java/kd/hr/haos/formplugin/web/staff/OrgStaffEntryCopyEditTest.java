/*
 * Checks the two copy dialogs opened from a staff record. The tests cover which months the dialog
 * offers and how copying a source month into target months changes the record's rows. Record 500
 * has use-org rows for orgs 10 and 11. Row 0 has month 1 = 5, month 3 = 9 and jobs 201 and 202
 * with month 1 values 2 and 7; row 1 has month 1 = 8. The record's year is taken from the current
 * time, so the months already past in this year matter.
 */
package kd.hr.haos.formplugin.web.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;

/** The copy forms (haos_useorgcyclecopy, haos_multicyclecopy) opened from a staff page, jobs C1-C3. */
class OrgStaffEntryCopyEditTest {
    /**
     * System parameter staffpastmonthmodify for org 10; once it is seeded, past months also become
     * copy targets.
     */
    private static final String PAST_MONTH_PARAM = "{'appid':'homs','org':10,'key':'staffpastmonthmodify','value':true}";

    private FormView staff;

    @BeforeEach
    void seed() {
        Host.reset();
        seed("haos_adminorg", "[{'id':10,'boid':10,'number':'A','name':'总部','structlongnumber':'!A','enable':'1'},"
                + "{'id':11,'boid':11,'number':'A1','name':'一部','structlongnumber':'!A!A1','enable':'1'}]");
        seed("haos_staffdimension", "[{'id':1010,'name':'岗位'},{'id':1020,'name':'职位'}]");
        seed("haos_staffcycle", "[{'id':1010,'number':'1010_S'}]");
        seed("hbjm_jobhr", "[{'id':201,'name':'J1'},{'id':202,'name':'J2'}]");
        seed("haos_staff", "{'id':500,'name':'S','enable':'1','org':10,'year':" + System.currentTimeMillis()
                + ",'staffcycle':1010,'bentryentity':[{'buseorg':10,'bstructlongnumber':'!A','bmonthstaff1':5,'bmonthstaff3':9,"
                + "'bstaffdimension':[1020],'dentryentity':[{'djob':201,'dmonthstaff1':2},{'djob':202,'dmonthstaff1':7}]},"
                + "{'buseorg':11,'bstructlongnumber':'!A!A1','bmonthstaff1':8,'bstaffdimension':[1020]}]}");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("haos_staff");
        p.setPkId(500L);
        p.setStatus(OperationStatus.VIEW);
        staff = Host.open(p);
    }

    private static void seed(String entity, String json) {
        // JSON is written with single quotes and turned into double quotes before storing.
        Store.seed(entity, json.replace('\'', '"'));
    }

    private FormView openCopy(String button) {
        staff.click(button);
        // The dialog is the last form shown by the staff view.
        return staff.getShownForms().get(staff.getShownForms().size() - 1);
    }

    private static List<String> items(FormView copy, String field) {
        return ((ComboEdit) copy.getControl(field)).getComboItems().stream().map(ComboItem::getValue)
                .collect(Collectors.toList());
    }

    private static void fill(FormView copy, String source, String targets) {
        copy.getModel().setValue("sourcecycle", source);
        // Targets are a multi-select value: months separated by commas, with a comma at each end.
        copy.getModel().setValue("targetcycle", targets);
        copy.getModel().setValue("sametimecopy", true);
    }

    private DynamicObject useOrgRow(int row) {
        return staff.getModel().getEntryRowEntity("bentryentity", row);
    }

    @Test
    void c1TargetMonths() {
        staff.selectRows("bentryentity", 0);
        FormView copy = openCopy("copyuseorgdetail");
        // Without the parameter, targets run from the current month to 12.
        List<String> fromNow = IntStream.rangeClosed(LocalDate.now().getMonthValue(), 12).mapToObj(String::valueOf)
                .collect(Collectors.toList());
        assertEquals(fromNow, items(copy, "targetcycle"));
        assertEquals(IntStream.rangeClosed(1, 12).mapToObj(String::valueOf).collect(Collectors.toList()), items(copy, "sourcecycle"));
        copy.getModel().setValue("sourcecycle", "4");
        // Picking a source does not widen the targets while past months are locked.
        assertEquals(fromNow, items(copy, "targetcycle"));
        seed("bos_sysparam", PAST_MONTH_PARAM);
        copy.getModel().setValue("sourcecycle", "4");
        // With the parameter, every month except source 4 is offered.
        assertEquals(List.of("1", "2", "3", "5", "6", "7", "8", "9", "10", "11", "12"), items(copy, "targetcycle"));
    }

    @Test
    void c2CopyUseOrgRows() {
        seed("bos_sysparam", PAST_MONTH_PARAM);
        staff.selectRows("bentryentity", 0);
        FormView copy = openCopy("copyuseorgdetail");
        fill(copy, "1", ",2,3,");
        copy.click("btnok");
        assertEquals("将覆盖目标周期原有编制数据，请确认是否需要复制？", copy.getConfirmMessage());
        // Declining keeps the data and leaves the dialog open.
        copy.answerConfirm(MessageBoxResult.No);
        assertEquals(9, useOrgRow(0).getInt("bmonthstaff3"));
        assertNull(useOrgRow(0).get("bmonthstaff2"));
        assertFalse(copy.isClosed());
        copy.click("btnok");
        copy.answerConfirm(MessageBoxResult.Yes);
        assertTrue(copy.isClosed());
        // Month 1's value 5 fills months 2 and 3, overwriting the earlier 9. The job sub-rows get
        // their own month 1 values, 2 and 7.
        assertEquals(List.of(5, 5), List.of(useOrgRow(0).getInt("bmonthstaff2"), useOrgRow(0).getInt("bmonthstaff3")));
        List<DynamicObject> jobs = useOrgRow(0).getDynamicObjectCollection("dentryentity");
        assertEquals(List.of(2, 2, 7, 7), List.of(jobs.get(0).getInt("dmonthstaff2"), jobs.get(0).getInt("dmonthstaff3"),
                jobs.get(1).getInt("dmonthstaff2"), jobs.get(1).getInt("dmonthstaff3")));
        // Unselected row 1 is not touched.
        assertNull(useOrgRow(1).get("bmonthstaff2"));
    }

    @Test
    void c3CopyDimensionRows() {
        seed("bos_sysparam", PAST_MONTH_PARAM);
        // Clicking row 0 and then opening the job tab makes row 0's job rows the grid that the
        // selection applies to.
        staff.clickRow("bentryentity", 0);
        staff.selectTab("tabap", "tabpage_job");
        staff.selectRows("dentryentity", 1);
        FormView copy = openCopy("copymuldimendetail");
        fill(copy, "1", ",4,");
        copy.click("btnok");
        // The dialog closes at once without asking.
        assertNull(copy.getConfirmMessage());
        assertTrue(copy.isClosed());
        List<DynamicObject> jobs = useOrgRow(0).getDynamicObjectCollection("dentryentity");
        assertNull(jobs.get(0).get("dmonthstaff4"));
        // Only the selected job 202 gets month 4; job 201 stays empty.
        assertEquals(7, jobs.get(1).getInt("dmonthstaff4"));
        // The use-org row's own month 4 also gets its month 1 value 5, while row 1 stays empty.
        assertEquals(5, useOrgRow(0).getInt("bmonthstaff4"));
        assertNull(useOrgRow(1).get("bmonthstaff4"));
    }
}
