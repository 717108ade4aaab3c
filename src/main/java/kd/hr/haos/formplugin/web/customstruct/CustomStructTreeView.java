/*
 * Shows and edits the tree of a custom org-team structure project. The root comes either from
 * every valid row of the project or, when the user lacks full org permission, from the rows on the
 * paths to the permitted org teams. Admin orgs can be copied under a tree node as new nodes with
 * freshly generated ids and suffixed numbers, and only such added nodes can later be dragged or
 * removed. The edit state lives in the page cache under several keys: added ids, copy counts per
 * source org, copied source ids per parent, new-to-source relations and new node info. Each
 * operation reads that state first and writes it back when it changes, so it lasts between
 * requests.
 */
package kd.hr.haos.formplugin.web.customstruct;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.TreeView;
import kd.bos.org.utils.OrgTreeUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.repository.adorg.AdminOrgStructRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamStructRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomStructProjectRepository;
import kd.hr.haos.business.domain.repository.customstruct.NumberPrefixRepository;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.util.tree.TreeAssistUtils;
import kd.hr.haos.formplugin.web.structproject.OtherStructTreeView;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;

/**
 * Page-cache state is always loaded into fresh local collections and must be written back through
 * the update methods, or changes made in a call are lost.
 */
public class CustomStructTreeView extends OtherStructTreeView {

    /**
     * Passed to the permission service as the entity whose data permission decides which org teams
     * the user may see.
     */
    private final String permEntityNumber;
    /**
     * Key into the permission result's map of permitted org teams per structure project, and the
     * project whose classification supplies the number prefix for copies.
     */
    private final Long structProjectId;
    // 新增节点（orgTeam）
    private static final String ADD_NODE_IDS_CACHE_KEY = "addNodeIds";
    // key:originalOrgId value:count_number
    private static final String COPY_COUNT_CACHE_KEY = "copy_count_cache_key";
    // key:parentId value:originalOrgIds
    private static final String NEWNODEIDS_CACHE_KEY = "newNodeIds_cache_key";
    // key:newOrgId value:parentId-originalOrgId
    private static final String NEWOLDNODERELATION_CACHE_KEY = "newOldNodeRelation_cache_key";

    public CustomStructTreeView(TreeView treeView, boolean isInitTree, String permEntityNumber, Long structProjectId) {
        super(treeView, isInitTree);
        this.permEntityNumber = permEntityNumber;
        this.structProjectId = structProjectId;
    }

    /**
     * Rows are sorted by level first and then by org team number within a level.
     */
    @Override
    protected String getOrderBys() {
        return "level,orgteam.number asc";
    }

    @Override
    protected String structSelectFields() {
        // Org team columns are aliased to the plain names id, name, enable and isvirtualorg, and
        // parentorgteam to parentorg, so struct rows can be read with the same keys as org rows.
        return "structlongnumber,parentorgteam parentorg,orgteam.id id,orgteam.name name,orgteam.enable enable,orgteam.isvirtualorg isvirtualorg";
    }

    @Override
    protected String structSimpleSelectFields() {
        return "orgteam.id id,parentorgteam parentorg";
    }

    @Override
    protected String orgSelectFields() {
        return "id,name,enable,isvirtualorg";
    }

    /**
     * Admin org structure columns used when copying; number is read to derive the copy's number
     * and id is the source admin org id.
     */
    @Override
    protected String orgStructSelectFields() {
        return "structlongnumber,parentorg,adminorg.id id,adminorg.name name,adminorg.enable enable,adminorg.isvirtualorg isvirtualorg,adminorg.tobedisableflag tobedisableflag," +
                "adminorg.belongcompany.name belongcompany.name,adminorg.adminorgtype.adminorgtypestd adminorgtype.adminorgtypestd.id,adminorg.number number";
    }

    /**
     * Only the text is set; an empty row leaves the node unchanged.
     */
    @Override
    protected void setNodeValue(TreeNode node, DynamicObject dy) {
        if (!HRObjectUtils.isEmpty(dy)) {
            node.setText(dy.getString("name"));
        }
    }

    /**
     * @param selectFields 查询的字段
     * @param structProjectId 结构项目ID
     * @param permQFilter 权限过滤条件
     * @param otherQFilter 其它过滤条件
     * @param orderBys 排序规则
     * @return 返回根据结构项目ID查询后的有效数据集合
     */
    @Override
    protected DynamicObjectCollection queryValidColByStructProject(String selectFields, Long structProjectId, QFilter permQFilter, QFilter otherQFilter, String orderBys) {
        return CustomOrgTeamStructRepository.getRepository()
                .queryValidColByStructProject(selectFields, structProjectId, permQFilter, otherQFilter, orderBys);
    }

