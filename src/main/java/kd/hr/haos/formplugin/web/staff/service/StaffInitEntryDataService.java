/*
 * Fills and recalculates the use-org rows of a staff form. Rows for the managing organisation are
 * added through StaffFormService. Each row's total with subordinates is summed from its own yearly
 * number and those of the rows beneath it. Position sub-rows are loaded from the enabled positions
 * of each row's organisation. The view and model given to create are kept and used by every call,
 * so one instance serves one form.
 */
package kd.hr.haos.formplugin.web.staff.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.staff.bean.StaffProjectBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制分录数据：使用组织行、岗位子分录及含下级编制数
 */
public class StaffInitEntryDataService {
    private final IFormView view;
    private final IDataModel model;

    private StaffInitEntryDataService(IFormView view, IDataModel model) {
        this.view = view;
        this.model = model;
    }

    public static StaffInitEntryDataService create(IFormView view, IDataModel model) {
        return new StaffInitEntryDataService(view, model);
    }

    /**
     * 尚无使用组织行时，按管理组织填充
     */
    public void loadEntryData() {
        if (model.getEntryEntity("bentryentity").isEmpty()) {
            loadEntryDataChange();
        }
    }

    /**
     * 补充管理组织下尚未列出的行政组织
     */
    public void loadEntryDataChange() {
        // Only the header's org id is handed over; adding the rows and keeping out orgs already
        // listed is left to StaffFormService.
        StaffFormService.create(view, model).addUseOrgRows(model.getDataEntity().getLong("org.id"));
    }

    /**
     * 含下级编制数：本行及按结构长编码属其下级的行的年度编制数之和
     */
    public void buildStaffNumWithSub(StaffFormService staffFormService) {
        DynamicObjectCollection useOrgs = model.getEntryEntity("bentryentity");
        for (DynamicObject useOrg : useOrgs) {
            String own = useOrg.getString("bstructlongnumber");
            // Matching on own + "!" keeps sibling codes apart. For "!A", the rows "!A" and "!A!A1"
            // count but "!AB" does not. So yearly numbers 5, 2 and 0 on "!A", "!A!A1" and "!A!A2"
            // give totals 7, 2 and 0.
            useOrg.set("byearstaffnumwithsub", useOrgs.stream().filter(row -> own.equals(row.getString("bstructlongnumber"))
                    || row.getString("bstructlongnumber").startsWith(own + "!")).mapToLong(row -> row.getLong("byearstaff")).sum());
        }
        view.updateView("bentryentity");
        staffFormService.setEntryFieldEnable();
    }

    /**
     * 含岗位维度且尚无岗位行的使用组织，带出该组织启用的岗位
     */
    public void syncPositionEntryData(DynamicObjectCollection useOrgRows) {
        HRBaseServiceHelper staffHelper = new HRBaseServiceHelper("haos_staff");
        for (DynamicObject useOrg : useOrgRows) {
            DynamicObjectCollection positions = useOrg.getDynamicObjectCollection("centryentity");
            // A row that already holds positions is left alone, so repeated calls add no
            // duplicates. A row whose dimensions lack id 1010 gets no positions.
            if (!positions.isEmpty() || !new StaffProjectBo(useOrg.getDynamicObjectCollection("bstaffdimension"))
                    .getStaffDimensionIds().contains(1010L)) {
                continue;
            }
            // Only positions that are enabled and whose admin org equals the row's use org are
            // loaded.
            QFilter filter = new QFilter("adminorg", "=", useOrg.getLong("buseorg.id")).and("enable", "=", "1");
            for (DynamicObject position : new HRBaseServiceHelper("hbpm_positionhr").loadDynamicObjectArray(filter.toArray())) {
                // Each sub-row is created from the haos_staff metadata, so it carries the
                // centryentity fields. It takes over the parent row's control strategy.
                DynamicObject row = staffHelper.generateEmptyEntryDynamicObject("centryentity");
                row.set("cposition", position);
                row.set("ccontrolstrategy", useOrg.get("bcontrolstrategy"));
                positions.add(row);
            }
        }
    }
}
