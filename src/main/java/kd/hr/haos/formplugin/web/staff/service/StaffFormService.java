/*
 * Drives the staff form's UI state: which staff number fields and tabs show, which rows and month
 * fields are editable, and how the use organization entry bentryentity is filled from the managing
 * org. Field keys are built as prefix plus field name. The prefix is b for use organization rows,
 * the first letter of the entry name for each dimension sub-entry's rows, and f, g, … for
 * extension dimensions from StaffExtEntryHelper. Row filling and subtotal work go to
 * StaffInitEntryDataService. The page cache keys useOrgEntryClick and dimensionChange coordinate
 * with row click handling.
 */
package kd.hr.haos.formplugin.web.staff.service;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.service.staff.bean.DimensionEntryParamBO;
import kd.hr.haos.business.service.staff.bean.StaffProjectBo;
import kd.hr.haos.business.service.staff.bean.UseOrgEntryParamBO;
import kd.hr.haos.business.service.staff.helper.StaffEntryTempHelperEnum;
import kd.hr.haos.business.service.staff.service.StaffEntryHelper;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;
import kd.hr.haos.business.servicehelper.SystemParamHelper;
import kd.hr.haos.business.util.BaseDataHelper;
import kd.hr.haos.business.util.TimeConvertUtil;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制表单联动：字段显隐、可编辑、页签及使用组织分录
 */
public class StaffFormService implements OrgStaffConstants {
    /**
     * Permission item that hasPerm checks for changing a use organization's staff data.
     */
    private static final String MODIFY_PERM_ITEM = "4730fc9f000029ae";
    private final IFormView view;
    private final IDataModel model;
    /**
     * Built with the service, so extension dimensions are queried once per instance and shared by
     * subEntryInfos and allPrefixes.
     */
    private final StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    private StaffFormService(IFormView view, IDataModel model) {
        this.view = view;
        this.model = model;
    }

    public static StaffFormService create(IFormView view, IDataModel model) {
        return new StaffFormService(view, model);
    }

    public static StaffFormService create(IFormView view) {
        // Convenience factory bound to the view's own model.
        return create(view, view.getModel());
    }

    /**
     * 按当前使用组织行的编制维度显示页签
     */
    public void setVisibleByUseOrg() {
        DynamicObject useOrg = focusedUseOrg();
        // No focused row gives an empty set, which hides the tabs and the import button and shows
        // the no-data panel instead.
        Set<Long> dimensionIds = useOrg == null ? Collections.emptySet()
                : new StaffProjectBo(useOrg.getDynamicObjectCollection("bstaffdimension")).getStaffDimensionIds();
        view.setVisible(!dimensionIds.isEmpty(), "tabap", "importmuldimendetail");
        view.setVisible(dimensionIds.isEmpty(), "flexnodata2");
        // Each sub-entry tab shows only when the focused row's dimensions include that sub-entry's
        // dimension.
        subEntryInfos().forEach(info -> view.setVisible(dimensionIds.contains(info.getDimensionId()), info.getTabPageName()));
        StaffEntryHelper.setActiveTab(view.getControl("tabap"), dimensionIds);
    }

    public void setUseOrgEntryAndMultiEntryEnableForPerm(int focusRowIndex) {
        setEntryLineEnableForPerm();
        setMultiEntryEnableForPerm(focusRowIndex);
    }

    /**
     * 使用组织行仅在有该组织变更权限时可编辑
     */
    public void setEntryLineEnableForPerm() {
        // The enum returns bare field names for prefix b, so the prefix is added back before each
        // row is enabled.
        String[] fields = StaffEntryTempHelperEnum.getEntryFieldsByPrefix("b").stream().map(field -> "b" + field)
                .toArray(String[]::new);
        DynamicObjectCollection useOrgs = model.getEntryEntity("bentryentity");
        for (int row = 0; row < useOrgs.size(); row++) {
            // Enablement is set row by row, so a user may be able to edit some rows and not
            // others.
            view.setEnable(hasPerm(useOrgs.get(row)), row, fields);
        }
    }

    /**
     * 维度子分录仅在有该行组织变更权限时可编辑
     */
    public void setMultiEntryEnableForPerm(int rowIndex) {
        // A row index outside the entry gives no row; hasPerm then returns false and every
        // sub-entry is disabled.
        boolean perm = hasPerm(useOrgRow(rowIndex));
        subEntryInfos().forEach(info -> view.setEnable(perm, info.getEntryName()));
    }

