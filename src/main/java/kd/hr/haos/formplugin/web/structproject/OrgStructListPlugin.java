/*
 * List plugin for the organizations of one management structure. It guards edits of that structure
 * and sends clicks on virtual organizations to their own detail page. Before struct_edit it checks
 * that the structure still exists with the root org passed in the page parameters. It then takes a
 * mutex on the structure and records the outcome in the page cache under edit_struct_clock.
 * closedCallBack for the structproject action releases that mutex and clears the key, so the next
 * edit locks again.
 */
package kd.hr.haos.formplugin.web.structproject;

import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.repository.adorg.AdOrgRepository;
import kd.hr.haos.business.domain.repository.structproject.StructProjectRepository;
import kd.hr.haos.business.servicehelper.SystemParamHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 管理架构机构池列表
 */
public class OrgStructListPlugin extends HRDataBaseList {
    private static final String STRUCT_EDIT = "struct_edit";
    private static final String ORG_CHART = "orgchart";
    /**
     * Cached result of getAllStructProjectOrg; null means it has not yet been computed for this
     * plugin instance.
     */
    private Boolean allStructProjectOrg;
    private static final String HAOS_STRUCTPROJECT = "haos_structproject";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate operate = (AbstractOperate)args.getSource();
        //编辑管控
        if (HRStringUtils.equals(operate.getOperateKey(), STRUCT_EDIT)) {
            String rootOrgIdStr = (String)this.getView().getFormShowParameter().getCustomParam("rootorg");
            String structProjectIdStr = (String)this.getView().getFormShowParameter().getCustomParam("struct_project_ids");
            // The stale-page check runs only when both rootorg and struct_project_ids were passed;
            // otherwise only the lock step below applies.
            if (!HRStringUtils.isEmpty(rootOrgIdStr) &&!HRStringUtils.isEmpty(structProjectIdStr)) {
                long rootOrgId = Long.parseLong(rootOrgIdStr);
                List<Long> structProjectIds = SerializationUtils.fromJsonStringToList(structProjectIdStr, Long.class);
                // Only the first id in the JSON list is checked; an empty list makes get(0) throw.
                DynamicObject structProject = StructProjectRepository.getInstance().queryOneByStructProjectId("id, rootorg.id", structProjectIds.get(0));
                if (structProject == null) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("该管理架构已被删除,请刷新页面后进入。",
                                    "OrgStructProjectPermTreeListPlugin_2", "hrmp-haos-formplugin", new Object[0]));
                    args.setCancel(true);
                } else if (structProject.getLong("rootorg.id") != rootOrgId) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("该管理架构根节点已被修改,请刷新页面后进入。",
                                    "OrgStructProjectPermTreeListPlugin_3", "hrmp-haos-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }

            // The cached flag avoids asking for the mutex again while this page already holds it;
            // a stored false means the last attempt failed, so it is tried again.
            String modifyClockStr = this.getView().getPageCache().get("edit_struct_clock");
            if(!args.isCancel() &&(modifyClockStr == null || HRStringUtils.equals(modifyClockStr, "false"))) {
                DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("structproject");
                // Locks the haos_structproject record with the structure's id under the
                // edit_struct key; closedCallBack must release with the same type, key and id.
                boolean modifyClock = MutexHelper.require(this.getView(), HAOS_STRUCTPROJECT,
                        dynamicObject.getLong("id"), "edit_struct", true, new StringBuilder());
                this.getView().getPageCache().put("edit_struct_clock", String.valueOf(modifyClock));
                if (!modifyClock) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("当前单据已在其他页签中打开，如需继续操作，请关闭单据后重试，或重新登录后，再次尝试。",
                                    "OrgStructProjectPermTreeListPlugin_1", "hrmp-haos-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // The org chart opens only after the operation reports success.
        if (operationResult != null && operationResult.isSuccess()) {
            if (HRStringUtils.equals(operateKey, ORG_CHART)) {
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId("homs_orgchart");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                long structProject = this.getModel().getDataEntity().getDynamicObject("structproject").getLong("id");
                // The chart page receives the structure id as a string in showStructProjectType.
                showParameter.setCustomParam("showStructProjectType", String.valueOf(structProject));
                getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Any returned data is shown as a success message, and the lock is then freed whether or
        // not data came back.
        if("structproject".equals(actionId)) {
            Object obj = closedCallBackEvent.getReturnData();
            if (obj != null) {
                this.getView().showSuccessNotification(obj.toString());
            }
            DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("structproject");
            MutexHelper.release(HAOS_STRUCTPROJECT, "edit_struct", String.valueOf(dynamicObject.getLong("id")));
            // Removing the flag makes the next struct_edit request the mutex afresh.
            this.getView().getPageCache().remove("edit_struct_clock");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        final IPageCache pageCache = this.getView().getPageCache();
        // isimport is a one-time signal: it is removed before the refresh, so each signal causes
        // one refresh.
        Optional.ofNullable(pageCache.get("isimport"))
                .ifPresent(cacheValue -> {
                    pageCache.remove("isimport");
                    this.getView().invokeOperation("refresh");
                });
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> listColumns = args.getListColumns();
        // The isvirtualorg column is kept only when the structure's isincludevirtualorg value is
        // the string true; with no structure reference, all columns stay.
        if (this.getView().getModel().getDataEntity().containsProperty("structproject")) {
            DynamicObject structProject = this.getView().getModel().getDataEntity().getDynamicObject("structproject");
            if (structProject != null) {
                String isIncludeVirtualOrg = structProject.getString("isincludevirtualorg");
                listColumns.removeIf(listColumn -> {
                    return HRStringUtils.equals("isvirtualorg", listColumn.getListFieldKey()) && !HRStringUtils.equals(isIncludeVirtualOrg, "true");
                });
            }
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillList list = (BillList)args.getHyperLinkClickEvent().getSource();
        Object primaryKeyValue = list.getFocusRowPkId();
        ListShowParameter listParameter = (ListShowParameter)this.getView().getFormShowParameter();
        // In look-up mode the click keeps its default behavior.
        if (listParameter.isLookUp()) {
            return;
        }

        if (primaryKeyValue != null) {
            DynamicObject dynamicObject = AdOrgRepository.getInstance().queryByPk("id,name,isvirtualorg", primaryKeyValue);
            // Only virtual organizations are redirected; for other rows the default hyperlink
            // handling runs.
            if (dynamicObject != null && HRStringUtils.equals("true", dynamicObject.getString("isvirtualorg"))) {
                args.setCancel(Boolean.TRUE);
                BaseShowParameter baseShowParameter = new BaseShowParameter();
                baseShowParameter.setFormId("haos_virtualorgdetail");
                baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                if(getView().getMainView() != null) {
                    // The page id joins the clicked key and the main view's page id with an
                    // underscore, tying the detail tab to both.
                    baseShowParameter.setPageId(primaryKeyValue.toString() + "_" + getView().getMainView().getPageId());
                }
                String prefix = this.getView().getModel().getDataEntity().getString("structproject.name");
                // Caption is the structure name, a dash, then the organization name.
                baseShowParameter.setCaption(prefix + "-" + dynamicObject.getString("name"));

                DynamicObject structProject = this.getView().getModel().getDataEntity().getDynamicObject("structproject");
                baseShowParameter.setCustomParam("custom_parent_f7_prop", "boid");
                baseShowParameter.setCustomParam("structproject", String.valueOf(structProject.getLong("id")));

                // Opens in view status, while edit=true is passed as a custom parameter for the
                // detail form to read.
                baseShowParameter.setStatus(OperationStatus.VIEW);
                baseShowParameter.setCustomParam("edit", "true");
                baseShowParameter.setPkId(primaryKeyValue);

                // 管控虚拟组织详情界面编辑权限
                boolean allOrg = getAllStructProjectOrg();
                // hasRight is set only when getAllStructProjectOrg returns true; otherwise it is
                // left unset.
                if (allOrg) {
                    baseShowParameter.setHasRight(Boolean.TRUE);
                }

                this.getView().showForm(baseShowParameter);
            }
        }
    }

    /**
     * Works out once whether the current user may act on all orgs of the structure. false is
     * stored before any lookup, so an early return also caches false. The result is true only when
     * the creator-permission parameter is on for the structure's org and the current user is the
     * structure's creator.
     */
    private boolean getAllStructProjectOrg() {
        if (allStructProjectOrg != null) {
            return allStructProjectOrg;
        } else {
            allStructProjectOrg = false;
        }
        String customParam = (String)this.getView().getFormShowParameter().getCustomParam("struct_project_ids");
        // Only the first structure id from the struct_project_ids parameter is used.
        List<Long> ids = SerializationUtils.fromJsonStringToList(customParam, Long.class);
        if (CollectionUtils.isEmpty(ids)) {
            return allStructProjectOrg;
        }

        Long structProjectId = ids.get(0);
        DynamicObject dy = StructProjectRepository.getInstance().queryByPk("id,creator,org", structProjectId);
        if (dy != null) {
            long orgId = dy.getLong("org.id");
            if (SystemParamHelper.getCreatorHasPermission(orgId)) {
                Long userId = RequestContext.get().getCurrUserId();
                Long creatorId = dy.getLong("creator.id");
                if (userId.equals(creatorId)) {
                    allStructProjectOrg = true;
                }
            }
        }
        return allStructProjectOrg;
    }
}