    @Override
    protected DynamicObjectCollection queryOriginalColByPks(String selectFields, Collection<Long> pks) {
        QFilter filter = new QFilter("id", "in", pks);
        return CustomOrgTeamRepository.getRepository().queryOriginalCollection(selectFields, filter.toArray());
    }

    @Override
    protected DynamicObjectCollection queryColByOrgAndStructProject(String selectFields, Set<Long> orgIds, Long structProjectId) {
        return CustomOrgTeamStructRepository.getRepository().queryColByOrgAndStructProject(selectFields, orgIds, structProjectId);
    }

    @Override
    public void treeNodeDragged(String nodeId, String newParentId) {
        // Ids of the dragged node's subtree are gathered so that a drop onto one of them, which
        // would make a cycle, is ignored.
        TreeNode node = OrgTreeUtils.getNode(rootNode, nodeId);
        List<String> orgTreeNodeList = Lists.newArrayListWithCapacity(10);
        OrgTreeUtils.getAllNodeId(node, Boolean.TRUE, orgTreeNodeList);
        if (orgTreeNodeList.contains(newParentId)) {
            return;
        }
        Set<Long> addNodeIds = getAddNodeIds();
        // Nodes from the loaded structure cannot be moved; a non-numeric node id makes parseLong
        // throw here.
        if (!addNodeIds.contains(Long.parseLong(nodeId))) {
            return;
        }
        // The node is detached and re-attached under the new parent with its children, since it is
        // the same TreeNode object.
        deleteNodes(Lists.newArrayList(nodeId));
        Map<String, TreeNode> allTargetNodes = new HashMap<>(1);
        allTargetNodes.put(newParentId, OrgTreeUtils.getNode(rootNode, newParentId));
        node.setParentid(newParentId);
        addNodes(allTargetNodes, Lists.newArrayList(node), newParentId);
        // 更新根节点缓存
        updateRootNodeCache();
    }

