/*
 * Backs the staff record (haos_staff) edit page. Listeners are registered first; then, across
 * open, load and bind, the page sets its status, toolbar and tab visibility and fills entry data.
 * That data is either loaded from storage or merged from import entries into the use-org entry
 * "bentryentity" and the dimension entries nested under each of its rows. Field changes, F7 picks,
 * row clicks and tab switches recompute visibility and hand business rules to StaffFormService.
 * Confirm and close callbacks finish deferred actions such as staff cycle changes, main org
 * changes and dimension row deletion. State between requests lives in the page cache, notably the
 * per-org set of key-field ids added since load, stored under "jobLaborTypeIdPageCacheKey".
 */
package kd.hr.haos.formplugin.web.staff.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageCallBackType;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.domain.repository.staff.StaffRepository;
import kd.hr.haos.business.service.staff.bean.DimensionEntryParamBO;
import kd.hr.haos.business.service.staff.bean.StaffProjectBo;
import kd.hr.haos.business.service.staff.bean.UseOrgEntryParamBO;
import kd.hr.haos.business.service.staff.helper.StaffEntryTempHelperEnum;
import kd.hr.haos.business.service.staff.service.StaffCommonService;
import kd.hr.haos.business.service.staff.service.StaffEntryHelper;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;
import kd.hr.haos.business.util.BaseDataHelper;
import kd.hr.haos.business.util.TimeLogger;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.formplugin.web.staff.helper.OrgStaffFormOperationHelper;
import kd.hr.haos.formplugin.web.staff.service.StaffFormService;
import kd.hr.haos.formplugin.web.staff.service.StaffInitEntryDataService;
import kd.hr.haos.formplugin.web.staff.service.StaffSummaryCalcService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description: 编制主表编辑页插件
 */
