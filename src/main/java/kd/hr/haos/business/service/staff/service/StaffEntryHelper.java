/*
 * Works on a staffing form's entries: clears import entries, checks whether a staff cycle already
 * holds counts, activates a dimension tab, and adds rows in batch. The sub-entry names and tab
 * order come from a freshly built UseOrgEntryParamBO each time, so extension dimensions are
 * included.
 */
package kd.hr.haos.business.service.staff.service;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.hr.haos.business.service.staff.bean.StaffEntryParamBO;
import kd.hr.haos.business.service.staff.bean.UseOrgEntryParamBO;
import kd.hr.haos.business.service.staff.helper.StaffEntryTempHelperEnum;

/**
 * 编制分录操作
 */
public class StaffEntryHelper {
    /**
     * 清空各前缀的导入分录
     */
    public static void deleteEntryDataByPrefix(AbstractFormDataModel model, List<String> prefixes) {
        // Only the "_import" entries are cleared, e.g. prefix "c" clears "centryentity_import"; an
        // empty list clears nothing.
        prefixes.forEach(prefix -> model.deleteEntryData(StaffCommonService.addPrefixAndPostfix(prefix, "entryentity")));
    }

    /**
     * 使用组织分录或其维度子分录是否已填写该编制周期的编制数
     */
    public static boolean entryStaffCycleHasValue(long oldStaffCycleId, DynamicObjectCollection useOrgRows) {
        // The field names carry no prefix; each row adds its own prefix before reading them.
        List<String> fields = StaffEntryTempHelperEnum.getStaffFields(oldStaffCycleId);
        List<String> subEntries = new UseOrgEntryParamBO().buildSubEntryInfoAllAndExtEntry(new StaffExtEntryHelper())
                .getSubEntryInfos().stream().map(StaffEntryParamBO::getEntryName).collect(Collectors.toList());
        // Use-org fields are read with "b" and sub-entry fields with the first letter of their
        // entry name. For a non-monthly cycle only yearstaff is checked, so seeded row A with
        // byearstaff 5 is enough to return true.
        return useOrgRows.stream().anyMatch(row -> hasValue(row, "b", fields) || subEntries.stream().anyMatch(entry ->
                row.getDynamicObjectCollection(entry).stream().anyMatch(sub -> hasValue(sub, entry.substring(0, 1), fields))));
    }

    private static boolean hasValue(DynamicObject row, String prefix, List<String> fields) {
        // Any non-zero value counts, negative ones included.
        return fields.stream().anyMatch(field -> row.getLong(prefix + field) != 0);
    }

    /**
     * 激活已选维度中排在最前的页签
     */
    public static void setActiveTab(Tab tab, Set<Long> dimensionIds) {
        // With dimensions {1020, 1050} this opens tabpage_job, because the job entry comes before
        // the labor relation type entry; an empty set leaves the tab unchanged.
        new UseOrgEntryParamBO().buildSubEntryInfoAllAndExtEntry(new StaffExtEntryHelper()).getSubEntryInfos().stream()
                .filter(info -> dimensionIds.contains(info.getDimensionId())).findFirst()
                .ifPresent(info -> tab.activeTab(info.getTabPageName()));
    }

    /**
     * 每个参数新增一行；不保留原数据的分录先清空
     */
    public static void batchCreateNewEntryRow(AbstractFormDataModel model, IFormView view,
                                              List<? extends StaffEntryParamBO> params) {
        // Clearing finishes before any row is added, so rows added earlier in the same call are
        // never wiped; an entry is cleared once if any of its params does not keep data.
        params.stream().filter(param -> !param.isKeepOriginalData()).map(StaffEntryParamBO::getEntryName).distinct()
                .forEach(model::deleteEntryData);
        for (StaffEntryParamBO param : params) {
            // Values are written to the index the new row got, and the entry is refreshed after
            // each row.
            int row = model.createNewEntryRow(param.getEntryName());
            param.getRowValues().forEach((field, value) -> model.setValue(field, value, row));
            view.updateView(param.getEntryName());
        }
    }
}
