/*
 * Adapts the generic import of custom org teams to one structure project, whose number prefix and
 * project ID come from the import's ext params. After parsing, the team number and parent number
 * get the upper-cased prefix. Before validation of a "new" import, every row's boid is set to an
 * org the user has permission on, or to the project root. A parent not yet in the database is
 * swapped for that org, and the real parent number is recorded in the shared custom params. After
 * conversion the prefix is stripped, recorded parents are restored from the batch or the database,
 * and objects are regrouped into "new" and "update" sets that beforeCallOperation maps to save
 * operations.
 */
package kd.hr.haos.formplugin.web.iexport;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamRepository;
import kd.hr.haos.formplugin.web.iexport.util.CustomeImportUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterParseBillDataEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;

/**
 * @Description 组织导入
 */
public class CustomOrgTeamImport extends CustomImportBase {

    private static Log LOGGER = LogFactory.getLog(CustomOrgTeamImport.class);

    private static final HRBaseServiceHelper STRUCT_PROJECT = new HRBaseServiceHelper("haos_customstructproject");

    private static final HRBaseServiceHelper CUS_ADMINORGTEAM = new HRBaseServiceHelper("haos_cusadminorgteam");

    private static final HRBaseServiceHelper OT_STRUCT = new HRBaseServiceHelper("haos_customotstruct");

    private static final String NO_PERM = "no_perm";
    
    /**
     * Key in the import's custom params that caches the permitted org's number, so the permission
     * lookup runs once per import rather than once per batch.
     */
    private static final String HASPERM_ORGNUMBER = "hasPermOrgNumber";

    private static final String HASPERM_ORGTEAMBOID = "hasPermOrgTeamBoId";
    
