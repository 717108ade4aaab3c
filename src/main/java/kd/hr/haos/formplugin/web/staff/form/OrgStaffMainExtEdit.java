/*
 * Edit-state plugin for the organization staffing form. At initialization it marks the page for
 * custom data loading. After binding, it reloads entry values when an existing record with an
 * organization is edited, or sets entry editability by permission when a new record has no
 * organization. In every case it then sets the default team and clears the model's changed flag.
 */
package kd.hr.haos.formplugin.web.staff.form;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.formplugin.web.staff.service.StaffFormService;
import kd.hr.haos.formplugin.web.staff.service.StaffInitEntryDataService;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 组织编制插件编辑态
 */
public class OrgStaffMainExtEdit extends HRDataBaseEdit implements OrgStaffConstants {
    /**
     * 初始化，标识需要自定义加载数据标识
     */
    @Override
    public void initialize() {
        this.getView().getPageCache().put("customLoadData", "1");
    }

    /**
     * 编辑时重新加载分录数据；新增时根据权限控制分录的编辑性；最后设置所属小组默认值
     */
    @Override
    public void afterBindData(EventObject e) {
        IFormView view = getView();
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        DynamicObject org = (DynamicObject) model.getValue("org");
        StaffFormService staffFormService = StaffFormService.create(this.getView(), this.getModel());
        if (org != null) {
            // 编辑时需要重新加载下组织中设置的数值
            OperationStatus operateStatus = this.getView().getFormShowParameter().getStatus();
            // Only the edit status reloads; a record that has an organization in any other status
            // skips straight to the default team.
            if (OperationStatus.EDIT.equals(operateStatus)) {
                // 加载分录数值
                StaffInitEntryDataService staffInitEntryDataService = StaffInitEntryDataService.create(view, model);
                staffInitEntryDataService.loadEntryDataChange();
                staffInitEntryDataService.buildStaffNumWithSub(staffFormService);
                StaffFormService.create(view, model).setVisibleByUseOrg();
            }
        } else {
            // 新增时根据组织权限控制分录字段的编辑权限
            if (this.getView().getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)) {
                // The focused row of the use-org grid is the row whose permission decides which
                // entry fields can be edited.
                int focusRowIndex = ((EntryGrid) this.getView().getControl("bentryentity")).getEntryState().getFocusRow();
                staffFormService.setUseOrgEntryAndMultiEntryEnableForPerm(focusRowIndex);
            }
        }
        // 设置所属小组默认值
        staffFormService.setDefaultOrgTeam();
        // Clears the changed flag so values written while binding are not treated as unsaved user
        // edits.
        model.setDataChanged(false);
    }
}