    /**
     * Copies the chosen admin orgs under parentId. Example: parent P already holds copies of
     * source 1 and ids {1,2} are chosen, so only 2 is queried; a row whose name matches an
     * existing child of P is dropped as well.
     */
    @Override
    protected List<TreeNode> buildSrcSelectedNodeList(List<String> srcSelectedNodeIds, String parentId) {
        Set<Long> idSet = srcSelectedNodeIds.stream().map(Long::valueOf).collect(Collectors.toSet());

        Map<String, List<Long>> newNodeMap = this.getNewNodeIds();
        // computeIfAbsent also puts an empty list for a new parent into the map, and that list is
        // the one filled and cached at the end.
        List<Long> newNodeIds = newNodeMap.computeIfAbsent(parentId, val -> new ArrayList<>(idSet.size()));
        idSet.removeAll(newNodeIds);
        if (idSet.isEmpty()) {
            return new ArrayList<>(0);
        }
        // 根据 orgIds查询对应行政组织结构数据
        DynamicObjectCollection col = AdminOrgStructRepository.getInstance().queryColByOrgAndStructProject(orgStructSelectFields(), idSet, AdminOrgConstants.ADMINORG_STRUCT);
        // 过滤相同名称同级的数据
        filterSameName(col, parentId);
        if (col.isEmpty()) {
            return new ArrayList<>(0);
        }
        int size = col.size();
        List<TreeNode> nodeList = new ArrayList<>(size);
        Map<String, TreeNode> longNumberMap = new HashMap<>(size);

        // Cached copy counts are merged with counts found from existing numbers, keyed by source
        // admin org id.
        setExtendResultMap(col);
        Map<String, String> copyCountMap = getCopyCountMap(col);
        Map<String, String> newOldNodeRelationMap = this.getNewOldNodeRelation();

        // One new id per remaining row; the collection is not changed after this, so index matches
        // index into orgTeamIds.
        long[] orgTeamIds = ORM.create().genLongIds("haos_cusadminorgteam", size);
        Map<String, Map<String, Object>> newNodeInfoMap = new HashMap<>(size);

        Set<Long> addNodeIds = getAddNodeIds();
        // Number rule: with no count the copy keeps the source number N and the count becomes 1;
        // with count "3" the copy gets N_3 and the count becomes 4, so each later copy of the same
        // source takes the next suffix.
        for (int index = 0; index < col.size(); index++) {
            DynamicObject dy = col.get(index);
            TreeNode node = buildTreeNodeByDy(dy);
            node.setId(orgTeamIds[index] + "");
            nodeList.add(node);
            node.setText(dy.getString("name"));
            longNumberMap.put(node.getLongNumber(), node);
            // number递增
            String number = dy.getString("number");
            String countStr = copyCountMap.get(dy.getString("id"));
            long longCount = 1L;
            if (countStr != null) {
                longCount = Long.parseLong(countStr);
                number = number + "_" + longCount;
                ++longCount;
            }
            String originalId = dy.getString("id");
            copyCountMap.put(originalId, String.valueOf(longCount));
            Map<String, Object> info = new HashMap<>(2);
            info.put("number", number);
            info.put("name", dy.getString("name"));
            newNodeInfoMap.put(node.getId(), info);

            // The new ids join the added set, which is what later lets them be dragged or removed.
            addNodeIds.add(orgTeamIds[index]);
            // Relation is stored as parentId-sourceId so that deleting the new node can remove the
            // source id from that parent's copied list.
            newOldNodeRelationMap.put(node.getId(), parentId + "-" + originalId);
        }
        this.updateAddNodeIdsPageCache(addNodeIds);

        // Rebuilds the hierarchy within the copied batch by cutting the last "!" segment off the
        // long number until a copied node matches. Example: !100!101!103 finds !100!101 if it was
        // copied; !100!101 tries !100 and then the empty string, finds nothing and hangs under
        // parentId.
        nodeList.forEach(childNode -> {
            String longNumber = childNode.getLongNumber();
            while (true) {
                int slashIndex = longNumber.lastIndexOf("!");
                if (slashIndex == -1) {
                    childNode.setParentid(parentId);
                    break;
                }
                longNumber = longNumber.substring(0, slashIndex);
                TreeNode parentNode = longNumberMap.get(longNumber);
                if (parentNode != null) {
                    childNode.setParentid(parentNode.getId());
                    // Only nodes with no copied ancestor keep parentId; the others are also added
                    // as children, yet all nodes stay in the returned list.
                    parentNode.addChild(childNode);
                    break;
                }
            }
        });
        // The source ids of the copied rows are recorded under this parent only after the nodes are
        // built, so a later copy to the same parent skips them.
        col.stream().map(dy -> dy.getLong("id")).forEach(val -> {
            if (!newNodeIds.contains(val)) {
                newNodeIds.add(val);
            }
        });
        this.updateCopyCountMapPageCache(copyCountMap);
        this.updateNewNodeIdsPageCache(newNodeMap);
        this.updateNewOldNodeRelationPageCache(newOldNodeRelationMap);

        // Number and name of each new node are merged into earlier entries under a key shared
        // outside this class, keyed by new node id.
        String newNodeInfoMapStr = pageCache.get("newNodeInfo_cache_key");
        Map<String, Map<String, Object>> newNodeInfoMapCache = newNodeInfoMapStr != null ? SerializationUtils.fromJsonString(newNodeInfoMapStr, Map.class) : new HashMap<>(2);
        newNodeInfoMapCache.putAll(newNodeInfoMap);
        pageCache.put("newNodeInfo_cache_key", SerializationUtils.toJsonString(newNodeInfoMapCache));

        // Long numbers came from the admin org structure and were used above only for linking;
        // they are cleared before the nodes are returned.
        nodeList.forEach(node -> node.setLongNumber(null));
        return nodeList;
    }

    /**
     * 过滤相同名称同级的数据
     *
     * @param col    数据集
     * @param nodeId 父ID
     */
    private void filterSameName(DynamicObjectCollection col, String nodeId) {
        // Names are compared only with the direct children of the target node; rows in the batch
        // that share a name with each other are all kept.
        if (col.isEmpty()) {
            return;
        }
        TreeNode treeNode = findTreeNode(rootNode, nodeId);
        // When the parent is not found in the tree, or has no children, nothing is filtered.
        if (treeNode == null || treeNode.getChildren() == null) {
            return;
        }
        Set<String> names = treeNode.getChildren().stream().map(val -> val.getText()).collect(Collectors.toSet());
        if (names != null) {
            col.removeIf(val -> names.contains(val.getString("name")));
        }
    }

