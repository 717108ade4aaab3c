/*
 * Routes the operation events of a staffing-plan edit form to handlers kept in two maps keyed by
 * operation key: one for before-operation events, which receive a CloseCallBack, and one for
 * after-operation events, which receive a ConfirmCallBackListener. Every constructor fills these
 * maps, and a map from tab key to entry prefix, from fixed entries plus the extended dimensions
 * that StaffExtEntryHelper returns. The handlers share the form view, data model and page cache.
 * They check selections and required header fields, open base-data pickers or modal copy forms,
 * and raise confirmations whose callback ids the host form acts on. They also rebuild duty rows
 * before a save, and after a save or an enable they start a staff sync task.
 */
package kd.hr.haos.formplugin.web.staff.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.service.impl.staff.SyncPersonStaffServiceImpl;
import kd.hr.haos.business.domain.service.staff.ISyncPersonStaffService;
import kd.hr.haos.business.service.ext.StaffExtDimFilterExtend;
import kd.hr.haos.business.service.staff.bean.DutyOrgEntryParamBO;
import kd.hr.haos.business.service.staff.bean.StaffEntryParamBO;
import kd.hr.haos.business.service.staff.bean.StaffProjectBo;
import kd.hr.haos.business.service.staff.service.StaffEntryHelper;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;
import kd.hr.haos.business.util.BaseDataHelper;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.haos.formplugin.web.staff.service.StaffFormService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class OrgStaffFormOperationHelper implements OrgStaffConstants {

    private IFormView formView;

    private IDataModel dataModel;

    private IPageCache pageCache;

    /**
     * The host edit plugin. Only the constructors that take an HRDataBaseEdit set it; otherwise it
     * stays null. synStaffInfo uses it as the target of the sync task's close callback.
     */
    private HRDataBaseEdit curEditClass;

    /**
     * Each helper instance creates its own default sync service. It is used both to check whether
     * an organization is already syncing and to dispatch the sync task.
     */
    private ISyncPersonStaffService syncPersonStaffService = new SyncPersonStaffServiceImpl();

    /**
     * Supplies the extended dimension records, their entry prefixes, their ids and the
     * after-operation-to-callback-id map used by several handlers.
     */
    private StaffExtEntryHelper staffExtEntryHelper;

    /**
     * Builds its own StaffExtEntryHelper before initOpFunctionMap runs, because that method reads
     * the extended dimensions from it straight away.
     */
    public OrgStaffFormOperationHelper(IFormView formView, IDataModel dataModel, IPageCache pageCache) {
        this.formView = formView;
        this.dataModel = dataModel;
        this.pageCache = pageCache;
        this.staffExtEntryHelper = new StaffExtEntryHelper();
        this.initOpFunctionMap();
    }

    public OrgStaffFormOperationHelper(HRDataBaseEdit orgStaffMainEdit, IFormView view, IDataModel model, IPageCache pageCache) {
        this(view, model, pageCache);
        this.curEditClass = orgStaffMainEdit;
    }

    /**
     * Lets the caller pass in a StaffExtEntryHelper to use. It must be non-null, since
     * initOpFunctionMap calls getExtDim on it during construction.
     */
    public OrgStaffFormOperationHelper(IFormView formView, IDataModel dataModel, IPageCache pageCache, StaffExtEntryHelper staffExtEntryHelper) {
        this.formView = formView;
        this.dataModel = dataModel;
        this.pageCache = pageCache;
        this.staffExtEntryHelper = staffExtEntryHelper;
        this.initOpFunctionMap();
    }

    public OrgStaffFormOperationHelper(HRDataBaseEdit orgStaffMainEdit, IFormView view, IDataModel model, IPageCache pageCache, StaffExtEntryHelper staffExtEntryHelper) {
        this(view, model, pageCache, staffExtEntryHelper);
        this.curEditClass = orgStaffMainEdit;
    }

    /**
     * Maps a tab key to the letter prefix of its entry; prefix plus "entryentity" gives the entry
     * key, so "tabpage_job" → "d" → "dentryentity". These map fields are declared below the
     * constructors, but Java runs field initializers before any constructor body, so they already
     * exist when initOpFunctionMap fills them.
     */
    private Map<String, String> tabNameVsPrefixMap = Maps.newHashMapWithExpectedSize(16);

    private Map<String, BiConsumer<BeforeDoOperationEventArgs, CloseCallBack>> beforeOpConsumerMap = Maps.newHashMapWithExpectedSize(16);

    private Map<String, BiConsumer<AfterDoOperationEventArgs, ConfirmCallBackListener>> afterOpConsumerMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Action id of the close callback passed with the dispatched sync task, so the host plugin can
     * tell when that task's window returns.
     */
    public static final String TASKCLOSEBACK = "taskcloseback";


    // Registers tab prefixes and the handlers for each operation key, including the extended dimensions.
    private void initOpFunctionMap() {
        // The three fixed dimension tabs map to prefixes c, d and e, matching the entry keys
        // centryentity, dentryentity and eentryentity used elsewhere in this helper.
        this.tabNameVsPrefixMap.put("tabpage_position", "c");
        this.tabNameVsPrefixMap.put("tabpage_job", "d");
        this.tabNameVsPrefixMap.put("tabpage_laborreltype", "e");
        // For each extended dimension, say one whose staffdimension is "grade", this registers tab
        // "tabpage_grade", an after-handler for "donothing_deletegrade" and a before-handler for
        // "donothing_newgrade".
        for (final DynamicObject extDim : this.staffExtEntryHelper.getExtDim()) {
            String dimension = extDim.getString("staffdimension");
            this.tabNameVsPrefixMap.put("tabpage_" + dimension, this.staffExtEntryHelper.getExtDimPrefix(dimension));
            String afterOp = String.format("donothing_delete%s", dimension);
            afterOpConsumerMap.put(afterOp, this::deleteJobOrLaborRelType);
            String beforeOp = String.format("donothing_new%s", dimension);
            beforeOpConsumerMap.put(beforeOp, this::addExtDim);
        }
        // "save" has a handler in both maps: before the save, duty rows are rebuilt; after it, the
        // view state, cache and sync are updated.
        beforeOpConsumerMap.put("save", this::createDutyInfo);
        beforeOpConsumerMap.put("importuseorgdetail", this::importUseOrgAndDimension);
        beforeOpConsumerMap.put("importmuldimendetail", this::importUseOrgAndDimension);
        beforeOpConsumerMap.put("donothing_newjob", this::addJob);
        beforeOpConsumerMap.put("donothing_newlaborreltype", this::addLaborType);

        afterOpConsumerMap.put("copy_useorgdetail", this::copyUseOrgDetail);
        afterOpConsumerMap.put("copy_muldimendetail", this::copyMultiDiDetail);
        afterOpConsumerMap.put("donothing_sum", this::staffNumSum);
        afterOpConsumerMap.put("save", this::afterStaffSave);

        afterOpConsumerMap.put("enable", this::enableAndDisable);
        afterOpConsumerMap.put("disable", this::enableAndDisable);

        afterOpConsumerMap.put("donothing_deletejob", this::deleteJobOrLaborRelType);
        afterOpConsumerMap.put("donothing_deletelaborreltype", this::deleteJobOrLaborRelType);
    }


    /**
     * The operate key is read from the FormOperate source of the event. Keys with no registered
     * handler pass through untouched, so the operation runs as usual.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs, CloseCallBack closeCallBack) {
        FormOperate formOperate = (FormOperate) beforeDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        BiConsumer<BeforeDoOperationEventArgs, CloseCallBack> consumer = this.beforeOpConsumerMap.get(operateKey);
        if (consumer != null) {
            consumer.accept(beforeDoOperationEventArgs, closeCallBack);
        }
    }


    /**
     * Unlike the before path, the key here comes straight from the event arguments. Unregistered
     * keys do nothing.
     */
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs, ConfirmCallBackListener callBack) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        BiConsumer<AfterDoOperationEventArgs, ConfirmCallBackListener> consumer = this.afterOpConsumerMap.get(operateKey);
        if (consumer != null) {
            consumer.accept(afterDoOperationEventArgs, callBack);
        }
    }

    /**
     * Clears aentryentity before rebuilding it, so each save regenerates duty rows from the
     * use-org entries instead of adding to the old ones.
     */
    private void createDutyInfo(BeforeDoOperationEventArgs beforeDoOperationEventArgs, CloseCallBack closeCallBack) {
        dataModel.deleteEntryData("aentryentity");
        DynamicObjectCollection useOrgInfos = dataModel.getEntryEntity("bentryentity");
        List<StaffEntryParamBO> dutyOrgParamBOs = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject useOrg : useOrgInfos) {
            // Use-org rows whose yearly staff count including subordinates is null produce no duty
            // row.
            Object yearStaffNumWithSubObject = useOrg.get("byearstaffnumwithsub");
            if (Objects.isNull(yearStaffNumWithSubObject)) {
                continue;
            }
            StaffProjectBo staffProjectBo = new StaffProjectBo(useOrg.get("bcontrolstrategy"), useOrg.get("belasticcontrol"),
                    useOrg.get("belasticcount"), useOrg.getDynamicObjectCollection("bstaffdimension"));
            DutyOrgEntryParamBO dutyEntryParamBO = new DutyOrgEntryParamBO("aentryentity", "adutyorg", useOrg.getLong("buseorg.id"));
            dutyEntryParamBO.setStaffProjectBo(staffProjectBo);
            // The same yearly count becomes both the staff count and the distributable amount of
            // the new duty row.
            dutyEntryParamBO.setStaffCount(useOrg.getInt("byearstaffnumwithsub"));
            dutyEntryParamBO.setDistributable(useOrg.getInt("byearstaffnumwithsub"));
            dutyEntryParamBO.setStructLongNumber(useOrg.getString("bstructlongnumber"));
            dutyOrgParamBOs.add(dutyEntryParamBO);
        }
        // Creates all the rows in one batch. The cast requires the data model to be an
        // AbstractFormDataModel.
        StaffEntryHelper.batchCreateNewEntryRow((AbstractFormDataModel) this.dataModel, this.formView, dutyOrgParamBOs);
    }


    /**
     * Checks the header fields an import needs, then decides whether the import goes ahead.
     */
    private void importUseOrgAndDimension(BeforeDoOperationEventArgs beforeDoOperationEventArgs, CloseCallBack closeCallBack) {
        StringBuilder errorField = new StringBuilder();
        DynamicObjectCollection useOrgEntryCol = this.formView.getModel().getEntryEntity("bentryentity");
        DynamicObject orgDyn = this.formView.getModel().getDataEntity().getDynamicObject("org");
        Date yearDyn = this.formView.getModel().getDataEntity().getDate("year");
        DynamicObject staffCycleDyn = this.formView.getModel().getDataEntity().getDynamicObject("staffcycle");
        DynamicObject staffProjectDyn = this.formView.getModel().getDataEntity().getDynamicObject("staffproject");
        if (Objects.isNull(orgDyn)) {
            // Each missing field adds its label followed by a "、" separator. For example, a
            // missing org and year give "A、B、", and the substring below trims the final separator
            // to give "A、B".
            errorField.append(ResManager.loadKDString("组织体系管理组织、", "OrgStaffMainEdit_10", "hrmp-haos-formplugin", new Object[0]));
        }
        if (Objects.isNull(yearDyn)) {
            errorField.append(ResManager.loadKDString("编制年份、", "OrgStaffMainEdit_11", "hrmp-haos-formplugin", new Object[0]));
        }
        if (Objects.isNull(staffCycleDyn)) {
            errorField.append(ResManager.loadKDString("填报期间、", "OrgStaffMainEdit_12", "hrmp-haos-formplugin", new Object[0]));
        }
        if (Objects.isNull(staffProjectDyn)) {
            errorField.append(ResManager.loadKDString("控编规则、", "OrgStaffMainEdit_13", "hrmp-haos-formplugin", new Object[0]));
        }
        if (HRStringUtils.isNotEmpty(errorField.toString())) {
            this.formView.showTipNotification(String.format(ResManager.loadKDString("有内容未按要求填写：%s;", "OrgStaffMainEdit_14", "hrmp-haos-formplugin", new Object[0]), errorField.toString().substring(0, errorField.length() - 1)));
            // Cancelling stops the import operation from going on.
            beforeDoOperationEventArgs.setCancel(true);
        } else if (CollectionUtils.isEmpty(useOrgEntryCol) && Objects.nonNull(orgDyn)) {
            this.formView.showTipNotification(String.format(ResManager.loadKDString("组织体系管理组织“%s”下，无启用的行政组织，无法导入。", "OrgStaffMainEdit_20", "hrmp-haos-formplugin", new Object[0]), orgDyn.getString("name")));
            beforeDoOperationEventArgs.setCancel(true);
        } else {
            // Records in the page cache that the import was started, for later handlers of this
            // page to read.
            this.pageCache.put("clickImport", "true");
        }
    }

    /**
     * Opens the job picker without the jobs already listed in dentryentity and limited to base
     * data usable by the header org. The org must be set, because its id is read without a null
     * check.
     */
    private void addJob(BeforeDoOperationEventArgs beforeDoOperationEventArgs, CloseCallBack closeCallBack) {
        DynamicObjectCollection jobInfos = this.dataModel.getEntryEntity("dentryentity");
        Set<Long> jobIds = jobInfos.stream().map(job -> job.getLong("djob.id")).collect(Collectors.toSet());
        QFilter filter = new QFilter("id", "not in", jobIds);
        DynamicObject org = (DynamicObject) this.dataModel.getValue("org");
        filter.and(BaseDataHelper.getBaseDataFilter("hbjm_jobhr", org.getLong("id")));
        // This action id lets the host's close-callback handler recognise the picker's return and
        // add the chosen jobs.
        closeCallBack.setActionId("newJobCloseActionId");
        StaffFormService.create(this.formView).showBaseDataForm("hbjm_jobhr", "hbjm_jobtreelistf7", filter, closeCallBack);
    }

    /**
     * Same pattern as addJob for labor relation types: rows already in eentryentity are excluded
     * and only enabled types are offered. No org filter is applied.
     */
    private void addLaborType(BeforeDoOperationEventArgs args, CloseCallBack closeCallBack) {
        DynamicObjectCollection laborRelTypeInfos = this.dataModel.getEntryEntity("eentryentity");
        Set<Long> laborRelTypeIds = laborRelTypeInfos.stream().map(job -> job.getLong("elaborreltype.id")).collect(Collectors.toSet());
        QFilter filter = new QFilter("id", "not in", laborRelTypeIds);
        filter.and("enable", "=", "1");
        closeCallBack.setActionId("newLaborCloseActionId");
        StaffFormService.create(this.formView).showBaseDataForm("hbss_laborreltype", "bos_listf7", filter, closeCallBack);
    }

    /**
     * Finds the extended dimension whose name occurs in the operate key. It takes that dimension's
     * base-data entity number, excludes values already present in its entry and opens that
     * entity's F7 list form.
     */
    private void addExtDim(BeforeDoOperationEventArgs args, CloseCallBack closeCallBack) {
        String oprateKey = ((FormOperate) args.getSource()).getOperateKey();
        for (DynamicObject extDim : this.staffExtEntryHelper.getExtDim()) {
            String dimension = extDim.getString("staffdimension");
            if (oprateKey.contains(dimension)) {
                String prefix = this.staffExtEntryHelper.getExtDimPrefix(dimension);
                DynamicObject basedata = extDim.getDynamicObject("basedata");
                String entity = basedata.getString("number");
                DynamicObjectCollection extInfos = this.dataModel.getEntryEntity(prefix + "entryentity");
                // The value field of an extended entry is prefix plus dimension name, so its id is
                // read through the path prefix + dimension + ".id".
                Set<Long> extDimIds = extInfos.stream().map(ext -> ext.getLong(prefix + dimension + ".id")).collect(Collectors.toSet());
                QFilter filter = new QFilter("id", "not in", extDimIds);
                // A custom filter from the extension point, when there is one, takes the place of
                // the built-in special filter instead of adding to it.
                QFilter customExtDimQfilter = StaffExtDimFilterExtend.getInstance().getCustomExtDimQfilter(entity, this.dataModel);
                if (customExtDimQfilter != null) {
                    filter = filter.and(customExtDimQfilter);
                } else {
                    andSpecialBasedataFilter(filter, entity);
                }
                // The action id embeds the dimension name, for example "newgradeCloseActionId", so
                // the close handler knows which entry to fill.
                closeCallBack.setActionId("new" + dimension + "CloseActionId");
                StaffFormService.create(this.formView).showBaseDataForm(entity, FormMetadataCache.getListFormConfig(entity).getF7ListFormId(), filter, closeCallBack);
            }
        }
    }

    /**
     * For job levels and job grades this adds a condition limiting choices to the current version
     * of their scheme. Other entities get no extra condition.
     */
    private void andSpecialBasedataFilter(QFilter filter, String entity) {
        if (HRStringUtils.equals("hbjm_joblevelhr", entity)) {
            QFilter sfilter = new QFilter("joblevelscm.iscurrentversion", "=", "1");
            filter.and(sfilter);
        } else if (HRStringUtils.equals("hbjm_jobgradehr", entity)) {
            QFilter sfilter = new QFilter("jobgradescm.iscurrentversion", "=", "1");
            filter.and(sfilter);
        }
    }

    /**
     * Resolves which entry grid the delete key refers to, checks that rows are selected and asks
     * for confirmation. The rows are not removed here; removal waits for the confirm callback id
     * set below.
     */
    private void deleteJobOrLaborRelType(AfterDoOperationEventArgs afterDoOperationEventArgs, ConfirmCallBackListener callBack) {
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        String entityName = "";
        // Extended delete keys resolve to their own prefix entry. If no extended key matches,
        // "donothing_deletejob" means dentryentity and any other key falls back to eentryentity.
        for (DynamicObject extDim : this.staffExtEntryHelper.getExtDim()) {
            String dimension = extDim.getString("staffdimension");
            String extOperateKey = "donothing_delete" + extDim.getString("staffdimension");
            if (HRStringUtils.equals(extOperateKey, operateKey)) {
                entityName = this.staffExtEntryHelper.getExtDimPrefix(dimension) + "entryentity";
            }
        }
        if (HRStringUtils.isEmpty(entityName)) {
            entityName = "donothing_deletejob".equals(operateKey) ? "dentryentity" : "eentryentity";
        }
        EntryGrid entryGrid = this.formView.getControl(entityName);
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        if (selectedRows.length == 0) {
            if ("donothing_deletejob".equals(operateKey)) {
                this.formView.showTipNotification(ResManager.loadKDString("请勾选需要删除的职位数据。", "OrgStaffMainEdit_15", "hrmp-haos-formplugin", new Object[0]));
            } else if ("donothing_deletelaborreltype".equals(operateKey)) {
                this.formView.showTipNotification(ResManager.loadKDString("请勾选需要删除的用工关系类型数据。", "OrgStaffMainEdit_16", "hrmp-haos-formplugin", new Object[0]));
            } else {
                this.formView.showTipNotification(ResManager.loadKDString("请勾选需要删除的数据。", "OrgStaffMainEdit_21", "hrmp-haos-formplugin", new Object[0]));
            }
        } else {
            // Extended dimensions take their confirm callback id from the helper's map; a missing
            // entry falls back to the job or labor id in the same way the entry key does.
            String callBackId = this.staffExtEntryHelper.getExtAfterOpToCallBackIdMap().get(operateKey);
            if (HRStringUtils.isEmpty(callBackId)) {
                callBackId = "donothing_deletejob".equals(operateKey) ? "deleteJobConfirmActionId" : "deleteLaborConfirmActionId";
            }
            callBack.setCallBackId(callBackId);
            this.formView.showConfirm(ResManager.loadKDString("删除多维细分编制后选中的维度不再控编且无法恢复，确定要删除该记录吗?", "OrgStaffMainEdit_19", "hrmp-haos-formplugin", new Object[0]), MessageBoxOptions.OKCancel, ConfirmTypes.Delete, callBack);
        }
    }

    /**
     * Opens the modal cycle-copy form only when at least one use-org row is selected. The
     * selection is not passed through the show parameter.
     */
    private void copyUseOrgDetail(AfterDoOperationEventArgs afterDoOperationEventArgs, ConfirmCallBackListener callBack) {
        EntryGrid entryGrid = this.formView.getControl("bentryentity");
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        if (selectedRows.length == 0) {
            this.formView.showTipNotification(ResManager.loadKDString("请勾选需要复制的组织编制明细数据。", "OrgStaffMainEdit_8", "hrmp-haos-formplugin", new Object[0]));
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("haos_useorgcyclecopy");
        showParameter.setHasRight(true);
        this.formView.showForm(showParameter);
    }

    private void copyMultiDiDetail(AfterDoOperationEventArgs afterDoOperationEventArgs, ConfirmCallBackListener callBack) {
        // The entry to check comes from the current tab, using the tab map, so this expects the
        // active tab to be one of the mapped tabs. For example, "tabpage_position" checks
        // cententryentity's selection through prefix "c".
        String tabApName = ((Tab) this.formView.getControl("tabap")).getCurrentTab();
        String prefix = this.tabNameVsPrefixMap.get(tabApName);
        EntryGrid entryGridForMul = this.formView.getControl(prefix + "entryentity");
        int[] selectedRowsForMul = entryGridForMul.getEntryState().getSelectedRows();
        if (selectedRowsForMul.length == 0) {
            this.formView.showTipNotification(ResManager.loadKDString("请勾选需要复制的维度编制明细数据。", "OrgStaffMainEdit_9", "hrmp-haos-formplugin", new Object[0]));
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("haos_multicyclecopy");
        showParameter.setHasRight(true);
        this.formView.showForm(showParameter);
    }

    /**
     * The summing is not done here. After checking that a reporting period and at least one
     * use-org row are selected, this asks for confirmation under "sumCalcCallBack", and the host's
     * confirm handler carries it out.
     */
    private void staffNumSum(AfterDoOperationEventArgs afterDoOperationEventArgs, ConfirmCallBackListener callBack) {
        DynamicObject staffCycle = (DynamicObject) this.dataModel.getValue("staffcycle");
        if (staffCycle == null) {
            this.formView.showTipNotification(ResManager.loadKDString("请先选择填报期间后再汇总计算。", "OrgStaffMainEdit_0", "hrmp-haos-formplugin", new Object[0]));
            return;
        }
        EntryGrid entryGrid = this.formView.getControl("bentryentity");
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        if (selectedRows.length == 0) {
            this.formView.showTipNotification(ResManager.loadKDString("请先选择需要汇总计算的组织编制明细数据。", "OrgStaffMainEdit_5", "hrmp-haos-formplugin", new Object[0]));
            return;
        }
        callBack.setCallBackId("sumCalcCallBack");
        this.formView.showConfirm(ResManager.loadKDString("将多维细分编制中的编制数据汇总，写入组织编制明细对应编制周期。将覆盖组织编制表中已有的数据，请确认。", "OrgStaffMainEdit_1", "hrmp-haos-formplugin", new Object[0]), MessageBoxOptions.OKCancel, callBack);
    }


    /**
     * Does nothing unless the save succeeded. The org id is read before that check.
     */
    private void afterStaffSave(AfterDoOperationEventArgs afterDoOperationEventArgs, ConfirmCallBackListener callBack) {
        long orgId = this.formView.getModel().getDataEntity().getLong("org.id");
        if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // A newly added record is redrawn before the form switches to view status. Caching the
            // show parameter keeps that status for later requests.
            if (this.formView.getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)) {
                this.formView.updateView();
            }
            this.formView.setStatus(OperationStatus.VIEW);
            this.formView.cacheFormShowParameter();
            this.formView.setVisible(Boolean.TRUE, new String[]{"flexpanelap9"});
            String enable = this.formView.getModel().getDataEntity().getString("enable");
            // The enable value sets the toolbar: "10" and "0" show enable, "1" shows disable, and
            // save is hidden in all three. Any other value leaves the toolbar buttons as they are.
            if ("10".equals(enable)) {
                this.formView.setVisible(Boolean.TRUE, new String[]{"bar_modify", "bar_enable"});
                this.formView.setVisible(Boolean.FALSE, new String[]{"bar_save", "bar_disable"});
            } else if ("1".equals(enable)) {
                this.formView.setVisible(Boolean.TRUE, new String[]{"bar_modify", "bar_disable"});
                this.formView.setVisible(Boolean.FALSE, new String[]{"bar_save", "bar_enable"});
            } else if ("0".equals(enable)) {
                this.formView.setVisible(Boolean.TRUE, new String[]{"bar_modify", "bar_enable"});
                this.formView.setVisible(Boolean.FALSE, new String[]{"bar_save", "bar_disable"});
            }
            this.formView.setFormTitle(new LocaleString(ResManager.loadKDString("编制信息-", "OrgStaffMainEdit_3", "hrmp-haos-formplugin", new Object[0]).concat(this.dataModel.getDataEntity().getString("name"))));
            // Clears the page-cache entries held for the saved use-org rows, so later reads do not
            // return stale values.
            this.pageCache.remove("jobLaborTypeIdPageCacheKey");
            DynamicObjectCollection useOrgEntryCol = this.formView.getModel().getDataEntity().getDynamicObjectCollection("bentryentity");
            // The keys are the use-org boid and dimension id joined as text. For example, boid 123
            // with dimension 1010 gives key "1231010". The fixed dimension ids 1010, 1020 and 1050
            // are checked together with every extended dimension id.
            List<Long> useOrgBoIdList = useOrgEntryCol.stream().map(useOrgEntry -> useOrgEntry.getLong("buseorg.boid")).collect(Collectors.toList());
            List<Long> dimensionIdList = new ArrayList<>(8);
            dimensionIdList.addAll(Arrays.asList(1010L, 1020L, 1050L));
            dimensionIdList.addAll(this.staffExtEntryHelper.getExtDimIds());
            for (Long useOrgBoId : useOrgBoIdList) {
                for (Long dimensionId : dimensionIdList) {
                    this.pageCache.remove("" + useOrgBoId + dimensionId);
                }
            }
            // Status "10" skips the sync; every other status starts it.
            if (!HRStringUtils.equals(this.dataModel.getDataEntity().getString("enable"), "10")) {
                synStaffInfo(orgId);
            }
        }
    }

    /**
     * Syncs from the first day of the header's year, and only if no sync for this organization is
     * already running, so repeated saves do not queue duplicate tasks.
     */
    private void synStaffInfo(long orgId) {
        Date year = this.dataModel.getDataEntity().getDate("year");
        Date firstDateOfYear = OrgDateTimeUtil.getFirstDateOfYear(year);
        if (!this.syncPersonStaffService.isOrgSyncIng(orgId)) {
            String taskName = ResManager.loadKDString("[批量同步]-员工占编信息", "OrgStaffListPlugin_8", "hrmp-haos-formplugin", new Object[0]);
            this.syncPersonStaffService.dispatchSyncSpecialRuleStaffTask(orgId, taskName, new CloseCallBack(this.curEditClass, TASKCLOSEBACK), this.formView, firstDateOfYear);
        }
    }

    /**
     * Switches to view status and refreshes whether or not the operation succeeded. Only a
     * successful enable goes on to trigger a staff sync; disable never does.
     */
    private void enableAndDisable(AfterDoOperationEventArgs afterDoOperationEventArgs, ConfirmCallBackListener callBack) {
        this.formView.setStatus(OperationStatus.VIEW);
        this.formView.updateView();
        this.formView.invokeOperation("refresh");
        if (afterDoOperationEventArgs.getOperateKey().equals("enable") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            long orgId = this.formView.getModel().getDataEntity().getLong("org.id");
            synStaffInfo(orgId);
        }
    }
}
