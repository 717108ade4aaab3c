/*
 * Drives a scripted run against an in-memory host. seed fills the shared store, then four
 * scenarios each open a form through Host.open, act on its controls and print what the view
 * reports. The scenarios share only that store, so main must reset the host and seed it before any
 * of them runs. shape and rows turn a tree or an entry grid into one printable line.
 */
package example;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.host.ExportRunner;
import kd.hr.haos.formplugin.web.iexport.CustomOrgTeamExport;
import kd.hr.haos.formplugin.web.iexport.CustomOrgTeamImport;
import kd.hr.impt.common.host.ImportRunner;

/**
 * The example: plays the host's part on a small data set, opens the product's forms, acts once on each, runs an
 * import and an export, and prints what each shows.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Clears host state so the seeded rows are the only data; seed has to come after it,
        // because every scenario reads what seed stores.
        Host.reset();
        seed();
        customStructTree();
        importAndExport();
        orgPoolListAndDetail();
        staffForm();
    }

    private static void seed() {
        // Permission row for user 1 with allorg set, stored before any form is opened.
        Store.seed("perm_orgteam", "{user: 1, allorg: true}");
        // the custom struct project 1 with its teams, and the admin org struct (project 1010) to copy from
        Store.seed("haos_customstructproject", "{id: 1, number: 'PRJ', otclassify: {id: 7}}");
        // Prefix 'P' for org classification 7, the classification project 1 points to;
        // NumberPrefixRepository.getNumberPrefixById(7) returns "P" from this row, and any other
        // classification id returns null.
        Store.seed("haos_numberprefix", "{otclassify: {id: 7}, numberprefix: 'P'}");
        // Both teams are current, have initstatus '2' and datastatus '1', so they pass
        // createHisCurrentDataFilter, createInitFinishedFilter and createValidHisCurrentDataFilter
        // alike.
        Store.seed("haos_cusadminorgteam", "[{id: 100, number: 'P_HQ', name: 'HQ', iscurrentversion: true, initstatus: '2',"
                + " datastatus: '1'}, {id: 101, number: 'P_D1', name: 'Dept1', parent: {id: 100}, iscurrentversion: true,"
                + " initstatus: '2', datastatus: '1'}]");
        // structlongnumber holds the chain of team ids, '!100' for the root and '!100!101' for its
        // child, and level matches the number of segments.
        Store.seed("haos_customotstruct", "[{structproject: 1, isroot: true, iscurrentversion: true, structlongnumber: '!100',"
                + " level: 1, orgteam: {id: 100, structnumber: '100', number: 'P_HQ', name: 'HQ'}},"
                + " {structproject: 1, iscurrentversion: true, parentorgteam: 100, structlongnumber: '!100!101', level: 2,"
                + " orgteam: {id: 101, structnumber: '101', number: 'P_D1', name: 'Dept1'}}]");
        // Two employee rows for team 101 and none for team 100, so countByOrgTeamIds on this
        // entity gives {101=2} and leaves 100 out of the map.
        Store.seed("haos_cusorgteamemp", "[{orgteam: 101}, {orgteam: 101}]");
        // the struct project 10 of admin orgs, with the virtual org V1 under East
        Store.seed("haos_structproject", "[{id: 1010}, {id: 10, name: 'Group', rootorg: {id: 1}, creator: {id: 1},"
                + " org: {id: 1}, isincludevirtualorg: true}]");
        Store.seed("haos_adminorg", "[{id: 1, boid: 1, number: 'R', name: 'Root'}, {id: 2, boid: 2, number: 'E', name: 'East'},"
                + " {id: 3, boid: 3, number: 'V1', name: 'Virtual', isvirtualorg: true, struct_parent_org: 2},"
                + " {id: 201, number: 'S', name: 'Sales'}]");
        // a staff record of org A with its use-org rows A and A1; its dimensions are jobs
        Store.seed("haos_adminorg", "[{id: 10, boid: 10, number: 'A', name: 'HQ', structlongnumber: '!A', enable: '1'},"
                + " {id: 11, boid: 11, number: 'A1', name: 'Dept', structlongnumber: '!A!A1', enable: '1'}]");
        Store.seed("haos_staffdimension", "{id: 1020, name: 'Job'}");
        Store.seed("haos_staffcycle", "{id: 1030, number: '1030_S'}");
        Store.seed("hbjm_jobhr", "[{id: 201, name: 'J1'}, {id: 202, name: 'J2'}]");
        // Row A has its own yearly count of 5 and a job sub-entry with 3 and 4; row A1 has no
        // sub-entry rows. Both rows select dimension 1020, the id UseOrgEntryParamBO gives the job
        // sub-entry.
        Store.seed("haos_staff", "{id: 500, name: 'Staff 2026', enable: '1', org: 10, year: 1767225600000, staffcycle: 1030,"
                + " bentryentity: [{buseorg: 10, bstructlongnumber: '!A', byearstaff: 5, bstaffdimension: [1020],"
                + " dentryentity: [{djob: 201, dyearstaff: 3}, {djob: 202, dyearstaff: 4}]},"
                + " {buseorg: 11, bstructlongnumber: '!A!A1', byearstaff: 2, bstaffdimension: [1020]}]}");
        // Each string is "structproject,adminorg,structlongnumber" split on commas, so a long
        // number must not contain a comma; "10,3,!1!2!3" places V1 (id 3) under East under Root in
        // project 10.
        for (String row : new String[]{"10,1,!1", "10,2,!1!2", "10,3,!1!2!3", "1010,201,!201"}) {
            String[] f = row.split(",");
            // AdminOrgStructRepository keeps only rows whose inclusive bsed..bsled range contains
            // the current time; every row here gets the same bounds.
            Store.seed("haos_adminorgstruct", "{structproject: " + f[0] + ", adminorg: " + f[1] + ", structlongnumber: '"
                    + f[2] + "', bsed: 0, bsled: 4102444800000}");
        }
    }

    private static void customStructTree() {
        // Opens the custom struct tree for project 1, passing the project id as a Long custom
        // parameter along with the permission entity.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("haos_customstructtree");
        parameter.setCustomParam("structproject", 1L);
        parameter.setCustomParam("permentity", "haos_cusadminorgteam_p");
        FormView view = Host.open(parameter);
        kd.bos.form.control.TreeView tree = view.getControl("treeview");
        System.out.println("Custom struct tree: " + shape(tree.getRootNode()));
        // The node has to be selected before the F7 pick, because the second print describes Sales
        // (admin org 201, seeded in project 1010) added under the selected Dept1.
        tree.select("101");
        view.pickF7("adminorgs", 201L);
        System.out.println("  after adding Sales under Dept1: " + shape(tree.getRootNode()));
    }

    /**
     * Renders a node as its text followed by its children in parentheses; a null or empty child
     * list gives just the text. The separator test looks at the last character written: no comma
     * right after '(', one otherwise, so HQ with child Dept1 gives "HQ(Dept1)" and children A and
     * B give "HQ(A,B)".
     */
    private static String shape(TreeNode node) {
        StringBuilder sb = new StringBuilder(node.getText());
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {
            sb.append('(');
            node.getChildren().forEach(c -> sb.append(sb.charAt(sb.length() - 1) == '(' ? "" : ",").append(shape(c)));
            sb.append(')');
        }
        return sb.toString();
    }

    private static void importAndExport() throws Exception {
        // Imports one new team D2 whose parent is named by number D1 rather than by id; the JSON
        // parameters carry number prefix "p" and struct project 1.
        ImportRunner.Result result = ImportRunner.run(CustomOrgTeamImport.class, "haos_cusadminorgteam", "new",
                "{\"numberprefix\": \"p\", \"structproject\": 1}",
                "[{optype: 'new', haos_cusadminorgteam: {number: 'D2', name: 'Dept2', parent: {number: 'D1'}}}]");
        // get(0) requires the import to have stored at least one team numbered D2.
        System.out.println("Import of team D2 under D1: operations " + result.operations + ", stored parent "
                + Store.load("haos_cusadminorgteam", new QFilter("number", "=", "D2").toArray(), null).get(0)
                .getString("parent.number"));
        // The null filter exports every team, with the role and person counts next to number and
        // name.
        System.out.println("Export with role and person counts: " + ExportRunner.run(CustomOrgTeamExport.class,
                "haos_cusadminorgteam", "number,name,rolenum,personnum", null));
    }

    private static void orgPoolListAndDetail() {
        // Custom parameters are strings here: the root org id and a JSON array of struct project
        // ids.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("haos_orgpoollist");
        parameter.setBillFormId("haos_virtualorgdetail");
        parameter.setCustomParam("rootorg", "1");
        parameter.setCustomParam("struct_project_ids", "[10]");
        FormView list = Host.open(parameter);
        // structproject is set before the click so the struct_edit action has a project to work
        // on.
        list.getModel().setValue("structproject", 10L);
        list.click("struct_edit");
        System.out.println("Org pool list: edit struct -> notifications " + list.getNotifications() + ", opens "
                + list.getShownForms().get(0).getFormShowParameter().getFormId());
        // The link in row index 2 opens the second shown form; get(1) assumes struct_edit opened
        // exactly one form before it.
        BillList.of(list).clickLink(2);
        FormView detail = list.getShownForms().get(1);
        System.out.println("Virtual org detail: " + detail.getFormShowParameter().getCaption() + ", status "
                + detail.getStatus());
    }

    private static void staffForm() {
        // Opens staff record 500 in VIEW status, then prints its use-org rows and whether the
        // modify and save buttons are visible.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("haos_staff");
        parameter.setPkId(500L);
        parameter.setStatus(OperationStatus.VIEW);
        FormView view = Host.open(parameter);
        System.out.println("Staff record '" + view.getModel().getDataEntity().getString("name") + "': use-org rows "
                + rows(view) + ", toolbar modify " + view.isVisible("bar_modify") + ", save " + view.isVisible("bar_save"));
        // Row 0 (org A) is selected before sum is clicked, and answerConfirm supplies Yes to the
        // confirmation that follows.
        view.selectRows("bentryentity", 0);
        view.click("sum");
        view.answerConfirm(MessageBoxResult.Yes);
        System.out.println("  after summing the jobs of row A: " + rows(view));
        view.click("copyuseorgdetail");
        // The copy form is taken as the last shown form, the one copyuseorgdetail opened.
        FormView copy = view.getShownForms().get(view.getShownForms().size() - 1);
        // Source month 1 is chosen before targetcycle is read; its item values are then joined
        // with spaces.
        copy.getModel().setValue("sourcecycle", "1");
        StringBuilder months = new StringBuilder();
        ((MulComboEdit) copy.getControl("targetcycle")).getComboItems().forEach(i -> months.append(i.getValue()).append(' '));
        System.out.println("Cycle copy of row A from month 1: target months offered " + months.toString().trim());
    }

    /**
     * Joins each use-org row as "<org number> year <byearstaff> with sub <byearstaffnumwithsub>",
     * adding ", " only before the second and later rows, e.g. "A year 5 with sub n, A1 year 2 with
     * sub m".
     */
    private static String rows(FormView view) {
        StringBuilder sb = new StringBuilder();
        for (DynamicObject row : view.getModel().getEntryEntity("bentryentity")) {
            sb.append(sb.length() == 0 ? "" : ", ").append(row.getString("buseorg.number")).append(" year ")
                    .append(row.getLong("byearstaff")).append(" with sub ").append(row.getLong("byearstaffnumwithsub"));
        }
        return sb.toString();
    }
}