    public void setDefaultOrgTeam() {
        DynamicObject useOrg = focusedUseOrg();
        // Fills the team only when it is empty, using the focused row's organization.
        if (model.getValue("orgteam") == null && useOrg != null) {
            model.setValue("orgteam", useOrg.getLong("buseorg.id"));
        }
    }

    /**
     * 只显示该周期的编制数字段，并清空其余周期已填的编制数
     */
    public void staffCycleChange(Long staffCycleId) {
        // A null cycle shows no cycle fields, so every field in the full list is hidden and
        // cleared.
        List<String> cycleFields = staffCycleId == null ? List.of() : StaffEntryTempHelperEnum.getStaffFields(staffCycleId);
        List<String> otherFields = StaffEntryTempHelperEnum.getStaffFields(null);
        // otherFields ends up as the full field list minus this cycle's fields; these are hidden
        // and their values cleared.
        otherFields.removeAll(cycleFields);
        for (String prefix : allPrefixes()) {
            cycleFields.forEach(field -> view.setVisible(true, prefix + field));
            otherFields.forEach(field -> view.setVisible(false, prefix + field));
        }
        List<DimensionEntryParamBO> subEntryInfos = subEntryInfos();
        for (DynamicObject useOrg : model.getEntryEntity("bentryentity")) {
            // Clears stale values on the use organization row and on every row of each dimension
            // sub-entry, where the field prefix is the first letter of the entry name.
            otherFields.forEach(field -> useOrg.set("b" + field, null));
            for (DimensionEntryParamBO info : subEntryInfos) {
                String prefix = info.getEntryName().substring(0, 1);
                useOrg.getDynamicObjectCollection(info.getEntryName())
                        .forEach(row -> otherFields.forEach(field -> row.set(prefix + field, null)));
            }
        }
        // Refreshes the grid so the cleared values show.
        view.updateView("bentryentity");
    }

    /**
     * 使用组织行改用控编规则的编制维度和控编策略
     */
    public void refreshEntryStaffProject(DynamicObject staffProject) {
        DynamicObjectCollection useOrgs = model.getEntryEntity("bentryentity");
        for (DynamicObject useOrg : useOrgs) {
            // Every row is overwritten, including rows the user has edited.
            useOrg.set("bstaffdimension", staffProject.getDynamicObjectCollection("staffdimension"));
            useOrg.set("bcontrolstrategy", staffProject.getString("controlstrategy"));
        }
        // Position sub-entries are synced after the new dimensions are set, and the grid is
        // refreshed afterward.
        StaffInitEntryDataService.create(view, model).syncPositionEntryData(useOrgs);
        view.updateView("bentryentity");
    }

    /**
     * 表头带出控编规则的控编策略和编制维度，并可编辑
     */
    public void staffProjectChanged(DynamicObject staffProject) {
        model.setValue("staffcontrolstrategy", staffProject.getString("controlstrategy"));
        model.setValue("staffdimension", staffProject.getDynamicObjectCollection("staffdimension"));
        // Both header fields stay editable after being defaulted from the rule.
        view.setEnable(Boolean.TRUE, "staffdimension", "staffcontrolstrategy");
    }

    public void controlStrategyChange(String newStrategy) {
        // Strategy 3 shows the elastic fields and makes control and count mandatory; any other
        // value hides them and lifts the requirement.
        showElasticFields("3".equals(newStrategy), "staffelasticcontrol", "staffelasticcount", "staffpercent");
    }

    public void yearStaffChange(Date year) {
        // Recomputes month editability from the model's year.
        setEntryFieldEnable();
    }

    public void useOrgControlStrategyChange(ChangeData[] changeSet) {
        showElasticFields("3".equals(changeSet[0].getNewValue()), "belasticcontrol", "belasticcount");
    }

    private void showElasticFields(boolean control, String controlKey, String countKey, String... others) {
        view.setVisible(control, controlKey, countKey);
        // The extra keys only change visibility; the must-input flag applies to the control and
        // count fields alone.
        view.setVisible(control, others);
        ((ComboEdit) view.getControl(controlKey)).setMustInput(control);
        ((DecimalEdit) view.getControl(countKey)).setMustInput(control);
    }

