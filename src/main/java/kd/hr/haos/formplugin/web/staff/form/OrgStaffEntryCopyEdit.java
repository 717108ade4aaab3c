/*
 * Copies monthly staffing numbers from one source month to one or more target months inside the
 * parent staffing form that opened this dialog. beforeBindData and propertyChanged build the list
 * of target months. Clicking OK caches the choices in the page cache and checks whether any target
 * month field of the affected parent rows already holds a value. If none does, the copy runs at
 * once; otherwise a confirmation opens and confirmCallBack finishes the copy from the cached
 * choices. All reads and writes go through the parent view's model and grid selections, with field
 * names built as a prefix plus "monthstaff" plus the month number.
 */
package kd.hr.haos.formplugin.web.staff.form;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;
import kd.hr.haos.business.servicehelper.SystemParamHelper;
import kd.hr.haos.business.util.TimeConvertUtil;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 编制复制页面插件
 */
public class OrgStaffEntryCopyEdit extends HRDataBaseEdit implements OrgStaffConstants {
    public static final String SOURCE_CYCLE = "sourcecycle";
    public static final String TARGET_CYCLE = "targetcycle";
    /**
     * Dialog flag that makes the copy also cover related entries: sub-entries of use-org rows, or
     * the use-org row of the org team.
     */
    public static final String SAME_TIME_COPY = "sametimecopy";
    public static final String BTNOK = "btnok";
    /**
     * Month values "1" to "12" serve both as combo item values and as suffixes of the month
     * fields, e.g. "5" gives "bmonthstaff5".
     */
    public List<String> months = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
    /**
     * Maps a parent tab key to the field prefix of the entry shown on that tab; filled on first
     * use by getTabNameVsPrefixMap.
     */
    private Map<String, String> tabNameVsPrefixMap = Maps.newHashMapWithExpectedSize(3);
    private StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    /**
     * Fills the map only while it is empty. The three fixed tabs map to "c", "d" and "e", and each
     * extension dimension adds "tabpage_" plus its staffdimension value, mapped to the prefix the
     * helper returns for that dimension.
     */
    private Map<String, String> getTabNameVsPrefixMap() {
        if (tabNameVsPrefixMap.size() == 0) {
            tabNameVsPrefixMap.put("tabpage_position", "c");
            tabNameVsPrefixMap.put("tabpage_job", "d");
            tabNameVsPrefixMap.put("tabpage_laborreltype", "e");
            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                String dimension = extDim.getString("staffdimension");
                tabNameVsPrefixMap.put("tabpage_" + dimension, staffExtEntryHelper.getExtDimPrefix(dimension));
            }
        }
        return tabNameVsPrefixMap;
    }

    /**
     * 将剩余周期放入目标周期下拉框
     */
    @Override
    public void beforeBindData(EventObject e) {
        // The staffing record is read from the parent view, because this dialog edits the parent's
        // entries rather than its own data.
        DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity();
        DynamicObject staffCycleDyn = dataEntity.getDynamicObject("staffcycle");
        long id = staffCycleDyn.getLong("id");
        Date now = new Date();
        Date year = this.getView().getParentView().getModel().getDataEntity().getDate("year");
        LocalDate nowLocalDate = TimeConvertUtil.date2LocalDate(now);
        LocalDate yearLocalDate = TimeConvertUtil.date2LocalDate(year);
        int curYearInt = nowLocalDate.getYear();
        int yearInt = yearLocalDate.getYear();

        List<ComboItem> data = new ArrayList<>();

        DynamicObject staffDyn = this.getView().getParentView().getModel().getDataEntity();
        // 编制状态
        String staffEnable = staffDyn.getString("enable");
        // 组织
        long orgId = staffDyn.getLong("org.id");
        // 历史数据修改
        Boolean enableModify = SystemParamHelper.getStaffPastMonthModifyParameter(orgId);
        // 周期为月，本年度，状态不为历史编制，历史数据修改是否开启
        if (curYearInt == yearInt && id == STAFF_CYCLE_MONTH && !HRStringUtils.equals(staffEnable, "10") && !enableModify) {
            int nowOfMonth = nowLocalDate.getMonth().getValue();
            for (String month : months) {
                // The comparison is numeric, so "10" counts as later than "9", and the current
                // month itself stays selectable.
                if (Integer.parseInt(month) >= nowOfMonth) {
                    data.add(new ComboItem(new LocaleString(String.format(ResManager.loadKDString("%s月", "OrgStaffEntryCopyEdit_0", "hrmp-haos-formplugin"), month)), month));
                }
            }
            this.<MulComboEdit>getControl(TARGET_CYCLE).setComboItems(data);
        }

    }

    /**
     * 根据已选源周期，对目标周期进行调整
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only the source cycle field is handled; changes to other fields do nothing here.
        switch (name) {
            case SOURCE_CYCLE:
                // The first change entry carries the newly chosen source month as a string.
                String newValue = (String) changeSet[0].getNewValue();
                List<ComboItem> data = new ArrayList<>();

                DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity();
                DynamicObject staffCycleDyn = dataEntity.getDynamicObject("staffcycle");
                long id = staffCycleDyn.getLong("id");
                Date now = new Date();
                Date year = this.getView().getParentView().getModel().getDataEntity().getDate("year");
                LocalDate nowLocalDate = TimeConvertUtil.date2LocalDate(now);
                LocalDate yearLocalDate = TimeConvertUtil.date2LocalDate(year);
                int curYearInt = nowLocalDate.getYear();
                int yearInt = yearLocalDate.getYear();

                DynamicObject staffDyn = this.getView().getParentView().getModel().getDataEntity();
                // 编制状态
                String staffEnable = staffDyn.getString("enable");
                // 组织
                long orgId = staffDyn.getLong("org.id");
                // 历史数据修改
                Boolean enableModify = SystemParamHelper.getStaffPastMonthModifyParameter(orgId);
                // 周期为月，本年度，状态不为历史编制，历史数据修改是否开启
                if (curYearInt == yearInt && id == STAFF_CYCLE_MONTH && !HRStringUtils.equals(staffEnable, "10") && !enableModify) {
                    int nowOfMonth = nowLocalDate.getMonth().getValue();
                    for (String month : months) {
                        if (Integer.parseInt(month) >= nowOfMonth) {
                            data.add(new ComboItem(new LocaleString(String.format(ResManager.loadKDString("%s月", "OrgStaffEntryCopyEdit_0", "hrmp-haos-formplugin"), month)), month));
                        }
                    }
                } else {
                    // Otherwise every month except the source is offered, e.g. source "3" gives 1,
                    // 2 and 4 through 12, so a month is not copied onto itself.
                    for (String month : months) {
                        if (!month.equals(newValue)) {
                            data.add(new ComboItem(new LocaleString(String.format(ResManager.loadKDString("%s月", "OrgStaffEntryCopyEdit_0", "hrmp-haos-formplugin"), month)), month));
                        }
                    }
                }
                this.<MulComboEdit>getControl(TARGET_CYCLE).setComboItems(data);
                break;
            default:
                break;
        }
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers this plugin as the OK button's click listener so that click below receives the
        // event.
        Button btnok = this.getControl(BTNOK);
        btnok.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (key.equals(BTNOK)) {
            // init must run first, because setEntryValueOrShowConfirm and confirmCallBack read the
            // choices only from the page cache.
            init();
            // Either copies and closes the dialog, or opens a confirmation whose answer is handled
            // later in confirmCallBack.
            setEntryValueOrShowConfirm();
            // 刷新父界面
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    private void init() {
        // Clears earlier cached values so that a repeated click starts from the current form
        // state.
        removeViewCache();
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        String sourceCycle = dataEntity.getString("sourcecycle");
        this.getView().getPageCache().put("sourcecycle", sourceCycle);
        List<String> targetCycleList = Lists.newArrayListWithExpectedSize(12);
        String targetCycle = dataEntity.getString("targetcycle");
        // Target months are stored as comma-separated text. Example: ",3,5," splits into "", "3"
        // and "5", because split drops trailing empty strings. The one leading empty string is
        // then removed by the next step.
        String[] split = targetCycle.split(",");
        targetCycleList.addAll(Arrays.asList(split));
        targetCycleList.remove("");
        // Stored as JSON text and read back with fromJsonStringToList by both copy paths.
        this.getView().getPageCache().put("targetcycle", SerializationUtils.toJsonString(targetCycleList));
        Boolean sameTimeCopy = dataEntity.getBoolean("sametimecopy");
        // Saved as "true" or "false" text and parsed with Boolean.valueOf when read.
        this.getView().getPageCache().put("sametimecopy", sameTimeCopy.toString());

    }

    private void removeViewCache() {
        this.getView().getPageCache().remove("sourcecycle");
        this.getView().getPageCache().remove("targetcycle");
        this.getView().getPageCache().remove("sametimecopy");
    }


    /**
     * Reads the cached choices, picks the mode by the dialog's entity name and runs the matching
     * check. If any target field already holds a value, it asks to confirm the overwrite under a
     * callback id that confirmCallBack matches. Otherwise it copies at once and closes the dialog.
     */
    private void setEntryValueOrShowConfirm() {
        String sourceCycle = this.getView().getPageCache().get("sourcecycle");
        List<String> targetCycleList = SerializationUtils.fromJsonStringToList(this.getView().getPageCache().get("targetcycle"), String.class);
        Boolean sameTimeCopy = Boolean.valueOf(this.getView().getPageCache().get("sametimecopy"));
        // Used as a mutable flag that the check methods set to true; no method here sets it back
        // to false.
        AtomicReference<Boolean> isHasValue = new AtomicReference<>(false);

        String entityName = this.getView().getModel().getDataEntityType().getName();
        // The "haos_useorgcyclecopy" entity copies the selected use-org rows; any other entity
        // copies the selected rows of the parent's current tab.
        if (entityName.equals("haos_useorgcyclecopy")) {
            isHasValueForUseOrgEntry(targetCycleList, sameTimeCopy, isHasValue);
            if (isHasValue.get()) {
                this.getView().showConfirm(ResManager.loadKDString("将覆盖目标周期原有编制数据，请确认是否需要复制？", "OrgStaffEntryCopyEdit_1", "hrmp-haos-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("copy_use_org_detail_confirm", this));
            } else {
                copyEntryValueForUseOrgEntry(sourceCycle, targetCycleList, sameTimeCopy);
                this.getView().close();
            }
        } else {
            isHasValueForMulEntry(targetCycleList, sameTimeCopy, isHasValue);
            if (isHasValue.get()) {
                this.getView().showConfirm(ResManager.loadKDString("将覆盖目标周期原有编制数据，请确认是否需要复制？", "OrgStaffEntryCopyEdit_2", "hrmp-haos-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("copy_muldimen_detail_confirm", this));
            } else {
                copyEntryValueForMulEntry(sourceCycle, targetCycleList, sameTimeCopy);
                this.getView().close();
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // The choices come from the page cache filled by init, since this runs after the message
        // box closes rather than during the click.
        String sourceCycle = this.getView().getPageCache().get("sourcecycle");
        List<String> targetCycleList = SerializationUtils.fromJsonStringToList(this.getView().getPageCache().get("targetcycle"), String.class);
        Boolean sameTimeCopy = Boolean.valueOf(this.getView().getPageCache().get("sametimecopy"));
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();

        // Only Yes with a known callback id copies and closes. Cancel leaves the dialog open with
        // nothing written, though the parent is still refreshed below.
        if ("copy_use_org_detail_confirm".equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
            copyEntryValueForUseOrgEntry(sourceCycle, targetCycleList, sameTimeCopy);
            this.getView().close();
        } else if ("copy_muldimen_detail_confirm".equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
            copyEntryValueForMulEntry(sourceCycle, targetCycleList, sameTimeCopy);
            this.getView().close();
        }
        // 刷新父界面
        this.getView().sendFormAction(this.getView().getParentView());
    }

    /**
     * Checks the selected use-org rows: first their own target month fields with prefix "b". If
     * related entries are to be copied too and nothing has been found yet, it also checks every
     * row of each sub-entry of that use-org row. Because the flag stays true once set, later rows
     * skip the sub-entry check.
     */
    private void isHasValueForUseOrgEntry(List<String> targetCycleList, boolean sameTimeCopy, AtomicReference<Boolean> isHasValue) {
        DynamicObjectCollection useOrgEntryCol = this.getView().getParentView().getModel().getEntryEntity("bentryentity");
        List<Integer> selectRowList = getParentViewSelectRowList("bentryentity");
        // Rows are visited by index, and any row not selected in the parent grid is skipped.
        for (int i = 0; i < useOrgEntryCol.size(); i++) {
            if (selectRowList.contains(i)) {
                DynamicObject useOrgEntryDyn = useOrgEntryCol.get(i);
                setIsHasValue(targetCycleList, isHasValue, useOrgEntryDyn, "b");

                if (sameTimeCopy && !isHasValue.get()) {
                    // 岗位
                    DynamicObjectCollection positionEntryCol = useOrgEntryDyn.getDynamicObjectCollection("centryentity");
                    for (DynamicObject positionEntry : positionEntryCol) {
                        setIsHasValue(targetCycleList, isHasValue, positionEntry, "c");
                    }
                    // 职务
                    DynamicObjectCollection jobEntryCol = useOrgEntryDyn.getDynamicObjectCollection("dentryentity");
                    for (DynamicObject jobEntry : jobEntryCol) {
                        setIsHasValue(targetCycleList, isHasValue, jobEntry, "d");
                    }
                    // 劳动关系类型
                    DynamicObjectCollection labEntryCol = useOrgEntryDyn.getDynamicObjectCollection("eentryentity");
                    for (DynamicObject labEntry : labEntryCol) {
                        setIsHasValue(targetCycleList, isHasValue, labEntry, "e");
                    }
                    //拓展维度
                    for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
                        DynamicObjectCollection extEntryCol = useOrgEntryDyn.getDynamicObjectCollection(prefix + "entryentity");
                        for (DynamicObject extEntry : extEntryCol) {
                            setIsHasValue(targetCycleList, isHasValue, extEntry, prefix);
                        }
                    }

                }

            }
        }
    }

    /**
     * Checks the selected rows of the entry shown in the parent's current tab. The fixed tabs use
     * prefixes c, d and e, and any other tab is matched against the extension dimensions by
     * "tabpage_" plus staffdimension. If no tab matches, nothing is checked at this step.
     */
    private void isHasValueForMulEntry(List<String> targetCycleList, boolean sameTimeCopy, AtomicReference<Boolean> isHasValue) {
        Tab tab = this.getView().getParentView().getControl("tabap");
        String currentTab = tab.getCurrentTab();

        if ("tabpage_position".equals(currentTab)) {
            isHasValueForSubEntry(targetCycleList, isHasValue, getParentViewSelectRowList("centryentity"), "centryentity", "c");
        } else if ("tabpage_job".equals(currentTab)) {
            isHasValueForSubEntry(targetCycleList, isHasValue, getParentViewSelectRowList("dentryentity"), "dentryentity", "d");
        } else if ("tabpage_laborreltype".equals(currentTab)) {
            isHasValueForSubEntry(targetCycleList, isHasValue, getParentViewSelectRowList("eentryentity"), "eentryentity", "e");
        } else {
            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                String dimension = extDim.getString("staffdimension");
                if (HRStringUtils.equals(currentTab, "tabpage_" + dimension)) {
                    String prefix = staffExtEntryHelper.getExtDimPrefix(extDim.getString("staffdimension"));
                    isHasValueForSubEntry(targetCycleList, isHasValue,
                            getParentViewSelectRowList(prefix + "entryentity"), prefix + "entryentity", prefix);
                }
            }
        }

        // With related copy on and no value found yet, every use-org row whose use organization
        // equals the record's org team is checked too.
        if (sameTimeCopy && !isHasValue.get()) {
            Long orgTeamId = this.getView().getParentView().getModel().getDataEntity().getLong("orgteam.id");
            // 使用组织复制
            DynamicObjectCollection useOrgEntryCol = this.getView().getParentView().getModel().getEntryEntity("bentryentity");
            for (int i = 0; i < useOrgEntryCol.size(); i++) {
                DynamicObject useOrgEntryDyn = useOrgEntryCol.get(i);
                long useOrgId = useOrgEntryDyn.getLong("buseorg.id");
                if (orgTeamId == useOrgId) {
                    setIsHasValue(targetCycleList, isHasValue, useOrgEntryDyn, "b");
                }
            }
        }
    }

    /**
     * Sets the flag when any selected row of the named entry has a value in a target month field.
     */
    private void isHasValueForSubEntry(List<String> targetCycleList, AtomicReference<Boolean> isHasValue, List<Integer> selectRowList, String subEntryName, String prefix) {
        DynamicObjectCollection subEntryCol = this.getView().getParentView().getModel().getEntryEntity(subEntryName);
        for (int i = 0; i < subEntryCol.size(); i++) {
            if (selectRowList.contains(i)) {
                DynamicObject subEntry = subEntryCol.get(i);
                setIsHasValue(targetCycleList, isHasValue, subEntry, prefix);
            }
        }
    }

    /**
     * Builds field names from the prefix, "monthstaff" and each target month, e.g. prefix "c" and
     * target "7" give "cmonthstaff7". Any non-null value, zero included, counts as existing data.
     */
    private void setIsHasValue(List<String> targetCycleList, AtomicReference<Boolean> isHasValue, DynamicObject entryDyn, String prefix) {
        for (String targetCycle : targetCycleList) {
            Object targetCycleValueObject = entryDyn.get(prefix + "monthstaff" + targetCycle);
            if (Objects.nonNull(targetCycleValueObject)) {
                isHasValue.set(true);
            }
        }
    }

    /**
     * Copies the source month into every target month of the selected use-org rows. With related
     * copy on, every row of each sub-entry under those use-org rows is copied as well, extension
     * dimensions included.
     */
    private void copyEntryValueForUseOrgEntry(String sourceCycle, List<String> targetCycleList, Boolean sameTimeCopy) {
        List<Integer> selectRowList = getParentViewSelectRowList("bentryentity");
        copyEntryValue(sourceCycle, targetCycleList, "bentryentity", "bmonthstaff", selectRowList);
        if (sameTimeCopy) {
            DynamicObjectCollection useOrgEntryEntityCol = this.getView().getParentView().getModel().getEntryEntity("bentryentity");
            for (int i = 0; i < useOrgEntryEntityCol.size(); i++) {
                if (selectRowList.contains(i)) {
                    DynamicObject useOrgEntryEntity = useOrgEntryEntityCol.get(i);
                    copySubEntryValue(sourceCycle, targetCycleList, i, useOrgEntryEntity, "centryentity", "c");
                    copySubEntryValue(sourceCycle, targetCycleList, i, useOrgEntryEntity, "dentryentity", "d");
                    copySubEntryValue(sourceCycle, targetCycleList, i, useOrgEntryEntity, "eentryentity", "e");
                    //拓展维度
                    for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
                        copySubEntryValue(sourceCycle, targetCycleList, i, useOrgEntryEntity,
                                prefix + "entryentity", prefix);
                    }
                }
            }
        }
    }

    /**
     * The current tab's prefix comes from getTabNameVsPrefixMap, so entry and field names follow
     * from the tab key; e.g. "tabpage_job" gives "dentryentity" and "dmonthstaff". With related
     * copy on, only the first use-org row whose use organization equals the org team is copied. If
     * no row matches, the list stays empty and copyEntryValue writes nothing.
     */
    private void copyEntryValueForMulEntry(String sourceCycle, List<String> targetCycleList, Boolean sameTimeCopy) {
        Tab tab = this.getView().getParentView().getControl("tabap");
        String currentTab = tab.getCurrentTab();

        String prefix = getTabNameVsPrefixMap().get(currentTab);
        List<Integer> selectRowListForMul = getParentViewSelectRowList(prefix + "entryentity");
        copyEntryValue(sourceCycle, targetCycleList, prefix + "entryentity", prefix + "monthstaff", selectRowListForMul);
        if (sameTimeCopy) {
            long orgTeamId = this.getView().getParentView().getModel().getDataEntity().getLong("orgteam.id");
            List<Integer> selectRowList = Lists.newArrayListWithExpectedSize(1);
            DynamicObjectCollection useOrgEntryCol = this.getView().getParentView().getModel().getEntryEntity("bentryentity");
            for (int i = 0; i < useOrgEntryCol.size(); i++) {
                DynamicObject useOrgEntryDyn = useOrgEntryCol.get(i);
                long useOrgId = useOrgEntryDyn.getLong("buseorg.id");
                if (orgTeamId == useOrgId) {
                    selectRowList.add(i);
                    // Stops at the first match, so at most one use-org row is written.
                    break;
                }
            }
            copyEntryValue(sourceCycle, targetCycleList, "bentryentity", "bmonthstaff", selectRowList);
        }
    }

    /**
     * setValue receives both the sub-entry row j and the use-org row index, so each value lands in
     * the sub-entry belonging to that use-org row. The source value is read once per sub-entry row
     * and written to each target month of that row.
     */
    private void copySubEntryValue(String sourceCycle, List<String> targetCycleList, int rowIndex, DynamicObject
            useOrgEntryEntity, String entry, String prefix) {
        DynamicObjectCollection subEntityCol = useOrgEntryEntity.getDynamicObjectCollection(entry);
        for (int j = 0; j < subEntityCol.size(); j++) {
            Object sourceCycleValueObject = subEntityCol.get(j).get(prefix + "monthstaff" + sourceCycle);
            for (String targetCycle : targetCycleList) {
                this.getView().getParentView().getModel().setValue(prefix + "monthstaff" + targetCycle, sourceCycleValueObject, j, rowIndex);
            }
        }
    }

    /**
     * Only rows whose index is in selectIndexList are touched. A null source is copied as null.
     */
    private void copyEntryValue(String sourceCycle, List<String> targetCycleList, String entryName, String monthStaffField, List<Integer> selectIndexList) {
        // Field names are the given month field plus the month. Example: "bmonthstaff" with source
        // "3" and targets 5 and 6 reads bmonthstaff3 and writes bmonthstaff5 and bmonthstaff6 on
        // the same row.
        DynamicObjectCollection entryCol = this.getView().getParentView().getModel().getEntryEntity(entryName);
        for (int i = 0; i < entryCol.size(); i++) {
            if (selectIndexList.contains(i)) {
                DynamicObject entryDyn = entryCol.get(i);
                Object sourceCycleValueObject = entryDyn.get(monthStaffField + sourceCycle);
                for (String targetCycle : targetCycleList) {
                    this.getView().getParentView().getModel().setValue(monthStaffField + targetCycle, sourceCycleValueObject, i);
                }
            }
        }
    }

    /**
     * Turns the parent grid's selected row indexes into a boxed list so callers can test a row
     * index with contains. An empty selection gives an empty list, so nothing is checked or copied
     * for that entry.
     */
    private List<Integer> getParentViewSelectRowList(String entryName) {
        EntryGrid entryGrid = this.getView().getParentView().getControl(entryName);
        int[] selectRows = entryGrid.getSelectRows();
        return Arrays.stream(selectRows).boxed().collect(Collectors.toList());
    }
}