public class OrgStaffMainEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener,
        RowClickEventListener, TabSelectListener, OrgStaffConstants {

    private static final Log logger = LogFactory.getLog(OrgStaffMainEdit.class);
    private TimeLogger timeLogger = TimeLogger.create();
    /**
     * Callback id shared by two places: the confirm that propertyChanged shows for "staffcycle",
     * and the confirmCallBack branch that applies or reverts the cycle once the user answers.
     */
    private static final String STAFF_CYCLE_CHANGE_CALL_BACK = "staffCycleChangeCallBack";
    /**
     * Page-cache flag set when a "staffdimension" change copies the header dimensions onto rows
     * that had none. entryRowClick treats any non-empty value as a reason to rebuild the tabs even
     * if orgteam did not change, and then removes it.
     */
    private static final String DIMENSION_CHANGE_CACHE_KEY = "dimensionChange";
    /**
     * Used here only by newMultiEntryDynForImport, to generate empty nested entry rows of the
     * right type before import values are copied into them.
     */
    private HRBaseServiceHelper orgStaffHelper = new HRBaseServiceHelper("haos_staff");
    /**
     * Maps a dimension id to the name of its nested entry, for example 1020L to "dentryentity". It
     * is filled by initDimMap and read when dimension entries are saved to or restored from the
     * page cache.
     */
    private Map<Long, String> dimensionIdVsEntryNameMap = Maps.newHashMapWithExpectedSize(3);
    /**
     * Maps a dimension id to its field prefix, for example 1010L to "c". The prefix selects the
     * field list and key field of that dimension when cached rows are rebuilt.
     */
    private Map<Long, String> dimensionIdVsPrefixNameMap = Maps.newHashMapWithExpectedSize(3);
    /**
     * Supplies the extension dimensions, their prefixes and the maps from callback or action ids
     * to entry, key-field and property names. Many handlers below use it to treat extension
     * dimensions like the built-in ones.
     */
    private StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    /**
     * Fills both dimension maps when either is empty. The built-in ids 1010, 1020 and 1050 get
     * prefixes c, d and e, and each extension dimension gets the prefix derived from its
     * "staffdimension" value. A second fill only overwrites the same keys, so no duplicates arise.
     * propertyChanged calls this before its switch, so the maps are ready when "bstaffdimension"
     * handling looks up entry names and prefixes.
     */
    private void initDimMap() {
        if (dimensionIdVsEntryNameMap.size() == 0 || dimensionIdVsPrefixNameMap.size() == 0) {
            dimensionIdVsEntryNameMap.put(1010L, "centryentity");
            dimensionIdVsEntryNameMap.put(1020L, "dentryentity");
            dimensionIdVsEntryNameMap.put(1050L, "eentryentity");
            dimensionIdVsPrefixNameMap.put(1010L, "c");
            dimensionIdVsPrefixNameMap.put(1020L, "d");
            dimensionIdVsPrefixNameMap.put(1050L, "e");
            // Extension entry names follow the same pattern as the built-in ones: prefix +
            // "entryentity".
            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                long dimId = extDim.getLong("id");
                String prefix = staffExtEntryHelper.getExtDimPrefix(extDim.getString("staffdimension"));
                dimensionIdVsEntryNameMap.put(dimId, prefix + "entryentity");
                dimensionIdVsPrefixNameMap.put(dimId, prefix);
            }
        }
    }

    /**
     * Registers this plugin as the before-F7 listener for orgteam, staffproject and buseorg, the
     * after-F7 listener for staffproject, the row-click listener for bentryentity and the
     * tab-select listener for tabap. Without these calls, beforeF7Select, afterF7Select,
     * entryRowClick and tabSelected would never run.
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BasedataEdit orgTeam = this.getView().getControl("orgteam");
        orgTeam.addBeforeF7SelectListener(this);

        EntryGrid entryGrid = this.getView().getControl("bentryentity");
        entryGrid.addRowClickListener(this);

        BasedataEdit staffProject = this.getView().getControl("staffproject");
        staffProject.addAfterF7SelectListener(this);
        staffProject.addBeforeF7SelectListener(this);

        BasedataEdit useOrg = this.getView().getControl("buseorg");
        useOrg.addBeforeF7SelectListener(this);
        //tab iframe显隐监听
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }

    /**
     * In VIEW status, shows the use-org export button and panels, and shows only the export button
     * that matches the tab currently selected in tabap. afterBindData repeats this block with
     * "flexpanelap7" added, so the visibility holds after the data is bound.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        IFormView view = this.getView();
        if (OperationStatus.VIEW.equals(status)) {
            Tab tab = view.getControl("tabap");
            String currentTab = tab.getCurrentTab();
            view.setVisible(Boolean.TRUE, "exportuseorgdetail", "flexpanelap5", "flexpanelap2");
            view.setVisible("tabpage_job".equals(currentTab), "exportjob");
            view.setVisible("tabpage_laborreltype".equals(currentTab), "exportlaborreltype");
            view.setVisible("tabpage_position".equals(currentTab), "exportposition");

            // updateView pushes each changed visibility to the client. Without these calls the
            // buttons would keep their old state on screen.
            view.updateView("exportjob");
            view.updateView("exportlaborreltype");
            view.updateView("exportposition");
            view.updateView("exportuseorgdetail");
            //扩展维度动态合并
            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                String dimName = extDim.getString("staffdimension");
                String extTabName = "tabpage_" + dimName;
                String exportButtonName = "export" + dimName;
                view.setVisible(extTabName.equals(currentTab), exportButtonName);
                view.updateView(exportButtonName);
            }
            view.updateView("flexpanelap2");
        }
    }


    /**
     * The order of steps matters. The import merge runs first, because it consumes and deletes the
     * import entries. Toolbar and base-info rules come next, then either stored entries are loaded
     * or the import is finished, then the modify mutex is checked and the VIEW-mode export buttons
     * are set. The data-changed flag is cleared last, so all values written during binding do not
     * count as user edits.
     */
    @Override
    public void afterBindData(EventObject event) {
        // Must run before the branch below: its result decides whether staff numbers including
        // subordinates are recomputed for the imported rows.
        boolean haveImportData = setEntryValueForImport();
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        IFormView view = this.getView();
        //根据不同的事件状态，设置按钮可见
        setButtonVisible(view);
        //获取当前业务设置字段显隐或必填
        setBaseInfoInteraction();
        DynamicObject org = (DynamicObject) model.getValue("org");
        // The "clickImport" flag marks a bind that follows an import. It is removed in the else
        // branch, so the next bind loads entry data normally.
        String clickImportCacheStr = this.getPageCache().get("clickImport");
        StaffFormService staffFormService = StaffFormService.create(this.getView(), this.getModel());
        // Stored entry data is loaded only when the bind is not an import and a main org is set.
        // With no org and no import flag, the else branch runs and just removes the absent flag.
        if (!HRStringUtils.equals(clickImportCacheStr, "true") && org != null) {
            // 若非导入的数据，则填充编制分录数据
            StaffInitEntryDataService.create(view, model).loadEntryData();
            StaffFormService.create(view, model).setVisibleByUseOrg();
        } else {
            this.getPageCache().remove("clickImport");
            if (haveImportData) {
                StaffInitEntryDataService.create(view, model).buildStaffNumWithSub(staffFormService);
            }
            // For a new record, makes the focused use-org row and its dimension entries editable
            // according to the user's org permission.
            if(this.getView().getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)){
                int focusRowIndex = ((EntryGrid) this.getView().getControl("bentryentity")).getEntryState().getFocusRow();
                staffFormService.setUseOrgEntryAndMultiEntryEnableForPerm(focusRowIndex);
            }
        }
        staffFormService.setDefaultOrgTeam();
        StringBuilder errMsg = new StringBuilder();
        Long staffId = this.getModel().getDataEntity().getLong("id");
        // Requests the "modify" mutex on this staff id. If it cannot be obtained, save, modify,
        // enable and disable are hidden and the message collected in errMsg is shown as a tip.
        if (!MutexHelper.require(view, "haos_staff", staffId, "modify", true, errMsg)) {
            this.getView().setVisible(Boolean.FALSE, "bar_save", "bar_modify", "bar_enable", "bar_disable");
            this.getView().showTipNotification(errMsg.toString());
        }
        OperationStatus status = this.getView().getFormShowParameter().getStatus();

        if (OperationStatus.VIEW.equals(status)) {
            Tab tab = view.getControl("tabap");
            String currentTab = tab.getCurrentTab();
            view.setVisible(Boolean.TRUE, "exportuseorgdetail", "flexpanelap5", "flexpanelap2", "flexpanelap7");
            view.setVisible("tabpage_job".equals(currentTab), "exportjob");
            view.setVisible("tabpage_laborreltype".equals(currentTab), "exportlaborreltype");
            view.setVisible("tabpage_position".equals(currentTab), "exportposition");

            view.updateView("exportjob");
            view.updateView("exportlaborreltype");
            view.updateView("exportposition");
            view.updateView("exportuseorgdetail");
            //扩展维度动态合并
            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                String dimName = extDim.getString("staffdimension");
                String extTabName = "tabpage_" + dimName;
                String exportButtonName = "export" + dimName;
                view.setVisible(extTabName.equals(currentTab), exportButtonName);
                view.updateView(exportButtonName);
            }
            view.updateView("flexpanelap2");
        }
        //重置标记，不触发错误提示
        model.setDataChanged(false);
    }

    /**
     * 若为导入编制，控制编制分录的改变
     */
    private boolean setEntryValueForImport() {

        List<String> prefixList = StaffEntryTempHelperEnum.getPrefixListExcludeDutyOrg();
        boolean noData = true;
        for (String prefix : prefixList) {
            String importEntryName = StaffCommonService.addPrefixAndPostfix(prefix, "entryentity");
            // Reading an entry that the model does not have throws. That case is treated like an
            // empty entry, and the next prefix is tried.
            try {
                DynamicObjectCollection importEntryDynCol = this.getView().getModel().getEntryEntity(importEntryName);
                if (CollectionUtils.isEmpty(importEntryDynCol)) {
                    continue;
                }
                // One non-empty import entry is enough to run the whole merge.
                noData = false;
                break;
            } catch (Exception e) {
                continue;
            }
        }
        if (noData) {
            return false;
        }
        // 获取子编制分录prefix下组织和关键字字段形成的字段集合
        Map<String, DynamicObject> useOrgNumberVsDynMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Map<String, DynamicObject>> orgNumkeyNumVsDynMap = Maps.newHashMapWithExpectedSize(16);
        buildImportEntryMap(prefixList, useOrgNumberVsDynMap, orgNumkeyNumVsDynMap);
        // 得到编制单据中，组织下有哪些聚合分录，这些分录存储的关键字是什么
        Map<Long, List<String>> orgBoIdVsPreKeyFieldStrMap = buildMultiEntryPageMap();
        // 赋值
        setEntryValueForImport(useOrgNumberVsDynMap, orgNumkeyNumVsDynMap, orgBoIdVsPreKeyFieldStrMap);
        // The import entries for every listed prefix are cleared only after their values have been
        // copied onto the real entries.
        StaffEntryHelper.deleteEntryDataByPrefix((AbstractFormDataModel) this.getModel(), prefixList);
        return true;
    }

    /**
     * 获取各使用组织下聚合分录的前缀+关键字id集合
     *
     * @return 使用组织boid与前缀+关键字id集合的映射
     */
    private Map<Long, List<String>> buildMultiEntryPageMap() {
        Map<Long, List<String>> orgBoIdVsPreKeyFieldStrMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObjectCollection useOrgEntryDynCol = getView().getModel().getEntryEntity("bentryentity");
        List<String> multiPrefixList = StaffEntryTempHelperEnum.getMultiPrefixList();
        for (DynamicObject useOrgEntryDyn : useOrgEntryDynCol) {
            long useOrgBoId = useOrgEntryDyn.getLong("buseorg.boid");
            for (String multiPrefix : multiPrefixList) {
                // The property path to the key-field id is built as prefix + key field name +
                // ".id".
                String keyFieldIdNameStr = multiPrefix + StaffEntryTempHelperEnum.getKeyFieldByPrefix(multiPrefix) + ".id";
                String multiEntryName = multiPrefix + "entryentity";
                DynamicObjectCollection multiEntryDynCol = useOrgEntryDyn.getDynamicObjectCollection(multiEntryName);
                if (CollectionUtils.isEmpty(multiEntryDynCol)
                        && Objects.isNull(orgBoIdVsPreKeyFieldStrMap.get(useOrgBoId))) {
                    orgBoIdVsPreKeyFieldStrMap.put(useOrgBoId, Lists.newArrayListWithExpectedSize(16));
                    continue;
                }
                for (DynamicObject multiEntryDyn : multiEntryDynCol) {
                    long keyFieldId = multiEntryDyn.getLong(keyFieldIdNameStr);
                    String value = multiPrefix + keyFieldId;
                    List<String> prefixKeyFieldList = orgBoIdVsPreKeyFieldStrMap.get(useOrgBoId);
                    if (Objects.isNull(prefixKeyFieldList)) {
                        prefixKeyFieldList = Lists.newArrayListWithExpectedSize(16);
                    }
                    prefixKeyFieldList.add(value);
                    orgBoIdVsPreKeyFieldStrMap.put(useOrgBoId, prefixKeyFieldList);
                }
            }
        }
        return orgBoIdVsPreKeyFieldStrMap;
    }

    /**
     * 构建导入分录的组织和关键字映射
     *
     * @param prefixList           导入分录前缀集合
     * @param useOrgNumberVsDynMap 组织键值对
     * @param orgNumkeyNumVsDynMap 子编制分录键值对
     */
    private void buildImportEntryMap(List<String> prefixList, Map<String, DynamicObject> useOrgNumberVsDynMap,
                                            Map<String, Map<String, DynamicObject>> orgNumkeyNumVsDynMap) {
        for (String prefix : prefixList) {
            String importEntryName = StaffCommonService.addPrefixAndPostfix(prefix, "entryentity");
            DynamicObjectCollection importEntryDynCol = this.getView().getModel().getEntryEntity(importEntryName);
            if (HRStringUtils.equals(prefix, "b")) {
                // 使用组织分录按组织编码放入映射
                for (DynamicObject importEntryDyn : importEntryDynCol) {
                    useOrgNumberVsDynMap.put(importEntryDyn.getString(StaffCommonService.
                            addPrefixAndPostfix(prefix, "useorg") + ".number"), importEntryDyn);
                }
                continue;
            }
            // 其余分录按组织编码和前缀+关键字放入映射
            for (DynamicObject importEntryDyn : importEntryDynCol) {
                // 组织number
                String orgNumStr = importEntryDyn.getString(StaffCommonService.
                        addPrefixAndPostfix(prefix, "useorg") + ".number");
                // 多词条分录关键字id
                String keyField = StaffEntryTempHelperEnum.getKeyFieldByPrefix(prefix);
                String keyFieldNumStr = importEntryDyn.getString(StaffCommonService.
                        addPrefixAndPostfix(prefix, keyField) + ".id");
                // c104(c + 104(关键字id值))
                String prefixKeyFieldNumStr = prefix + keyFieldNumStr;
                // getOrDefault yields a fresh map for the first row of an org. The put below
                // stores that map, so later rows of the same org add to the same inner map.
                Map<String, DynamicObject> prefixKeyNumVsDynMap = orgNumkeyNumVsDynMap.getOrDefault(
                        orgNumStr, Maps.newHashMapWithExpectedSize(16));
                prefixKeyNumVsDynMap.put(prefixKeyFieldNumStr, importEntryDyn);
                orgNumkeyNumVsDynMap.put(orgNumStr, prefixKeyNumVsDynMap);
            }
        }
    }

    /**
     * 将导入后的组织、聚合分录数据写入使用组织分录中
     *
     * @param useOrgNumberVsDynMap 组织键值对
     * @param orgNumkeyNumVsDynMap 导入子编制分录键值对
     * @param orgBoIdVsPreKeyFieldStrMap 使用组织已包含的前缀+关键字集合
     */
    private void setEntryValueForImport(Map<String, DynamicObject> useOrgNumberVsDynMap,
                                               Map<String, Map<String, DynamicObject>> orgNumkeyNumVsDynMap,
                                               Map<Long, List<String>> orgBoIdVsPreKeyFieldStrMap) {
        String useOrgEntryName = "bentryentity";
        // 获取编制使用组织信息分录
        DynamicObjectCollection useOrgDynCol = getView().getModel().getEntryEntity(useOrgEntryName);
        // 将导入数据插入到编制行
        for (int parentIndex = 0; parentIndex < useOrgDynCol.size(); parentIndex++) {
            DynamicObject useOrgDyn = useOrgDynCol.get(parentIndex);
            // 组织唯一
            String useOrgNum = useOrgDyn.getString("buseorg.number");
            Long useOrgBoId = useOrgDyn.getLong("buseorg.boid");
            List<String> prefixKeyFieldStrList = orgBoIdVsPreKeyFieldStrMap.get(useOrgBoId);
            // 赋值组织
            updateUseOrgEntryForImport(useOrgNumberVsDynMap, useOrgNum, parentIndex);
            Map<String, DynamicObject> prefixKeyNumVsDynMap = orgNumkeyNumVsDynMap.get(useOrgNum);
            if (Objects.isNull(prefixKeyNumVsDynMap)) {
                continue;
            }
            // 新增聚合分录行
            newMultiEntryDynForImport(useOrgDyn, prefixKeyFieldStrList, prefixKeyNumVsDynMap);
            // 更新组织，聚合数据
            updateMultiEntryDynForImport(useOrgDyn, prefixKeyNumVsDynMap, parentIndex);
        }
    }

    /**
     * 给编制使用组织分录赋值
     *
     * @param useOrgNumberVsDynMap 使用组织映射
     * @param useOrgNum            使用组织编码
     * @param parentIndex          行号
     */
    private void updateUseOrgEntryForImport(Map<String, DynamicObject> useOrgNumberVsDynMap,
                                                   String useOrgNum, int parentIndex) {
        DynamicObject useOrgImporDyn = useOrgNumberVsDynMap.get(useOrgNum);
        if (Objects.nonNull(useOrgImporDyn)) {
            List<String> useOrgEntryFields = StaffEntryTempHelperEnum.getEntryFieldsByPrefix("b");
            for (String useOrgEntryField : useOrgEntryFields) {
                String entryField = StaffCommonService.addPrefix("b", useOrgEntryField);
                String importEntryField;
                if (HRStringUtils.equals("yearstaffnumwithsub", useOrgEntryField)) {
                    importEntryField = "b" + useOrgEntryField + "_impo";
                } else {
                    importEntryField = StaffCommonService.addPrefixAndPostfix("b", useOrgEntryField);
                }
                Object importFieldValue = useOrgImporDyn.get(importEntryField);
                // 下列情况不写入模型，保持默认和界面语义一致
                boolean intNotWrite = importFieldValue instanceof Integer && (int) importFieldValue == 0;
                boolean colNotWrite = importFieldValue instanceof Collection && CollectionUtils.isEmpty((Collection<?>) importFieldValue);
                if (Objects.isNull(importFieldValue) || intNotWrite || colNotWrite) {
                    // 空值、0 或空集合保留默认值
                    continue;
                }
                getView().getModel().setValue(entryField, importFieldValue, parentIndex);
            }
        }
    }

    /**
     * 给多词条分录赋值
     *
     * @param useOrgDyn             当前行
     * @param prefixKeyNumVsDynMap  单据行分录组织+关键字键值对
     * @param parentIndex           父级下标
     */
    private void updateMultiEntryDynForImport(DynamicObject useOrgDyn,
                                              Map<String, DynamicObject> prefixKeyNumVsDynMap,
                                              int parentIndex) {
        List<String> multiPrefixList = StaffEntryTempHelperEnum.getMultiPrefixList();
        for (String multiPrefix : multiPrefixList) {
            DynamicObjectCollection multiEntryDynCol = useOrgDyn.getDynamicObjectCollection(StaffCommonService.addPrefix(multiPrefix, "entryentity"));
            for (int subIndex = 0; subIndex < multiEntryDynCol.size(); subIndex++) {
                DynamicObject multiDyn = multiEntryDynCol.get(subIndex);
                // 多词条分录关键字id
                String keyField = StaffEntryTempHelperEnum.getKeyFieldByPrefix(multiPrefix);
                // The resulting string, for example "d" + job id, must match the key read from the
                // import row's key-field ".id", or the row is skipped.
                String keyFieldNum = multiDyn.getString(StaffCommonService.addPrefix(multiPrefix, keyField) + ".id");
                String prefixKeyNumStr = multiPrefix + keyFieldNum;
                DynamicObject multiImportDyn = prefixKeyNumVsDynMap.get(prefixKeyNumStr);
                if (Objects.isNull(multiImportDyn)) {
                    continue;
                }
                // 获取多词条分录字段
                List<String> multiEntryFields = StaffEntryTempHelperEnum.getEntryFieldsByPrefix(multiPrefix);
                for (String multiEntryField : multiEntryFields) {
                    String importEntryField = StaffCommonService.addPrefixAndPostfix(multiPrefix, multiEntryField);
                    Object importFieldValue = multiImportDyn.get(importEntryField);
                    if (Objects.isNull(importFieldValue)) {
                        continue;
                    }
                    getView().getModel().setValue(StaffCommonService.addPrefix(multiPrefix, multiEntryField),
                            importFieldValue, subIndex, parentIndex);
                }
            }
        }
        getView().updateView("centryentity");
        getView().updateView("dentryentity");
        getView().updateView("eentryentity");
        for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
            getView().updateView(prefix + "entryentity");
        }
    }

    /**
     * 给多词条分录新增必要数据行
     *
     * @param useOrgDyn             当前行
     * @param prefixKeyFieldStrList 使用组织已经包含的多词条关键字组合
     * @param prefixKeyNumVsDynMap  单据行分录组织+关键字键值对
     */
    private void newMultiEntryDynForImport(DynamicObject useOrgDyn,
                                           List<String> prefixKeyFieldStrList,
                                           Map<String, DynamicObject> prefixKeyNumVsDynMap) {
        Set<Map.Entry<String, DynamicObject>> prefixKeyNumVsDynEntries = prefixKeyNumVsDynMap.entrySet();
        Set<Long> keyFieldIds = Sets.newHashSetWithExpectedSize(16);
        for (Map.Entry<String, DynamicObject> prefixKeyNumVsDynEntry : prefixKeyNumVsDynEntries) {
            // 获取前缀
            String prefix = prefixKeyNumVsDynEntry.getKey().substring(0, 1);
            String entryName = prefix + "entryentity";
            DynamicObjectCollection multiEntryDynCol = useOrgDyn.getDynamicObjectCollection(entryName);
            // 获取键值对中各项信息
            String keyFieldName = prefix + StaffEntryTempHelperEnum.getKeyFieldByPrefix(prefix);
            // On the import row, the key field is read from this "_import" property rather than
            // the addPrefixAndPostfix name used for the other fields.
            String keyFieldImportName = keyFieldName + "_import";
            DynamicObject multiImportDyn = prefixKeyNumVsDynEntry.getValue();
            long keyFieldId = multiImportDyn.getLong(keyFieldImportName + ".id");
            // 若当前列中无此数据，需新增
            if (prefixKeyFieldStrList.contains(prefix + keyFieldId)) {
                continue;
            }
            // 构造多词条分录空行
            DynamicObject multiEmptyEntryDyn = orgStaffHelper.generateEmptyEntryDynamicObject(StaffCommonService.addPrefix(prefix, "entryentity"));
            // 获取多词条分录字段
            List<String> multiEntryFields = StaffEntryTempHelperEnum.getEntryFieldsByPrefix(prefix);
            // 将数据更新到多词条分录字段上
            for (String multiEntryField : multiEntryFields) {
                String importEntryField = StaffCommonService.addPrefixAndPostfix(prefix, multiEntryField);
                Object importFieldValue = multiImportDyn.get(importEntryField);
                if (Objects.isNull(importFieldValue)) {
                    continue;
                }
                multiEmptyEntryDyn.set(StaffCommonService.addPrefix(prefix, multiEntryField), importFieldValue);
            }
            multiEmptyEntryDyn.set(keyFieldName, multiImportDyn.get(keyFieldImportName));
            multiEntryDynCol.add(multiEmptyEntryDyn);
            keyFieldIds.add(keyFieldId);
        }
        // Recording the new key ids under the org boid lets deleteJobAndLaborTypeConfirm treat
        // these unsaved rows as deletable.
        putDimensionIdToCache(useOrgDyn.getLong("buseorg.boid"), keyFieldIds);
        getView().updateView("centryentity");
        getView().updateView("dentryentity");
        getView().updateView("eentryentity");
        for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
            getView().updateView(prefix + "entryentity");
        }
    }

    /**
     * 设置基础信息页字段的显隐、可编辑和必录
     */
    private void setBaseInfoInteraction() {
        // 半年度
        List<String> halfYearStaffList = StaffCommonService.getHalfYearStaff(null, "num");
        halfYearStaffList.forEach(propertyName -> this.getView().setVisible(false, propertyName));
        // 季度
        List<String> quarterStaffList = StaffCommonService.getQuarterStaff(null, "num");
        quarterStaffList.forEach(propertyName -> this.getView().setVisible(false, propertyName));
        // 编制项目为空则编制维度控制字段不可编辑
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject staffProjectDyn = dataEntity.getDynamicObject("staffproject");
        if (Objects.isNull(staffProjectDyn)) {
            this.getView().setEnable(Boolean.FALSE, "staffdimension");
            this.getView().setEnable(Boolean.FALSE, "staffcontrolstrategy");
        }
        // 弹性控制策略
        String staffControlStrategy = dataEntity.getString("staffcontrolstrategy");
        // 控制
        if (HRStringUtils.equals(staffControlStrategy, "3")) {
            this.getView().setVisible(Boolean.TRUE, "staffelasticcontrol", "staffelasticcount", "staffpercent");
            ComboEdit elasticControlEdit = this.getControl("staffelasticcontrol");
            elasticControlEdit.setMustInput(true);
            DecimalEdit elasticCountEdit = this.getControl("staffelasticcount");
            elasticCountEdit.setMustInput(true);
        } else {
            this.getView().setVisible(Boolean.FALSE, "staffelasticcontrol", "staffelasticcount", "staffpercent");
        }
        DynamicObject staffCycleDyn = dataEntity.getDynamicObject("staffcycle");
        // 编制周期为空或为1020_S时隐藏复制按钮
        if (Objects.isNull(staffCycleDyn) || staffCycleDyn.getString("number").equals("1020_S")) {
            this.getView().setVisible(Boolean.FALSE, "copyuseorgdetail", "copymuldimendetail");
        }
    }

    /**
     * A custom parameter opentype of "1" marks direct-edit opening. Any other open that is not
     * ADDNEW is forced to VIEW. setButtonVisible later consumes opentype "1" by switching the form
     * to EDIT.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        String openType = (String) e.getFormShowParameter().getCustomParams().get("opentype");
        // 非新增且非直接编辑打开时默认是VIEW
        if (!e.getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)
                && !HRStringUtils.equals(openType, "1")) {
            e.getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
    }

    /**
     * 根据当前单据的状态，设置按钮是否可见
     *
     * @param view
     */
    private void setButtonVisible(IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String enable = dataEntity.getString("enable");
        Long id = dataEntity.getLong("id");
        // 判断当前记录是否已经创建
        boolean isExistFromDB = StaffRepository.getInstance().isExistDynById(id);
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        String openType = (String) customParams.get("opentype");
        // 直接编辑模式进入
        if (HRStringUtils.equals(openType, "1")) {
            // opentype is cleared and the show parameter is cached, so later requests do not see
            // the direct-edit flag again.
            view.getFormShowParameter().getCustomParams().put("opentype", null);
            view.cacheFormShowParameter();
            // 直接设置为编辑状态，并且只显示BAR保存
            view.getFormShowParameter().setStatus(OperationStatus.EDIT);
            view.setVisible(Boolean.TRUE, "bar_save");
            view.setVisible(Boolean.FALSE, "bar_modify", "bar_enable", "bar_disable");
            this.getView().setVisible(Boolean.FALSE, "flexpanelap9");
            return;
        }
        // 以记录是否已存在于数据库为依据，判断状态
        if (isExistFromDB && !this.getView().getFormShowParameter().getStatus().equals(OperationStatus.EDIT)) {
            if ("10".equals(enable)) {
                view.setVisible(Boolean.TRUE, "bar_modify", "bar_enable");
                view.setVisible(Boolean.FALSE, "bar_save", "bar_disable");
            } else if ("1".equals(enable)) {
                view.setVisible(Boolean.TRUE, "bar_modify", "bar_disable");
                view.setVisible(Boolean.FALSE, "bar_save", "bar_enable");
            } else {
                view.setVisible(Boolean.TRUE, "bar_modify", "bar_enable");
                view.setVisible(Boolean.FALSE, "bar_save", "bar_disable");
            }
            // 单据未创建或处于编辑状态，显示BAR保存
        } else {
            view.setVisible(Boolean.TRUE, "bar_save");
            view.setVisible(Boolean.FALSE, "bar_modify", "bar_enable", "bar_disable");
            this.getView().setVisible(Boolean.FALSE, "flexpanelap9");
        }
        // Runs after either branch. When the page's parent is anything other than a list page,
        // modify, enable and disable are hidden whatever was set above; a page with no parent
        // keeps them.
        if (view.getParentView() != null && !"bos_list".equals(view.getParentView().getFormShowParameter().getFormId())) {
            // 非列表页打开时隐藏变更、启用、禁用按钮
            this.getView().setVisible(Boolean.FALSE, "bar_modify", "bar_enable", "bar_disable");
        }
        // Caches the show parameter again, so the status and flags changed above persist across
        // requests.
        view.cacheFormShowParameter();
    }

    /**
     * 点击变更按钮后切换为编辑状态
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        long userId = RequestContext.get().getCurrUserId();
        if ("bar_modify".equals(itemKey)) {
            if (PermissionServiceHelper.hasSpecificPerm(userId, "11", "homs", "haos_staff", "4730fc9f000029ae")) {
                this.getView().setStatus(OperationStatus.EDIT);
                this.getView().setVisible(Boolean.TRUE, "bar_save");
                this.getView().setVisible(Boolean.FALSE, "bar_modify", "bar_enable", "bar_disable");
                this.getView().getPageCache().remove("showDisable");
                this.getView().setVisible(Boolean.FALSE, "flexpanelap9");
                this.getView().setFormTitle(new LocaleString(ResManager.loadKDString("变更编制信息-", "OrgStaffMainEdit_2", "hrmp-haos-formplugin", new Object[0]) .concat(this.getModel().getDataEntity().getString("name"))));
                this.getView().updateView();
                this.getModel().setDataChanged(false);
            }
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        DynamicObject staffCycle = (DynamicObject) this.getModel().getValue("staffcycle");
        if (staffCycle != null) {
            StaffFormService staffFormService = StaffFormService.create(this.getView(), this.getModel());
            staffFormService.staffCycleChange(staffCycle.getLong("id"));
        }
    }

    /**
     * 操作前事件
     *
     * @param args beforeDoOperationEventArgs
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        this.getPageCache().put("ImportEntryTypeVisible", "false");
        OrgStaffFormOperationHelper operationHelper = new OrgStaffFormOperationHelper(this.getView(), this.getModel(), this.getPageCache(), staffExtEntryHelper);
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setClassName(this.getPluginName());
        operationHelper.beforeDoOperation(args, closeCallBack);
    }

    /**
     * 操作后事件
     *
     * @param afterDoOperationEventArgs afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        OrgStaffFormOperationHelper operationHelper = new OrgStaffFormOperationHelper(this, this.getView(), this.getModel(), this.getPageCache(), staffExtEntryHelper);
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener();
        confirmCallBackListener.setTypeName(this.getPluginName());
        confirmCallBackListener.setMessageCallBackType(MessageCallBackType.Plugin);
        operationHelper.afterDoOperation(afterDoOperationEventArgs, confirmCallBackListener);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter listForm = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        ListFilterParameter listFilterParameter = listForm.getListFilterParameter();

        if ("orgteam".equals(propertyName)) {
            // 编制组织过滤条件，限定为分录中的使用组织
            DynamicObjectCollection useOrgDetails = this.getModel().getEntryEntity("bentryentity");
            Set<Long> useOrgIds = useOrgDetails.stream()
                    .map(dyn -> dyn.getLong("buseorg.id")).collect(Collectors.toSet());
            QFilter idFilter = new QFilter("id", "in", useOrgIds);
            QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
            idFilter.and(isCurrentVersionFilter);
            QFilter baseDataFilter = BaseDataHelper.getAdminOrgBaseDataFilter("haos_staff",
                    Collections.singletonList(((DynamicObject) this.getModel().getValue("org")).getLong("id")));
            idFilter.and(baseDataFilter);
            listForm.setCustomParam("searchdate", new Date());
            listFilterParameter.setFilter(idFilter);
        } else if ("staffproject".equals(propertyName)) {
            // 编制项目过滤
            QFilter filter = StaffCommonService.getBaseDataAuthByOrg((DynamicObject) this.getModel().getValue("org"), "haos_staffproject");
            listFilterParameter.setFilter(filter);
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        Object source = afterF7SelectEvent.getSource();
        if (source instanceof BasedataEdit) {
            BasedataEdit basedataEdit = (BasedataEdit) source;
            String key = basedataEdit.getKey();
            if ("staffproject".equals(key)) {
                DynamicObject staffProject = (DynamicObject) this.getModel().getValue("staffproject");
                if (staffProject == null) {
                    return;
                }
                StaffFormService staffFormService = StaffFormService.create(this.getView(), this.getModel());
                // 联动变更编制分录下编制维度
                staffFormService.refreshEntryStaffProject(staffProject);
                DynamicObjectCollection useOrgInfos = this.getModel().getEntryEntity("bentryentity");
                setTabPageVisible(CollectionUtils.isEmpty(useOrgInfos) ? null : useOrgInfos.get(0));
                //新增时根据是否在权限范围内设置分录行可编辑
                if(this.getView().getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)){
                    int focusRowIndex = ((EntryGrid) this.getView().getControl("bentryentity")).getEntryState().getFocusRow();
                    staffFormService.setUseOrgEntryAndMultiEntryEnableForPerm(focusRowIndex);
                }
                staffFormService.staffProjectChanged(staffProject);
            }

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        Map<String, Long> customValueMap = Maps.newHashMapWithExpectedSize(16);
        String name = event.getProperty().getName();
        ChangeData[] changeSet = event.getChangeSet();
        DynamicObjectCollection useOrgInfos = this.getModel().getEntryEntity("bentryentity");
        StaffFormService staffFormService = StaffFormService.create(this.getView(), this.getModel());
        initDimMap();
        switch (name) {
            case "staffcontrolstrategy":
                // 控制策略改变，联动修改字段显隐、必录
                staffFormService.controlStrategyChange((String) changeSet[0].getNewValue());
                break;
            case "staffelasticcount":
                // The value is cast to Integer. A negative value triggers an error notification
                // and is cleared to null.
                int value = (Integer) this.getModel().getValue("staffelasticcount");
                if (value < 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("弹性额度只能填写正整数，请修改。", "StaffProjectPlugin_0", "hrmp-haos-formplugin", new Object[0]));
                    this.getModel().setValue("staffelasticcount", null);
                }
                break;
            case "staffdimension":
                // 维度更改联动更改编制子分录显隐
                if (!CollectionUtils.isEmpty(useOrgInfos)) {
                    DynamicObjectCollection staffDimensionDynCol = (DynamicObjectCollection) changeSet[0].getNewValue();
                    for (DynamicObject useOrgInfo : useOrgInfos) {
                        DynamicObjectCollection bStaffDimensionDynCol = useOrgInfo.getDynamicObjectCollection("bstaffdimension");
                        if (CollectionUtils.isEmpty(bStaffDimensionDynCol)) {
                            useOrgInfo.set("bstaffdimension", staffDimensionDynCol);
                            this.getView().getPageCache().put(DIMENSION_CHANGE_CACHE_KEY, String.valueOf(true));
                        }
                    }
                    EntryGrid useOrgEntry = this.getView().getControl("bentryentity");
                    int focusRow = useOrgEntry.getEntryState().getFocusRow();
                    useOrgEntry.entryRowClick(focusRow);
                    this.getView().updateView("bentryentity");
                }
                break;
            case "bstaffdimension":
                if (!CollectionUtils.isEmpty(useOrgInfos)) {
                    // changeSet[0].getRowIndex() selects the use-org row whose own dimension list
                    // changed.
                    setTabPageVisibleForPropertyChange(changeSet, useOrgInfos.get(changeSet[0].getRowIndex()));
                }
                break;
            case "year":
                staffFormService.yearStaffChange((Date) changeSet[0].getNewValue());
                break;
            case "staffcycle":
                DynamicObject staffCycleNewValue = (DynamicObject) changeSet[0].getNewValue();
                DynamicObject staffCycleOldValue = (DynamicObject) changeSet[0].getOldValue();
                // A confirm is shown only when there was an old cycle and the entries already hold
                // values for it. customValueMap carries the old id, and the new id unless the
                // cycle was cleared, to confirmCallBack as JSON. In every other case
                // staffCycleChange runs at once with the new id or null.
                if (staffCycleOldValue != null) {
                    if (staffCycleNewValue != null) {
                        customValueMap.put("newValue", staffCycleNewValue.getLong("id"));
                    }
                    long oldStaffCycleId = staffCycleOldValue.getLong("id");
                    customValueMap.put("oldValue", oldStaffCycleId);
                    if (StaffEntryHelper.entryStaffCycleHasValue(oldStaffCycleId, useOrgInfos)) {
                        this.getView().showConfirm(
                                "",
                                ResManager.loadKDString("重新选择编制周期后，将清空已填写的编制数据，请确认是否操作？", "OrgStaffMainEdit_4", "hrmp-haos-formplugin", new Object[0]),
                                MessageBoxOptions.OKCancel,
                                ConfirmTypes.Default,
                                new ConfirmCallBackListener(STAFF_CYCLE_CHANGE_CALL_BACK, this),
                                null,
                                JSON.toJSONString(customValueMap)
                        );
                        break;
                    }
                }
                // 编制周期改变，联动改变字段显隐
                staffFormService.staffCycleChange(staffCycleNewValue == null ? null : staffCycleNewValue.getLong("id"));
                break;
            case "bcontrolstrategy":
                // 编制弹性控制策略改变
                staffFormService.useOrgControlStrategyChange(changeSet);
                break;
            case "orgteam":
                // 编制组织改变
                staffFormService.orgTeamChange((DynamicObject) changeSet[0].getNewValue());
                break;
            case "org":
                // 主负责组织改变
                DynamicObject orgNewValue = (DynamicObject) changeSet[0].getNewValue();
                DynamicObject orgOldValue = (DynamicObject) changeSet[0].getOldValue();
                // The service receives the listener id "orgChangeCallBack", and confirmCallBack
                // either fills data from the new org or restores the old one.
                staffFormService.mainOrgChange(orgOldValue, orgNewValue, new ConfirmCallBackListener("orgChangeCallBack", this));
                break;
            default:
                break;
        }
        staffFormService.propertyChanged(name, changeSet);
    }

    @Override
    public void loadData(LoadDataEventArgs e) {
        showDisableButton(this.getView());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        showDisableButton(this.getView());
    }

    /**
     * 自定义控件放启用禁用数据
     *
     * @param formView
     */
    private void showDisableButton(IFormView formView) {
        if (Objects.isNull(formView.getPageCache().get("showdisable"))) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("flexpanelap9");
            formShowParameter.setFormId("haos_staffshowdisable");
            formView.showForm(formShowParameter);
        }
    }

    /**
     * 当编制使用组织分录行被点击时触发
     *
     * @param evt
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        int rowIndex = evt.getRow();
        EntryGrid entryGrid = (EntryGrid) evt.getSource();
        String entryKey = entryGrid.getEntryKey();
        StaffFormService staffFormService = StaffFormService.create(this.getView(), this.getModel());
        if (rowIndex >= 0 && "bentryentity".equals(entryKey)) {
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            //新增时根据组织权限设置维度分录录入权限
            if (OperationStatus.ADDNEW.equals(status)) {
                staffFormService.setMultiEntryEnableForPerm(rowIndex);
            }
            DynamicObject currentUseOrg = this.getModel().getEntryRowEntity("bentryentity", rowIndex);
            long useOrgId = currentUseOrg.getLong("buseorg.id");
            DynamicObject orgTeam = (DynamicObject) this.getModel().getValue("orgteam");
            String dimensionChangeCache = this.getView().getPageCache().get(DIMENSION_CHANGE_CACHE_KEY);
            if (orgTeam == null || orgTeam.getLong("id") != useOrgId || !HRStringUtils.isEmpty(dimensionChangeCache)) {
                // "useOrgEntryClick" is put in the cache before orgteam is changed, so it is
                // already present while that orgteam change is handled.
                this.getPageCache().put("useOrgEntryClick", "true");
                this.getView().getPageCache().remove(DIMENSION_CHANGE_CACHE_KEY);
                this.getModel().setValue("orgteam", useOrgId);
                DynamicObjectCollection dimensionInfos = currentUseOrg.getDynamicObjectCollection("bstaffdimension");
                // 选中的编制维度
                Set<Long> dimensionIds = dimensionInfos.stream().map(dyn -> dyn.getLong("fbasedataid.id"))
                        .collect(Collectors.toSet());
                // Dimension ids map to tabs: 1010 to position, 1020 to job, 1050 to labor relation
                // type; extension dimensions map through their own tab names below. With no
                // dimensions, "flexnodata2" is shown in place of the tabs and the multi-dimension
                // import button.
                this.getView().setVisible(!CollectionUtils.isEmpty(dimensionIds), "tabap", "importmuldimendetail");
                this.getView().setVisible(CollectionUtils.isEmpty(dimensionIds), "flexnodata2");
                this.getView().setVisible(dimensionIds.contains(1010L), "tabpage_position");
                this.getView().setVisible(dimensionIds.contains(1020L), "tabpage_job");
                this.getView().setVisible(dimensionIds.contains(1050L), "tabpage_laborreltype");
                staffFormService.setControlStrategyFieldVisible("c");
                staffFormService.setControlStrategyFieldVisible("d");
                staffFormService.setControlStrategyFieldVisible("e");

                for (DynamicObject dim : staffExtEntryHelper.getExtDim()) {
                    this.getView().setVisible(dimensionIds.contains(dim.getLong("id")), "tabpage_" + dim.getString("staffdimension"));
                    staffFormService.setControlStrategyFieldVisible(staffExtEntryHelper.getExtDimPrefix(dim.getString("staffdimension")));
                }
                // 设置激活页签，无则不激活
                StaffEntryHelper.setActiveTab(this.getView().getControl("tabap"), dimensionIds);
            }

        }
        staffFormService.setEntryFieldEnable();
    }

    /**
     * 设置分录页签可不可见
     *
     * @param currentUseOrg 当前点击的编制使用组织行
     */
    private void setTabPageVisible(DynamicObject currentUseOrg) {
        if (currentUseOrg == null || currentUseOrg.getLong("buseorg.id") == 0) {
            return;
        }
        DynamicObjectCollection staffDimensions = currentUseOrg.getDynamicObjectCollection("bstaffdimension");
        this.getView().setVisible(!CollectionUtils.isEmpty(staffDimensions), "tabap");
        this.getView().setVisible(CollectionUtils.isEmpty(staffDimensions), "flexnodata2");
        if (!CollectionUtils.isEmpty(staffDimensions)) {
            Set<Long> dimensionIds = staffDimensions.stream().map(dyn -> dyn.getLong("fbasedataid.id"))
                    .collect(Collectors.toSet());
            UseOrgEntryParamBO useOrgEntryParamBO = new UseOrgEntryParamBO();
            useOrgEntryParamBO.setStaffProjectBo(new StaffProjectBo(staffDimensions));
            useOrgEntryParamBO.setDyn(currentUseOrg);
            //初始化子分录信息业务维度和扩维度动态合并
            useOrgEntryParamBO.buildSubEntryInfoAllAndExtEntry(staffExtEntryHelper);
            updateDimensionEntry(useOrgEntryParamBO);
            // 设置激活页签，无则不激活
            StaffEntryHelper.setActiveTab(this.getView().getControl("tabap"), dimensionIds);
        }
    }

    /**
     * 编制维度变更时，缓存或恢复对应维度分录并设置页签可见
     *
     * @param changeSet     变更数据
     * @param currentUseOrg 当前点击的编制使用组织行
     */
    private void setTabPageVisibleForPropertyChange(ChangeData[] changeSet, DynamicObject currentUseOrg) {
        if (currentUseOrg == null || currentUseOrg.getLong("buseorg.id") == 0) {
            return;
        }

        IFormView view = this.getView();
        long useOrgBoId = currentUseOrg.getLong("buseorg.boid");
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();

        List<Long> oldDimensionIdList = ((MulBasedataDynamicObjectCollection) oldValue).stream().map(entry -> entry.getLong("fbasedataid.id")).collect(Collectors.toList());
        List<Long> newDimensionIdList = ((MulBasedataDynamicObjectCollection) newValue).stream().map(entry -> entry.getLong("fbasedataid.id")).collect(Collectors.toList());

        //获取需要删除和新增的维度id
        List<Long> deleteDimensionIdList = new ArrayList<>(oldDimensionIdList);
        List<Long> addDimensionIdList = new ArrayList<>(newDimensionIdList);
        deleteDimensionIdList.removeAll(newDimensionIdList);
        addDimensionIdList.removeAll(oldDimensionIdList);

        for (Long dimensionId : deleteDimensionIdList) {
            //聚合分录缓存key
            String cacheKey = "" + useOrgBoId + dimensionId;
            //编制维度分录名称
            String entryName = dimensionIdVsEntryNameMap.get(dimensionId);

            // Serializing before deleteEntryData is required, because the rows are gone from the
            // collection once the entry is cleared.
            view.getPageCache().put(cacheKey, SerializationUtils.toJsonString(currentUseOrg.getDynamicObjectCollection(entryName)));
            this.getModel().deleteEntryData(entryName);
        }

        for (Long dimensionId : addDimensionIdList) {
            //聚合分录缓存key
            String cacheKey = "" + useOrgBoId + dimensionId;
            String cacheValue = view.getPageCache().get(cacheKey);
            if (Objects.isNull(cacheValue)) {
                //缓存为空则需要添加编制岗位分录
                if (dimensionId == 1010) {
                    DynamicObjectCollection newUseOrgEntryCol = new DynamicObjectCollection();
                    newUseOrgEntryCol.add(currentUseOrg);
                    //创建岗位分录子分录
                    StaffInitEntryDataService.create(this.getView(), this.getModel()).syncPositionEntryData(newUseOrgEntryCol);
                    view.updateView("centryentity");
                }
                continue;
            }
            // The cached JSON comes back as a list of maps, one per row. Each row is rebuilt from
            // the prefix's listed fields, its id, and a key-field object of the dimension's entity
            // that carries only id, name and number.
            List<LinkedHashMap> fieldValueMapList = (List<LinkedHashMap>) SerializationUtils.fromJsonString(cacheValue, List.class);
            //构造新增行
            String entryName = dimensionIdVsEntryNameMap.get(dimensionId);
            DynamicObjectCollection dynamicObjectCollection = currentUseOrg.getDynamicObjectCollection(entryName);
            DynamicObjectType dynamicObjectType = dynamicObjectCollection.getDynamicObjectType();
            for (LinkedHashMap fieldValueMap : fieldValueMapList) {
                String prefix = dimensionIdVsPrefixNameMap.get(dimensionId);
                DynamicObject entryDyn = new DynamicObject(dynamicObjectType);
                //设置普通字段值
                List<String> entryFieldsByPrefix = StaffEntryTempHelperEnum.getEntryFieldsByPrefix(prefix);
                for (String field : entryFieldsByPrefix) {
                    String fieldName = prefix + field;
                    entryDyn.set(fieldName, fieldValueMap.get(fieldName));
                }
                //设置默认主键字段值
                entryDyn.set("id", fieldValueMap.get("id"));
                //设置关键字各字段值
                String keyFieldEntityName = staffExtEntryHelper.getKeyFieldEntityNameByPrefix(prefix);
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(keyFieldEntityName);
                DynamicObject keyFieldDyn = serviceHelper.generateEmptyDynamicObject();
                String keyField = StaffEntryTempHelperEnum.getKeyFieldByPrefix(prefix);
                // In the cached map the key field is itself a nested map, read here for id, name
                // and number.
                keyFieldDyn.set("id", ((Map) fieldValueMap.get(prefix + keyField)).get("id"));
                keyFieldDyn.set("name", ((Map) fieldValueMap.get(prefix + keyField)).get("name"));
                keyFieldDyn.set("number", ((Map) fieldValueMap.get(prefix + keyField)).get("number"));
                //设置关键字实体对象
                entryDyn.set(prefix + keyField, keyFieldDyn);
                //添加行
                dynamicObjectCollection.add(entryDyn);
            }
            view.updateView(entryName);
        }
        setTabPageVisible(currentUseOrg);
    }

    /**
     * 根据维度设置子分录可见，并清空未选维度的子分录
     *
     * @param useOrgEntryParamBO 编制使用组织子分录参数类
     */
    private void updateDimensionEntry(UseOrgEntryParamBO useOrgEntryParamBO) {
        Set<Long> dimensionIds = useOrgEntryParamBO.getStaffProjectBo().getStaffDimensionIds();
        DynamicObject currentUseOrg = useOrgEntryParamBO.getDyn();
        List<DimensionEntryParamBO> subEntryInfos = useOrgEntryParamBO.getSubEntryInfos();
        for (DimensionEntryParamBO subEntryInfo : subEntryInfos) {
            String entryName = subEntryInfo.getEntryName();
            if (!dimensionIds.contains(subEntryInfo.getDimensionId())) {
                currentUseOrg.getDynamicObjectCollection(entryName).clear();
                this.getModel().updateEntryCache(this.getModel().getEntryEntity("bentryentity"));
                this.getView().setVisible(false, subEntryInfo.getTabPageName());
                this.getView().updateView(entryName);
            } else {
                this.getView().setVisible(true, subEntryInfo.getTabPageName());
            }
        }

    }


    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        final MessageBoxResult result = messageBoxClosedEvent.getResult();
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        IFormView view = this.getView();
        StaffFormService staffFormService = StaffFormService.create(view, model);
        if ("sumCalcCallBack".equals(callBackId)) {
            DynamicObject staffCycle = (DynamicObject) model.getValue("staffcycle");
            if (MessageBoxResult.Yes.equals(result)) {
                if (staffCycle != null) {
                    DynamicObjectCollection useOrgInfos = model.getEntryEntity("bentryentity");
                    EntryGrid entryGrid = view.getControl("bentryentity");
                    int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
                    StaffSummaryCalcService service = new StaffSummaryCalcService(staffCycle.getLong("id"), useOrgInfos);
                    // 计算并设置合计数
                    Map<Integer, Map<String, Long>> summaryInfoMap = service.buildSummary(selectedRows);
                    summaryInfoMap.forEach((index, fieldInfoMap) -> {
                        fieldInfoMap.forEach((property, value) -> model.setValue(property, value, index));
                    });
                }
            }
        } else if (STAFF_CYCLE_CHANGE_CALL_BACK.equals(callBackId)) {
            // 编制周期改变确认事件
            String customValueStr = messageBoxClosedEvent.getCustomVaule();
            Map<String, Long> customValueMap = JSON.parseObject(customValueStr, new TypeReference<Map<String, Long>>() {
            });
            Long newValue = customValueMap.get("newValue");
            Long oldValue = customValueMap.get("oldValue");
            model.beginInit();
            if (MessageBoxResult.Yes.equals(result)) {
                staffFormService.staffCycleChange(newValue);
                // 重新设值
                model.setValue("staffcycle", newValue);
            } else {
                model.setValue("staffcycle", oldValue);
            }
            model.endInit();
            view.updateView("staffcycle");
        } else if ("orgChangeCallBack".equals(callBackId)) {
            // 主负责组织变更回滚操作
            String customValueStr = messageBoxClosedEvent.getCustomVaule();
            Map<String, Long> customValueMap = JSON.parseObject(customValueStr, new TypeReference<Map<String, Long>>() {
            });
            Long newValue = customValueMap.get("newValue");
            Long oldValue = customValueMap.get("oldValue");
            model.beginInit();
            if (MessageBoxResult.Yes.equals(result)) {
                staffFormService.fillDataFromMainOrg(newValue);
                staffFormService.setEntryLineEnableForPerm();
            } else {
                model.setValue("org", oldValue);
            }
            model.endInit();
            view.updateView("org");
        } else if ("deleteJobConfirmActionId".equals(callBackId) || "deleteLaborConfirmActionId".equals(callBackId)
                || staffExtEntryHelper.getExtCallBackIdToEntryMap().containsKey(callBackId)) {
            if (MessageBoxResult.Yes.equals(result)) {
                deleteJobAndLaborTypeConfirm(callBackId, model, view, staffFormService);
            }
        }
    }

    /**
     * 删除岗位/类型二次确认
     *
     * @param callBackId 回调id
     * @param model      数据模型
     * @param view       视图
     */
    private void deleteJobAndLaborTypeConfirm(String callBackId, AbstractFormDataModel model, IFormView view, StaffFormService staffFormService) {
        IPageCache pageCache = this.getPageCache();
        //获取实体名称
        String entityName = staffExtEntryHelper.getExtCallBackIdToEntryMap().get(callBackId);
        if (HRStringUtils.isEmpty(entityName)) {
            entityName = "deleteJobConfirmActionId".equals(callBackId) ? "dentryentity" : "eentryentity";
        }
        // 查询缓存，得到动态岗位/类型
        String jobLaborTypeIdStr = pageCache.get("jobLaborTypeIdPageCacheKey");
        HashMap<Long, Set<Long>> jobLaborTypeIdMap = JSON.parseObject(jobLaborTypeIdStr,
                new TypeReference<HashMap<Long, Set<Long>>>() {
                });
        // Without an org team nothing is deleted and no result page appears.
        Object useOrg = model.getValue("orgteam");
        if (useOrg == null) {
            return;
        }
        long useOrgBoId = ((DynamicObject) useOrg).getLong("boid");
        DynamicObjectCollection jobInfos = model.getEntryEntity(entityName);
        EntryGrid entryGrid = view.getControl(entityName);
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        // 缓存删除成功行
        List<Integer> toDeleteRow = Lists.newArrayListWithExpectedSize(selectedRows.length);
        // 缓存中当前组织的岗位/类型Id
        Set<Long> keyFieldIds = Sets.newHashSetWithExpectedSize(16);
        if (Objects.nonNull(jobLaborTypeIdMap)) {
            keyFieldIds = jobLaborTypeIdMap.getOrDefault(useOrgBoId, new HashSet<>());
        }
        StringBuilder dimensionName = new StringBuilder();
        // 获取岗位/类型
        String nameProperty = staffExtEntryHelper.getExtCallBackIdToPropNameMap().get(callBackId);
        if (HRStringUtils.isEmpty(nameProperty)) {
            nameProperty = "deleteJobConfirmActionId".equals(callBackId) ? "djob.name" : "elaborreltype.name";
        }
        String idProperty = staffExtEntryHelper.getExtCallBackIdToPropIdMap().get(callBackId);
        if (HRStringUtils.isEmpty(idProperty)) {
            idProperty = "deleteJobConfirmActionId".equals(callBackId) ? "djob.id" : "elaborreltype.id";
        }
        String staffEnable = this.getView().getModel().getDataEntity().getString("enable");
        Set<Long> toDeleteIds = Sets.newHashSetWithExpectedSize(16);
        for (int selectedRow : selectedRows) {
            DynamicObject jobInfo = jobInfos.get(selectedRow);
            if (HRStringUtils.equals(staffEnable, "10") || keyFieldIds.contains(jobInfo.getLong(idProperty))) {
                toDeleteRow.add(selectedRow);
                toDeleteIds.add(jobInfo.getLong(idProperty));
            } else {
                dimensionName.append(jobInfo.getString(nameProperty)).append(";");
            }
        }
        int size = toDeleteRow.size();
        if (size != 0) {
            //删除岗位、类型
            model.deleteEntryRows(entityName, toDeleteRow.stream().mapToInt(Integer::intValue).toArray());
            // 重新计算编制
            DynamicObject currentDyn = (DynamicObject) jobInfos.getParent();
            staffFormService.rebuildStaffNumWithSubWhenDimEntryChange(currentDyn);
        }
        String title = String.format(ResManager.loadKDString("单据总条数：%1$s，删除成功条数：%2$s，删除失败总条数：%3$s。",
                        "OrgStaffMainEdit_17", "hrmp-haos-formplugin", new Object[0]),
                selectedRows.length, size, selectedRows.length - size);
        String message = "";
        if (dimensionName.length() > 0) {
            // Removes the trailing ";" left by the loop, so the names read "a;b" rather than
            // "a;b;".
            dimensionName.deleteCharAt(dimensionName.length() - 1);
            message = String.format(ResManager.loadKDString("“%1$s”编制信息已启用，不可删除。",
                    "OrgStaffMainEdit_18", "hrmp-haos-formplugin", new Object[0]), dimensionName.toString());
        }
        StaffFormService.create(view).showOperationResultPage(title, message, null);
        // 即使是未保存数据，也要进行缓存更新
        keyFieldIds.removeAll(toDeleteIds);
        if (Objects.isNull(jobLaborTypeIdMap)) {
            jobLaborTypeIdMap = Maps.newHashMapWithExpectedSize(16);
        }
        // An org whose set becomes empty is removed from the map, so the cached JSON holds only
        // orgs with remaining added ids.
        if (CollectionUtils.isEmpty(keyFieldIds)) {
            jobLaborTypeIdMap.remove(useOrgBoId);
        } else {
            jobLaborTypeIdMap.put(useOrgBoId, keyFieldIds);
        }
        pageCache.put("jobLaborTypeIdPageCacheKey", JSON.toJSONString(jobLaborTypeIdMap));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnDataObject = closedCallBackEvent.getReturnData();
        IDataModel model = this.getModel();
        if (returnDataObject != null && ("newJobCloseActionId".equals(actionId) || "newLaborCloseActionId".equals(actionId) || staffExtEntryHelper.getExtCallBackActionToEntryMap().containsKey(actionId))) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) returnDataObject;
            Object[] primaryKeyValues = returnData.getPrimaryKeyValues();
            if (primaryKeyValues != null && primaryKeyValues.length > 0) {
                List<DimensionEntryParamBO> dimensionEntryParamBOS = Lists.newArrayListWithExpectedSize(primaryKeyValues.length);
                StaffProjectBo staffProjectBo = new StaffProjectBo(model.getValue("staffcontrolstrategy"),
                        model.getValue("staffelasticcontrol"), model.getValue("staffelasticcount"),
                        (DynamicObjectCollection) model.getValue("staffdimension"));
                Set<Long> keyFieldIds = Sets.newHashSetWithExpectedSize(primaryKeyValues.length);
                for (Object primaryKeyValue : primaryKeyValues) {
                    // The entry name is resolved from the extension map first, falling back to
                    // "dentryentity" for the job action and "eentryentity" for the rest.
                    String entityName = staffExtEntryHelper.getExtCallBackActionToEntryMap().get(actionId);
                    if (HRStringUtils.isEmpty(entityName)) {
                        entityName = "newJobCloseActionId".equals(actionId) ? "dentryentity" : "eentryentity";
                    }
                    String keyFieldName = staffExtEntryHelper.getExtCallBackActionToDimMap().get(actionId);
                    if (HRStringUtils.isEmpty(keyFieldName)) {
                        keyFieldName = "newJobCloseActionId".equals(actionId) ? "djob" : "elaborreltype";
                    }
                    DimensionEntryParamBO dimensionEntryParamBO = new DimensionEntryParamBO(entityName, keyFieldName,
                            (Long) primaryKeyValue);
                    dimensionEntryParamBO.setKeepOriginalData(true);
                    dimensionEntryParamBO.setStaffProjectBo(staffProjectBo);
                    dimensionEntryParamBOS.add(dimensionEntryParamBO);
                    keyFieldIds.add((Long) primaryKeyValue);
                }
                // 批量创建并更新缓存
                StaffEntryHelper.batchCreateNewEntryRow((AbstractFormDataModel) model, this.getView(), dimensionEntryParamBOS);
                Object useOrg = this.getModel().getValue("orgteam");
                if (useOrg != null) {
                    putDimensionIdToCache(((DynamicObject) useOrg).getLong("boid"), keyFieldIds);
                }
                // 更新分录状态
                StaffFormService.create(this.getView()).setEntryFieldEnable();
            }
            // 处理异步任务回调
        } else if (OrgStaffFormOperationHelper.TASKCLOSEBACK.equals(actionId)) {
            taskCallBack(closedCallBackEvent.getReturnData());
        }

    }

    /**
     * 异步任务回调方法
     *
     * @param returnData
     */
    private void taskCallBack(Object returnData) {
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> result = (Map<String, Object>) returnData;

        String taskInfoStr = (String) result.get("taskinfo");
        // 没有此任务
        if (HRStringUtils.isBlank(taskInfoStr)) {
            return;
        }

        TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
        // 任务未完成
        if (!taskInfo.isTaskEnd()) {
            return;
        }

        String data = taskInfo.getData();
        Map dataMap = JSONObject.parseObject(data, Map.class);
        // 任务已完成但没有结果
        if (dataMap == null) {
            return;
        }

        Boolean success = (Boolean) dataMap.get("success");
        if (success != null && success) {
            String msg = ResManager.loadKDString("[批量同步]-员工占编信息任务完成", "OrgParameterconsoleEdit_2", "hrmp-haos-formplugin", new Object[0]);
            this.getView().showMessage(msg);
        }
    }

    /**
     * 将维度id添加到缓存中
     *
     * @param useOrgId    组织id
     * @param keyFieldIds 关键字id
     */
    private void putDimensionIdToCache(long useOrgId, Set<Long> keyFieldIds) {
        if (CollectionUtils.isEmpty(keyFieldIds)) {
            return;
        }
        IPageCache pageCache = this.getPageCache();
        // 查询缓存，得到动态岗位/类型
        String jobLaborTypeIdStr = pageCache.get("jobLaborTypeIdPageCacheKey");
        HashMap<Long, Set<Long>> jobLaborTypeIdMap = JSON.parseObject(jobLaborTypeIdStr,
                new TypeReference<HashMap<Long, Set<Long>>>() {
                });
        // 将缓存中的岗位合并到一起
        if (useOrgId != 0L) {
            Set<Long> keyFieldIdOld = Sets.newHashSetWithExpectedSize(16);
            if (Objects.nonNull(jobLaborTypeIdMap)) {
                // 得到当前组织缓存中已经存在的岗位集合
                keyFieldIdOld = jobLaborTypeIdMap.getOrDefault(useOrgId, new HashSet<>());
            } else {
                // 缓存为空时新建映射
                jobLaborTypeIdMap = Maps.newHashMapWithExpectedSize(16);
            }
            keyFieldIds.addAll(keyFieldIdOld);
            jobLaborTypeIdMap.put(useOrgId, keyFieldIds);
        }
        pageCache.put("jobLaborTypeIdPageCacheKey", JSON.toJSONString(jobLaborTypeIdMap));
    }

    /**
     * 页签切换事件 显隐页签对应的控件
     *
     * @param evt
     */
    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        getView().setVisible("tabpage_job".equals(tabKey), "addjob", "deletejob", "exportjob");
        getView().setVisible("tabpage_laborreltype".equals(tabKey), "addlaborreltype", "deletelaborreltype",
                "exportlaborreltype");
        getView().setVisible("tabpage_position".equals(tabKey), "exportposition");
        for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
            String dimName = extDim.getString("staffdimension");
            String extTabName = "tabpage_" + dimName;
            getView().setVisible(extTabName.equals(tabKey), "export" + dimName, "add" + dimName, "delete" + dimName);
        }
    }
}