    /**
     * 非点击使用组织行引起的所属小组变更：定位到该组织的行
     */
    public void orgTeamChange(DynamicObject newOrgTeam) {
        // The flag is removed on every call, so it marks only the change caused by a single row
        // click.
        boolean fromRowClick = view.getPageCache().get("useOrgEntryClick") != null;
        view.getPageCache().remove("useOrgEntryClick");
        if (fromRowClick || newOrgTeam == null) {
            return;
        }
        DynamicObjectCollection useOrgs = model.getEntryEntity("bentryentity");
        for (int row = 0; row < useOrgs.size(); row++) {
            // On the first row whose organization matches the new team, dimensionChange is set and
            // then a click on that row is simulated; if no row matches, nothing changes.
            if (useOrgs.get(row).getLong("buseorg.id") == newOrgTeam.getLong("id")) {
                view.getPageCache().put("dimensionChange", "true");
                ((EntryGrid) view.getControl("bentryentity")).entryRowClick(row);
                return;
            }
        }
    }

    /**
     * 已有使用组织行时先确认，自定义值带新旧组织id；否则直接按新组织填充
     */
    public void mainOrgChange(DynamicObject oldOrg, DynamicObject newOrg, ConfirmCallBackListener listener) {
        Long newOrgId = newOrg == null ? null : newOrg.getLong("id");
        // With no rows there is nothing to lose, so the entry is filled and row permissions are
        // applied at once.
        if (model.getEntryEntity("bentryentity").isEmpty()) {
            fillDataFromMainOrg(newOrgId);
            setEntryLineEnableForPerm();
            return;
        }
        Map<String, Long> customValue = new HashMap<>();
        customValue.put("newValue", newOrgId);
        customValue.put("oldValue", oldOrg == null ? null : oldOrg.getLong("id"));
        // The listener receives custom value JSON such as {"newValue":101,"oldValue":100}; either
        // id is null when that org is empty.
        view.showConfirm("", ResManager.loadKDString("重新选择组织后，将清空已填写的编制数据，请确认是否操作？",
                        "StaffFormService_0", "hrmp-haos-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                ConfirmTypes.Default, listener, null, JSON.toJSONString(customValue));
    }

    /**
     * 年度编制数变化时重算含下级编制数
     */
    public void propertyChanged(String name, ChangeData[] changeSet) {
        if ("byearstaff".equals(name)) {
            // Only the year staff number triggers a rebuild of the totals that include
            // subordinates.
            StaffInitEntryDataService.create(view, model).buildStaffNumWithSub(this);
        }
    }

    public void setControlStrategyFieldVisible(String prefix) {
        DynamicObject useOrg = focusedUseOrg();
        // Hidden when no row is focused or when the row's strategy is not 3.
        view.setVisible(useOrg != null && "3".equals(useOrg.getString("bcontrolstrategy")), prefix + "elasticcontrol",
                prefix + "elasticcount");
    }

    /**
     * 当年月度编制：未启用历史月份修改时，本月之前的月份不可编辑（待启用的编制除外）
     */
    public void setEntryFieldEnable() {
        DynamicObject staff = model.getDataEntity();
        Date year = staff.getDate("year");
        // Past months are locked only when a year is set, the cycle is monthly, enable is not 10,
        // the year is the current one and the parameter is off.
        boolean lockPastMonths = year != null && staff.getLong("staffcycle.id") == STAFF_CYCLE_MONTH
                && !"10".equals(staff.getString("enable"))
                && TimeConvertUtil.date2LocalDate(year).getYear() == LocalDate.now().getYear()
                && !SystemParamHelper.getStaffPastMonthModifyParameter(staff.getLong("org.id"));
        // For example, in May months 1 to 4 are disabled and 5 to 12 enabled for every prefix;
        // otherwise all twelve months are enabled.
        int firstOpenMonth = lockPastMonths ? LocalDate.now().getMonthValue() : 1;
        for (String prefix : allPrefixes()) {
            for (int month = 1; month <= 12; month++) {
                view.setEnable(month >= firstOpenMonth, prefix + "monthstaff" + month);
            }
        }
    }

    public void fillDataFromMainOrg(Long newOrgId) {
        // All rows are dropped first, so a null org leaves the entry empty and orgteam null.
        model.deleteEntryData("bentryentity");
        if (newOrgId != null) {
            addUseOrgRows(newOrgId);
        }
        DynamicObjectCollection useOrgs = model.getEntryEntity("bentryentity");
        // The team defaults to the first row's organization.
        model.setValue("orgteam", useOrgs.isEmpty() ? null : useOrgs.get(0).getLong("buseorg.id"));
    }

    /**
     * 为管理组织及其下级中尚未列出的启用行政组织新增使用组织行
     */
    void addUseOrgRows(long orgId) {
        DynamicObjectCollection useOrgs = model.getEntryEntity("bentryentity");
        // Organizations already listed are skipped, so repeated calls add no duplicates.
        Set<Long> listed = useOrgs.stream().map(useOrg -> useOrg.getLong("buseorg.id")).collect(Collectors.toSet());
        // Matches the org and its descendants by long number, keeping only enabled ones.
        QFilter filter = BaseDataHelper.getAdminOrgBaseDataFilter("haos_staff", List.of(orgId)).and("enable", "=", "1");
        for (DynamicObject org : new HRBaseServiceHelper("haos_adminorg").loadDynamicObjectArray(filter.toArray())) {
            if (!listed.contains(org.getLong("id"))) {
                DynamicObject useOrg = model.getEntryRowEntity("bentryentity", model.createNewEntryRow("bentryentity"));
                useOrg.set("buseorg", org);
                useOrg.set("bstructlongnumber", org.getString("structlongnumber"));
                // New rows take the header's dimensions and strategy.
                useOrg.set("bstaffdimension", model.getValue("staffdimension"));
                useOrg.set("bcontrolstrategy", model.getValue("staffcontrolstrategy"));
            }
        }
        // Position sub-entries are synced for all rows before the grid is refreshed.
        StaffInitEntryDataService.create(view, model).syncPositionEntryData(useOrgs);
        view.updateView("bentryentity");
    }

    public void rebuildStaffNumWithSubWhenDimEntryChange(DynamicObject useOrg) {
        // Delegates to the same subtotal rebuild that a year staff number change triggers.
        StaffInitEntryDataService.create(view, model).buildStaffNumWithSub(this);
    }

    public void showOperationResultPage(String title, String message, String detail) {
        // A null detail is shown as an empty string.
        view.showMessage(title + message + Objects.toString(detail, ""));
    }

    /**
     * 打开基础资料的多选F7列表，选中结果回到回调
     */
    public void showBaseDataForm(String entityNumber, String listFormId, QFilter filter, CloseCallBack closeCallBack) {
        // Opens the list as a modal multi-select lookup limited by filter; the selection comes
        // back through closeCallBack.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(listFormId);
        parameter.setBillFormId(entityNumber);
        parameter.setLookUp(true);
        parameter.setMultiSelect(true);
        parameter.getListFilterParameter().setFilter(filter);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    private DynamicObject focusedUseOrg() {
        // Uses the current row index; a negative index yields null through useOrgRow's range
        // check.
        return useOrgRow(model.getEntryCurrentRowIndex("bentryentity"));
    }

    private DynamicObject useOrgRow(int row) {
        DynamicObjectCollection useOrgs = model.getEntryEntity("bentryentity");
        return row >= 0 && row < useOrgs.size() ? useOrgs.get(row) : null;
    }

    private boolean hasPerm(DynamicObject useOrg) {
        // A null row has no permission; otherwise the current user is checked for this
        // organization in app homs and entity haos_staff.
        return useOrg != null && PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
                useOrg.getLong("buseorg.id"), "homs", "haos_staff", MODIFY_PERM_ITEM);
    }

    private List<DimensionEntryParamBO> subEntryInfos() {
        // Rebuilt on each call from the built-in and extension sub-entries.
        return new UseOrgEntryParamBO().buildSubEntryInfoAllAndExtEntry(staffExtEntryHelper).getSubEntryInfos();
    }

    private List<String> allPrefixes() {
        // Copied into a new list so that adding the extension prefixes leaves the enum's list
        // unchanged.
        List<String> prefixes = new ArrayList<>(StaffEntryTempHelperEnum.getPrefixListExcludeDutyOrg());
        prefixes.addAll(staffExtEntryHelper.getExtDimPrefix());
        return prefixes;
    }
}