    /**
     * Depth-first search from treeNode that returns the first node with the id, or null when none
     * matches.
     */
    private TreeNode findTreeNode(TreeNode treeNode, String nodeId) {
        if (nodeId.equals(treeNode.getId())) {
            return treeNode;
        }
        List<TreeNode> list = treeNode.getChildren();
        if (list == null) {
            return null;
        }
        for (TreeNode node : list) {
            TreeNode target = findTreeNode(node, nodeId);
            if (target != null) {
                return target;
            }
        }
        return null;
    }

    @Override
    public List<String> deleteNodes() {
        // 只有新增节点才能删除
        List<String> selectedNodes = treeView.getTreeState().getSelectedNodeId();
        Set<Long> selectedNodeIds = selectedNodes.stream().map(Long::parseLong).collect(Collectors.toSet());
        Map<String, String> newOldNodeRelationMap = this.getNewOldNodeRelation();
        List<String> delRelationList = new ArrayList<>(selectedNodeIds.size());
        Set<Long> addNodeIds = getAddNodeIds();
        // Every selected id is checked before anything is deleted, so one loaded node in the
        // selection aborts the whole removal with a business exception.
        for (Long selectedNodeId : selectedNodeIds) {

            if (!addNodeIds.contains(selectedNodeId)) {
                throw new KDBizException(ResManager.loadKDString("只可移除新增的组织。", "CustomStructTreeView_0", "hrmp-haos-formplugin", new Object[]{}));
            }
        }

        // The returned ids include descendants. All of them leave the added set, and their
        // relations are cleared too.
        List<String> allDeleteNodeIds = deleteNodes(selectedNodes);
        for (String deleteNodeId : allDeleteNodeIds) {
            // Only ids created by a copy have a relation, so removed nodes without one add nothing
            // here.
            String delStr = newOldNodeRelationMap.remove(deleteNodeId);
            if (delStr != null) {
                delRelationList.add(delStr);
            }
        }
        addNodeIds.removeAll(allDeleteNodeIds.stream().map(Long::valueOf).collect(Collectors.toSet()));
        this.updateAddNodeIdsPageCache(addNodeIds);
        if (delRelationList.size() > 0) {
            this.updateNewOldNodeRelationPageCache(newOldNodeRelationMap);
            Map<String, List<Long>> newNodeMap = this.getNewNodeIds();
            // Each relation parentId-sourceId is split on "-", and the source id leaves that
            // parent's copied list so it can be copied there again. Copy counts are not decreased,
            // so a re-copy takes the next suffix.
            delRelationList.forEach(val -> {
                String[] strs = val.split("-");
                List<Long> lst = newNodeMap.get(strs[0]);
                if (!CollectionUtils.isEmpty(lst)) {
                    lst.removeIf(orgId -> orgId.equals(Long.valueOf(strs[1])));
                }
            });
            this.updateNewNodeIdsPageCache(newNodeMap);
        }

        // Nodes still checked after the removal are unchecked.
        List<String> selectedList = treeView.getTreeState().getSelectedNodeId();
        if (!CollectionUtils.isEmpty(selectedList)) {
            treeView.uncheckNodes(selectedList);
        }
        updateRootNodeCache();
        return allDeleteNodeIds;
    }

    @Override
    protected TreeNode initRootNode() {
        // With full permission every valid row of the project is loaded and no permitted path set
        // is passed on; otherwise only the rows on the permitted paths are loaded.
        AuthorizedOrgTeamResult authorizedOrgResult = this.getPermOrgResult();
        // 查询到的是有权限的组织，接下来过滤只查询有权限的数据并生成树（组织及组织所有的上级）
        if (authorizedOrgResult.isHasAllOrgPerm()) {
            DynamicObjectCollection col = this.queryValidColByStructProject(this.structSelectFields(), getStructProjectId(), null, getOtherQFilter(), getOrderBys());
            return this.buildTreeNode(col, null);
        } else {
            return buildPermTreeNode(authorizedOrgResult);
        }
    }