    /**
     * Key for a map from an imported team's prefixed number to its original parent number;
     * beforeValidate writes it and afterConvertDynamicObjects reads it back.
     */
    private static final String REPLACEORG_MAP = "replaceOrgMap";

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        args.setEnableSequenceInstore(true);
    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        super.afterQueryRefBd(args);
        // For the team base data, lookups that are not invoked by the import itself have their
        // queried data cleared.
        if("haos_cusadminorgteam".equals(args.getBaseDataName()) && !args.isImportInvoke()){
            args.setDatas(null);
        }
    }

    @Override
    public void afterParseBillData(AfterParseBillDataEventArgs args) {
        ImportBillData importBillData = args.getData();
        String exParams = args.getExtParams();
        // Missing bill data, main entity ID or ext params leave the row unprefixed and only log an
        // error.
        if(importBillData == null || importBillData.getData() == null
            || importBillData.getMainEntityId() == null || HRStringUtils.isEmpty(exParams)){
            LOGGER.error("afterParseBillData");
            return;
        }

        String numberPrefix = CustomeImportUtil.getNumberPrefixFromExParams(exParams);
        if(HRStringUtils.isEmpty(numberPrefix)){
            LOGGER.error("afterParseBillData numberPrefix is empty");
            return;
        }

        JSONObject jsonObject = importBillData.getData().getJSONObject(importBillData.getMainEntityId());
        if(jsonObject == null){
            return;
        }

        // 默认增加项目前缀
        String number = jsonObject.getString("number");
        if(HRStringUtils.isNotEmpty(number)){
            // With prefix "ab" and number "001", the stored number becomes "AB_001". The parent
            // number below gets the same prefix, so parent references match prefixed team numbers.
            jsonObject.put("number", numberPrefix.toUpperCase(Locale.ROOT) + "_" + number);
        }

        // 默认增加项目前缀
        JSONObject parentOrg = jsonObject.getJSONObject("parent");
        if(parentOrg != null){
            String parentNumber = parentOrg.getString("number");
            if(HRStringUtils.isNotEmpty(parentNumber)){
                parentOrg.put("number", numberPrefix.toUpperCase(Locale.ROOT) + "_" + parentNumber);
            }
        }

    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        // Update imports skip all of this and keep their parents as imported.
        if(!"new".equals(args.getContext().getImporttype())){
            // 仅处理新增导入
            return;
        }
        List<ImportBillData> datas = args.getBillDatas();
        if(datas == null){
            LOGGER.info("beforeValidate datas is null");
            return;
        }

        String exParams = args.getExtParams();
        String numberPrefix = CustomeImportUtil.getNumberPrefixFromExParams(exParams);
        if(HRStringUtils.isEmpty(numberPrefix)){
            LOGGER.error("beforeValidate numberPrefix is null");
            return;
        }

        Long structProjectId = CustomeImportUtil.getStructProjectFromExParams(exParams);
        Map<String, Object> customParams = args.getCustomParams();
        // When the framework supplies no custom params map, a new one is set on the args so values
        // written here reach afterConvertDynamicObjects.
        if(customParams == null){
            customParams = new ConcurrentHashMap<>(2);
            args.setCustomParams((ConcurrentHashMap) customParams);
        }

        String hasPermOrgNumber = (String) customParams.get(HASPERM_ORGNUMBER);
        Long hasPermOrgTeamBoId = (Long) customParams.get(HASPERM_ORGTEAMBOID);
        // The lookup runs only while either cached value is missing, so later batches of the same
        // import reuse the first result.
        if(hasPermOrgNumber == null || hasPermOrgTeamBoId == null){
            // 查询有权限的组织
            String orgMetaData = "haos_cusadminorgteam" + "_" + numberPrefix.toLowerCase(Locale.ROOT);
            DynamicObject hasPermOrgTeam = getHasPermOrgTeam(orgMetaData, structProjectId);
            if(hasPermOrgTeam == null){
                // 无权限时使用项目的根组织
                customParams.put(NO_PERM, Boolean.TRUE);
                hasPermOrgTeam = getRootOrgTeam(structProjectId);
            }
            if(hasPermOrgTeam != null){
                hasPermOrgNumber = hasPermOrgTeam.getString("number");
                hasPermOrgTeamBoId = hasPermOrgTeam.getLong("id");
                LOGGER.info("hasPermOrgNumber:{} hasPermOrgTeamBoId:{}", hasPermOrgNumber, hasPermOrgTeamBoId);
            }
            customParams.put(HASPERM_ORGNUMBER, hasPermOrgNumber);
            customParams.put(HASPERM_ORGTEAMBOID, hasPermOrgTeamBoId);
        }

        // Parent numbers already in the database; null when there are none or nothing was found.
        Set<String> existNumbersDb = getExistNumbersDb(datas);

        for (ImportBillData importBillData : datas) {
            JSONObject jsonObject = importBillData.getData().getJSONObject(importBillData.getMainEntityId());
            if (jsonObject == null) {
                continue;
            }
            // 字段映射可能不对，所以这里需要判断
            JSONObject parentOrg = jsonObject.getJSONObject("parent");
            if (parentOrg == null) {
                continue;
            }
            // Every row that has a parent gets the permitted org's ID as boid, including rows
            // whose parent already exists.
            jsonObject.put("boid", hasPermOrgTeamBoId);
            String parentNumber = parentOrg.getString("number");
            // 导入的父组织已经存在数据库中了
            if (existNumbersDb != null && existNumbersDb.contains(parentNumber)) {
                continue;
            }
            // 父组织暂设置为有权限的组织
            parentOrg.put("number", hasPermOrgNumber);

            Map<String, String> replaceOrgMap = (Map<String, String>)customParams.computeIfAbsent(REPLACEORG_MAP, val -> new HashMap<>(2));
            // 记录原父组织编号，转换后再还原
            replaceOrgMap.put(jsonObject.getString("number"), parentNumber);
        }
    }

    /**
     * 获取数据库中存在的父组织编号
     * @param datas
     * @return
     */
    private Set<String> getExistNumbersDb(List<ImportBillData> datas) {
        // Collects the distinct parent numbers, still prefixed, from rows that have a main entity
        // and a parent.
        Set<String> parentNumbers = datas.stream().filter(val -> val.getData().getJSONObject(val.getMainEntityId()) != null)
                .filter(val -> val.getData().getJSONObject(val.getMainEntityId()).getJSONObject("parent") != null)
                .map(val -> val.getData().getJSONObject(val.getMainEntityId()).getJSONObject("parent").getString("number"))
                .collect(Collectors.toSet());

        if(!parentNumbers.isEmpty()){
            QFilter qFilter = new QFilter("number", "in", parentNumbers);
            // Only current-version teams whose initialisation is finished count as existing.
            DynamicObject[] orgDys = CUS_ADMINORGTEAM.loadDynamicObjectArray(new QFilter[]{qFilter,
                    QFilterHelper.createHisCurrentDataFilter(),
                    QFilterHelper.createInitFinishedFilter()});
            if (orgDys != null) {
                return Arrays.stream(orgDys).map(val -> val.getString("number"))
                        .collect(Collectors.toSet());
            }
        }
        return null;
    }

    private AuthorizedOrgTeamResult getPermOrgResult(String permEntityNumber){
        // Asks the hrcs permission service for the teams the current user may access, for app
        // "homs", the given permission entity, a fixed ID and the "boid" property.
        Long userId = RequestContext.get().getCurrUserId();
        String appId = "homs";
        String propKey = "boid";
        return (AuthorizedOrgTeamResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getAuthorizedOrgTeamsF7", new Object[]{userId, appId, permEntityNumber, "47150e89000000ac" , propKey});
    }

    /**
     * 获取有权限的组织
     * @param permEntityNumber
     * @return
     */
    private DynamicObject getHasPermOrgTeam(String permEntityNumber, Long structProjectId){
        AuthorizedOrgTeamResult authorizedOrgResult = getPermOrgResult(permEntityNumber);
        // Permission on all orgs resolves to the project's root team.
        if (authorizedOrgResult.isHasAllOrgPerm()) {
            return getRootOrgTeam(structProjectId);
        }

        Map<Long, List<Long>> hasPermOrgTeamMap = authorizedOrgResult.getHasPermOrgTeamMap();
        if(hasPermOrgTeamMap == null || hasPermOrgTeamMap.isEmpty()){
            return null;
        }
        // Only the permitted IDs listed for this structure project are considered.
        List<Long> hasPermOrgIds = hasPermOrgTeamMap.get(structProjectId);
        if(CollectionUtils.isEmpty(hasPermOrgIds)){
            return null;
        }
        for(Long orgId : hasPermOrgIds){
            // The first positive ID wins, and its team is loaded; non-positive IDs are skipped,
            // and null is returned when none remain.
            if(orgId > 0){
                return CUS_ADMINORGTEAM.queryOne(orgId);
            }
        }

        return null;
    }

    /**
     * 获取项目的根组织
     * @param structProjectId
     * @return
     */
    private DynamicObject getRootOrgTeam(Long structProjectId){
        // Finds the project's structure row flagged as root among valid current data and returns
        // the team it references, or null when there is none.
        QFilter qFilter = new QFilter("structproject", "=", structProjectId)
                .and("isroot", "=", Boolean.TRUE)
                .and(QFilterHelper.createValidHisCurrentDataFilter());
        DynamicObject rootOrgTeamStruct = OT_STRUCT.queryOne("orgteam", new QFilter[]{qFilter});
        if(rootOrgTeamStruct != null){
            return rootOrgTeamStruct.getDynamicObject("orgteam");
        }
        LOGGER.error("getRootOrgNumber is null");
        return null;
    }

    @Override
    public void afterConvertDynamicObjects(AfterConvertDynamicObjectsEventArgs args) {
        // Maps each object's primary key to its bill data so every converted object can find its
        // op type.
        Map<Object, ImportBillData> map = CustomeImportUtil.initIdAndbillDataMap(args.getImportBillDatas());
        Map<String, DynamicObject[]> newMap = new HashMap<>();
        Map<String, List<DynamicObject>> tempMap = new HashMap<>();

        Map<String, DynamicObject[]> dynamicObjects = args.getDynamicObjects();
        DynamicObject structProjectDy = null;
        Map<String,Object> extParamsMap = CustomeImportUtil.convertExtParamsMap(args.getExtParams());
        Object structProjectId = extParamsMap.get("structproject");
        if(structProjectId != null){
            structProjectDy = STRUCT_PROJECT.queryOne(structProjectId);
        }

        // With numberprefix "ab" this is "AB_", matching the prefix added in afterParseBillData.
        String numberPrex = (extParamsMap.get("numberprefix") + "_").toUpperCase(Locale.ROOT);

        ConcurrentHashMap<String, Object> customParams = args.getCustomParams();

        for(Map.Entry<String, DynamicObject[]> entry : dynamicObjects.entrySet()){
            DynamicObject[] dys = entry.getValue();

            Map<String, DynamicObject> numberMap = null;
            Map<String, String> replaceOrgMap = null;
            // Parent restoring applies only to new imports; for updates numberMap stays null.
            if("new".equals(args.getContext().getImporttype())) {
                if(customParams != null && customParams.get(REPLACEORG_MAP) != null){
                    replaceOrgMap = (Map<String, String>) customParams.get(REPLACEORG_MAP);
                }
                // number, dynamicObject
                numberMap = getNumberMap(dys, replaceOrgMap);
            }

            for (DynamicObject dy : dys) {
                ImportBillData billData = map.get(dy.getPkValue());
                // 项目信息处理
                dy.set("structproject", structProjectDy);
                dy.set("structproject_id", structProjectId);
                String orgNumber = dy.getString("number");
                // "AB_001" is saved as "001". orgNumber keeps the prefixed value because
                // replaceOrgMap is keyed by it.
                if(orgNumber != null &&  orgNumber.startsWith(numberPrex)){
                    dy.set("number", orgNumber.substring(numberPrex.length()));
                }

                if("new".equalsIgnoreCase(billData.getOpType())){
                    // 还原被替换的原父组织
                    if(numberMap != null && replaceOrgMap != null){
                        String orginalParentNumber = replaceOrgMap.get(orgNumber);
                        if(orginalParentNumber != null){
                            // Puts back the real parent: the batch object or the database team. It
                            // is null when the parent was found in neither.
                            dy.set("parent", numberMap.get(orginalParentNumber));
                        }
                    }

                    List<DynamicObject> newdys = tempMap.computeIfAbsent("new", val -> new LinkedList<>());
                    // The boid set during validation is reset to 0 before new objects are saved.
                    dy.set("boid", 0L);
                    newdys.add(dy);
                }
                else if("update".equalsIgnoreCase(billData.getOpType())){
                    List<DynamicObject> updatedys = tempMap.computeIfAbsent("update", val -> new LinkedList<>());
                    updatedys.add(dy);
                }
            }

        }

        // Only non-empty groups are kept, so the result holds at most a "new" and an "update"
        // array, replacing the entity-keyed map.
        Iterator<Map.Entry<String, List<DynamicObject>>> iterator = tempMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, List<DynamicObject>> next = iterator.next();
            if(next != null && next.getValue() != null && next.getValue().size() > 0){
                List<DynamicObject> values = next.getValue();
                newMap.put(next.getKey(), values.toArray(new DynamicObject[values.size()]));
            }
        }

        args.setDynamicObjects(newMap);
    }

    private Map<String, DynamicObject> getNumberMap(DynamicObject[] dys, Map<String, String> replaceOrgMap) {
        // Maps each batch object by its prefixed number; for duplicate numbers the later object is
        // kept.
        Map<String, DynamicObject> numberMap = Arrays.stream(dys).collect(Collectors.toMap(val -> val.getString("number"), val -> val, (oldObj, newObj) -> newObj));

        List<String> notCurBatchNunbers = new ArrayList<>(dys.length);
        if(replaceOrgMap != null){
            for (DynamicObject dy : dys){
                String orgNumber = dy.getString("number");
                String orginalParentNumber = replaceOrgMap.get(orgNumber);

                // Recorded parents missing from this batch are collected to be loaded from the
                // database.
                if(orginalParentNumber != null && numberMap.get(orginalParentNumber) == null){
                    // 原父组织不在本批次中
                    notCurBatchNunbers.add(orginalParentNumber);
                }
            }
        }

        if(!notCurBatchNunbers.isEmpty()){
            // 从数据库中查询父组织
            QFilter filter = new QFilter("number", "in", notCurBatchNunbers);
            filter.and(QFilterHelper.createValidHisCurrentDataFilter());
            QFilter[] filters =  new QFilter[]{filter};
            // Loads valid current teams with those numbers; for duplicates the first loaded one is
            // kept, and batch entries are overwritten by database entries with the same number.
            DynamicObject[] dyArray= CustomOrgTeamRepository.getRepository().loadDynamicObjectArray(filters);
            if(dyArray != null && dyArray.length > 0){
                numberMap.putAll(Arrays.stream(dyArray).collect(Collectors.toMap(val -> val.getString("number"), val -> val, (v1, v2) -> v1)));
            }
        }
        return numberMap;
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        Map<String, String> submitOPs = args.getSubmitOPs();
        switch (args.getGroupName()) {
            case "new":
                // Only the first key of the submitted operations is remapped: new rows are saved
                // with "ot_his_newsave", and updates get "donothing_ot_confirm_change".
                submitOPs.put(submitOPs.keySet().stream().findFirst().get(), "ot_his_newsave");
                break;
            case "update":
                submitOPs.put(submitOPs.keySet().stream().findFirst().get(), "donothing_ot_confirm_change");
                break;
            default:
                break;
        }
    }
}
