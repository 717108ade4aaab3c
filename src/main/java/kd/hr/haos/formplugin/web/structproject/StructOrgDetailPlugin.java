/*
 * Edit-page plugin for one organization inside a management structure. It lets the user pick a new
 * parent within that structure and pushes the result back to the parent view. The page opens with
 * the save button hidden; modifybtn switches it to edit status and swaps the visible controls. A
 * successful save asks the parent view to search for the parent node and the changed node. Import
 * handlers reject repeated virtual-org numbers and clear fields left empty in the source.
 */
package kd.hr.haos.formplugin.web.structproject;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.servicehelper.OrgBatchBillHelper;
import kd.hr.haos.business.servicehelper.VirtualOrgHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 虚拟机构引入架构-管理机构池编辑页面
 */
public class StructOrgDetailPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final String MODIFYBTN = "modifybtn";
    private static final String SAVEBTN = "savebtn";
    /**
     * Virtual-org numbers already seen during import; kept per plugin instance, so it spans every
     * call of initImportData on that instance.
     */
    private Set<String> virtualOrgNumberSet = Sets.newHashSetWithExpectedSize(16);

    @Override
    public void registerListener(EventObject event) {
        BasedataEdit parentEdit = this.getView().getControl("struct_parent_org");
        // Lets beforeF7Select filter the candidate parents offered for struct_parent_org.
        parentEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "boid");
        // Caching the show parameter keeps the added custom_parent_f7_prop value for later
        // requests of this page.
        this.getView().cacheFormShowParameter();

        // Save and the long parent name only appear after modifybtn succeeds.
        this.getView().setVisible(Boolean.FALSE, new String[]{SAVEBTN, "parent_struct_name"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        if(fieldKey.equals("struct_parent_org")) {
            DynamicObject parentDy = (DynamicObject)e.getChangeSet()[0].getNewValue();
            // Clearing the parent also clears the displayed long name.
            if (parentDy == null) {
                this.getModel().setValue("parent_struct_name", null);
                return;
            }

            String structProjectIdStr = (String)this.getView().getFormShowParameter().getCustomParam("structproject");
            // The long name is worked out for the new parent as of now, within the structure given
            // by the structproject parameter.
            String orgLongName = OrgBatchBillHelper.getOrgLongName(parentDy.getLong("id"), new Date(), String.valueOf(structProjectIdStr));
            this.getModel().setValue("parent_struct_name", orgLongName);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, SAVEBTN)) {
            OperateOption op = operate.getOption();
            // The structure id is passed to the save operation as JSON under struct_project_ids.
            op.setVariableValue("struct_project_ids",
                    SerializationUtils.toJsonString(this.getView().getFormShowParameter().getCustomParam("structproject")));
        } else if (HRStringUtils.equals(operateKey, MODIFYBTN)) {
            // The parent before the edit is stored in the parent view's cache as a boid string,
            // empty when there is no parent.
            this.getView().getParentView().getPageCache().put("oldModifyParentId", this.getParentIdStr());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);

        String operateKey = eventArgs.getOperateKey();
        // A failed operation leaves visibility and status unchanged.
        if (!eventArgs.getOperationResult().isSuccess()) {
            return;
        }

        if (operateKey.equals(MODIFYBTN)) {
            // 设置单据状态为可编辑状态
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().setVisible(Boolean.TRUE, new String[]{SAVEBTN, "parent_struct_name"});
            this.getView().setVisible(Boolean.FALSE, new String[]{MODIFYBTN, "struct_name"});
        } else if (HRStringUtils.equals(operateKey, SAVEBTN)) {
            // Marks the model as unchanged after the save.
            this.getModel().setDataChanged(false);
            IPageCache pageCache = this.getView().getParentView().getPageCache();
            pageCache.put("searchnode", this.getParentIdStr());
            pageCache.put("modifyNodeId", this.getModel().getDataEntity().getString("id"));
            // Both cache entries are written before the parent's searchnode operation is invoked;
            // sendFormAction then sends the parent view's pending actions.
            this.getView().getParentView().invokeOperation("searchnode");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    private String getParentIdStr() {
        DynamicObject parentDy = this.getModel().getDataEntity().getDynamicObject("struct_parent_org");
        if (parentDy == null) {
            return "";
        }
        return parentDy.getString("boid");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        if ("struct_parent_org".equals(fieldKey)) {
            String structProjectIdStr = (String)this.getView().getFormShowParameter().getCustomParam("structproject");
            // Long.valueOf throws if the structproject parameter is missing or not numeric.
            Long structProjectId = Long.valueOf(structProjectIdStr);
            event.getFormShowParameter().setCaption(ResManager.loadKDString("上级组织", "VirtualOrgDetailPlugin_0", "hrmp-haos-formplugin", new Object[0]));
            event.getFormShowParameter().setCustomParam("struct_project_ids", SerializationUtils.toJsonString(Collections.singletonList(structProjectIdStr)));
            event.getFormShowParameter().setCustomParam("struct_project_visible", String.valueOf(Boolean.FALSE));

            // Ids from getSubOrgSet for this record's boid are excluded from the choices on every
            // F7 path.
            event.getCustomQFilters().add(new QFilter("id", "not in", this.getSubOrgSet(structProjectId)));
            // Only the look-up list path also limits choices to the structure's orgs that match
            // the typed search filter, and adds permission filters.
            if ("getLookUpList".equals(event.getSourceMethod())) {
                Set<Long> orgSet = VirtualOrgHelper.getStructOrgSet(structProjectId, ((BasedataEdit)event.getSource()).getSearchFilter());
                event.getCustomQFilters().add(new QFilter("id", "in", orgSet));
                VirtualOrgHelper.setPermFilter(event.getCustomQFilters(), structProjectId);
            }
        }
    }

    private Set<Long> getSubOrgSet(Long structProjectId) {
        Long orgId = this.getModel().getDataEntity().getLong("boid");
        final Date effectDate = HRDateTimeUtils.getNowDate();
        return VirtualOrgHelper.getSubOrgSet(orgId, structProjectId, effectDate);
    }

    public void initImportData(InitImportDataEventArgs initImportDataEventArgs) {
        List<Map<String, Object>> sourceDataList = initImportDataEventArgs.getSourceDataList();

        for(int sourceDataIndex = 0; sourceDataIndex < sourceDataList.size(); ++sourceDataIndex) {
            // Copied to an effectively final local so the lambda can report the row index.
            int index = sourceDataIndex;
            Map<String, Object> sourceData = sourceDataList.get(index);
            if (Objects.equals(sourceData.get("isvirtualorg"), Boolean.TRUE)) {
                // Rows not marked virtual, rows without a number and rows whose number is the text
                // NULL are not checked.
                Optional.ofNullable(sourceData.get("number")).map(Object::toString).ifPresent((number) -> {
                    if (!this.isSpecialNumber(number)) {
                        // Set.add returns false for a repeat; for example, numbers A, B, A cancel
                        // only the third row.
                        if (!this.virtualOrgNumberSet.add(number)) {
                            String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("组织编码“%s”在本模板已存在，请修改。", "StructOrgDetailPlugin_1", "hrmp-haos-formplugin", new Object[0]), number);
                            initImportDataEventArgs.addCancelMessage(index, 0, 0, errorMsg);
                        }
                    }
                });
            }
        }
    }

    public void afterImportData(ImportDataEventArgs eventArgs) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Map<String, Object> sourceData = eventArgs.getSourceData();
        // Fields that are null in the source row are cleared on the entity: parentorg always, then
        // bsed for non-virtual rows and org for virtual ones.
        this.setNull(sourceData, dataEntity, "parentorg");
        if (!Objects.equals(sourceData.get("isvirtualorg"), Boolean.TRUE)) {
            this.setNull(sourceData, dataEntity, "bsed");
        } else {
            this.setNull(sourceData, dataEntity, "org");
        }

        // A number given as the text NULL becomes a real null on the entity.
        if (this.isSpecialNumber(dataEntity.getString("number"))) {
            dataEntity.set("number", null);
        }
    }

    private void setNull(Map<String, Object> sourceData, DynamicObject dataEntity, String field) {
        Object value = sourceData.get(field);
        if (Objects.isNull(value)) {
            dataEntity.set(field, null);
        }
    }

    private boolean isSpecialNumber(String number) {
        return HRStringUtils.equals("NULL", number);
    }
}