    /**
     * Asks the hrcs data-permission service for the org teams the current user may see, using the
     * app id from the form's show parameters and permEntityNumber.
     */
    private AuthorizedOrgTeamResult getPermOrgResult() {
        Long userId = RequestContext.get().getCurrUserId();
        String appId = HRPermUtil.getAppIdFromShowParam(treeView.getView().getFormShowParameter());
        String propKey = "boid";
        // 获取用户有权限的组织
        return (AuthorizedOrgTeamResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getAuthorizedOrgTeamsF7", new Object[]{userId, appId, permEntityNumber, "47150e89000000ac", propKey});
    }

    /**
     * Loads only the struct numbers on the way from the common prefix down to each permitted node.
     * Example with prefix !100!101 and permitted !100!101!103 and !100!101!105: 101 comes from the
     * prefix, and "!103" and "!105" split into "", "103" and "", "105".
     */
    private TreeNode buildPermTreeNode(AuthorizedOrgTeamResult authorizedOrgResult) {
        Set<String> permStructSet = getPermStructSets(authorizedOrgResult);
        String minStructLongNumber = TreeAssistUtils.getCommonPrefixStructLongNumber(new ArrayList<>(permStructSet));
        // An empty common prefix, as when nothing is permitted, yields the default root.
        if (HRStringUtils.isEmpty(minStructLongNumber)) {
            return defaultRootNode();
        }
        // 找出需要查询的组织结构集合，例:!100!101!103 ，只需要最公共父ID到加上有权限组织的父ID集合
        Set<String> allStructSet = new HashSet<>(permStructSet.size());
        int index = minStructLongNumber.lastIndexOf("!");
        // A prefix without "!" is used whole as a struct number.
        allStructSet.add(index == -1 ? minStructLongNumber : minStructLongNumber.substring(index + 1));
        permStructSet.forEach(struct -> {
            struct = struct.substring(minStructLongNumber.length());
            if (struct.contains("!")) {
                allStructSet.addAll(Arrays.asList(struct.split("!")));
            }
        });
        // Drops the empty pieces produced by splitting strings that start with "!".
        allStructSet.remove("");

        QFilter structLongNumberFilter = new QFilter("orgteam.structnumber", "in", allStructSet);
        DynamicObjectCollection col = this.queryValidColByStructProject(structSelectFields(), getStructProjectId(), structLongNumberFilter, getOtherQFilter(), getOrderBys());
        // The permitted long numbers go along with the rows.
        return this.buildTreeNode(col, permStructSet);
    }

    private Set<String> getPermStructSets(AuthorizedOrgTeamResult authorizedOrgResult) {
        Map<Long, List<Long>> hasPermOrgTeamMap = authorizedOrgResult.getHasPermOrgTeamMap();
        // No entry for this project means an empty set, which leads buildPermTreeNode to its
        // empty-prefix branch when the helper returns an empty prefix for an empty list.
        if (hasPermOrgTeamMap == null || hasPermOrgTeamMap.isEmpty()) {
            return Collections.emptySet();
        }
        List<Long> hasPermOrgIds = hasPermOrgTeamMap.get(structProjectId);
        if (CollectionUtils.isEmpty(hasPermOrgIds)) {
            return Collections.emptySet();
        }

        QFilter permFilter = new QFilter("orgteam", "in", hasPermOrgIds);
        // Maps the permitted org team ids to their long numbers in this project, with no ordering.
        DynamicObjectCollection col = this.queryValidColByStructProject("structlongnumber", getStructProjectId(), permFilter, getOtherQFilter(), null);
        return col.stream().map(dy -> dy.getString("structlongnumber")).collect(Collectors.toSet());
    }


    /**
     * Returns a new mutable set on each call; an absent or empty cache value gives an empty set.
     */
    private Set<Long> getAddNodeIds() {
        String addNodeIdsStr = pageCache.get(ADD_NODE_IDS_CACHE_KEY);
        Set<Long> addNodeIds = new HashSet<>(16);
        if (HRStringUtils.isNotEmpty(addNodeIdsStr)) {
            addNodeIds.addAll(JSON.parseArray(addNodeIdsStr, Long.class));
        }
        return addNodeIds;
    }

    private void updateAddNodeIdsPageCache(Set<Long> addNodeIds) {
        pageCache.put(ADD_NODE_IDS_CACHE_KEY, JSON.toJSONString(addNodeIds));
    }

    /**
     * An absent cache value gives a new empty map, so callers may always add to the result.
     */
    private Map<String, List<Long>> getNewNodeIds() {
        String newNodeMapStr = pageCache.get(NEWNODEIDS_CACHE_KEY);
        return newNodeMapStr != null ? SerializationUtils.fromJsonString(newNodeMapStr, Map.class) : new HashMap<>(2);
    }

    private void updateNewNodeIdsPageCache(Map<String, List<Long>> newNodeMap) {
        pageCache.put(NEWNODEIDS_CACHE_KEY, SerializationUtils.toJsonString(newNodeMap));
    }

    /**
     * Only rows without a cached count are looked up. A count starts from numbers already stored
     * as prefix_number or prefix_number_digits. Example: prefix X, source number N, existing X_N
     * and X_N_2 give count 3.
     */
    private Map<String, String> getCopyCountMap(List<DynamicObject> col) {
        String copyCountStr = pageCache.get(COPY_COUNT_CACHE_KEY);
        Map<String, String> copyCountMap;
        if (copyCountStr == null) {
            copyCountMap = new HashMap<>(col.size());
        } else {
            copyCountMap = SerializationUtils.fromJsonString(copyCountStr, Map.class);
            col = col.stream().filter(val -> !copyCountMap.containsKey(val.getString("id"))).collect(Collectors.toList());
        }

        if (!col.isEmpty()) {
            DynamicObject structProject = CustomStructProjectRepository.getRepository().queryOne("otclassify.id", this.structProjectId);
            // With no project row or an empty number prefix, rows without a cached count get none,
            // and buildSrcSelectedNodeList numbers them from 1.
            if (structProject == null) {
                return copyCountMap;
            }
            String numberPrefix = NumberPrefixRepository.getRepository().getNumberPrefixById(structProject.getLong("otclassify.id"));
            if (HRStringUtils.isNotEmpty(numberPrefix)) {
                CustomOrgTeamRepository customOrgTeamRepository = CustomOrgTeamRepository.getRepository();
                // Rows whose datastatus is -1 or -2 do not count as existing numbers.
                QFilter dataQ = new QFilter("datastatus", "not in", Arrays.asList("-1", "-2"));
                QFilter numberFilter = null;
                Map<String, Long> numDyMap = new HashMap<>(col.size());
                for (DynamicObject dy : col) {
                    String number = numberPrefix + "_" + dy.getString("number");
                    // One like filter per row, joined with or, so a single query covers the whole
                    // batch.
                    if (numberFilter == null) {
                        numberFilter = new QFilter("number", "like", number + "%");
                    } else {
                        numberFilter.or("number", "like", number + "%");
                    }
                    numDyMap.put(number, dy.getLong("id"));
                }
                DynamicObject[] dys = customOrgTeamRepository.query("number", new QFilter[]{dataQ, numberFilter});

                if (dys == null || dys.length <= 0) {
                    return copyCountMap;
                }
                numDyMap.forEach((numberPre, orgId) -> {
                    for (DynamicObject dy : dys) {
                        String number = dy.getString("number");
                        // The like filter also matches longer numbers such as X_N2, so only an
                        // exact match or one followed by "_" counts. An exact match counts as
                        // suffix 0, and a suffix that is not all digits, such as X_N_ab, is
                        // skipped.
                        if (number.equals(numberPre) || number.startsWith(numberPre + "_")) {
                            String suffix = number.equals(numberPre) ? "0" : number.substring(numberPre.length() + 1);
                            if (suffix.matches("\\d+")) {
                                String orgIdStr = String.valueOf(orgId);
                                Long suffixCount = Long.valueOf(suffix);
                                String countStr = copyCountMap.get(orgIdStr);
                                // Keeps the largest suffix plus one across all matches; a value
                                // that reaches Long.MAX_VALUE after the increment is not stored.
                                if (countStr == null || suffixCount >= Long.parseLong(countStr)) {
                                    ++suffixCount;
                                    if (suffixCount < Long.MAX_VALUE) {
                                        copyCountMap.put(orgIdStr, String.valueOf(suffixCount));
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
        return copyCountMap;
    }

    private void updateCopyCountMapPageCache(Map<String, String> copyCountMap) {
        pageCache.put(COPY_COUNT_CACHE_KEY, SerializationUtils.toJsonString(copyCountMap));
    }

    /**
     * The map holds new node id to parentId-sourceId; an absent cache value gives a new empty map.
     */
    private Map<String, String> getNewOldNodeRelation() {
        String relationStr = pageCache.get(NEWOLDNODERELATION_CACHE_KEY);
        return relationStr != null ? SerializationUtils.fromJsonString(relationStr, Map.class) : new HashMap<>(2);
    }

    private void updateNewOldNodeRelationPageCache(Map<String, String> newOldNodeRelationMap) {
        pageCache.put(NEWOLDNODERELATION_CACHE_KEY, SerializationUtils.toJsonString(newOldNodeRelationMap));
    }

}
