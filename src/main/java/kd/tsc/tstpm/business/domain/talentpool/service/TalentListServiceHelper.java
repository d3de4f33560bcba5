/*
 * Builds the talent pool tree that the current user sees and fills per-resume list columns. Tree
 * building reads the pools the user may see and masks names above the user's clearance through the
 * security-level methods. It then links each pool under its parent by scanning the same array
 * recursively. The set* methods share one map from standard resume id to column values;
 * setPositionNumData replaces any entry it writes while the others add to an existing entry, so it
 * must run first. Other methods open the candidate detail tab or list a resume's reserve records
 * with pool names masked.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecuserHelper;
import kd.tsc.tsrbd.common.enums.SecConfPageEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.PageUtils;
import kd.tsc.tsrbs.common.utils.TscTreeUtils;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.common.utils.TalentPoolDeseUtil;
import kd.tsc.tstpm.common.utils.TalentPoolTreeUtils;

public class TalentListServiceHelper {

    /**
     * Private, so getInstance is the only way to reach the helper.
     */
    private TalentListServiceHelper() {

    }

    /**
     * Eagerly built sole instance; the class keeps no other state, so callers share nothing
     * through it.
     */
    private static TalentListServiceHelper talentListServiceHelper = new TalentListServiceHelper();

    public static TalentListServiceHelper getInstance() {
        return talentListServiceHelper;
    }

    /**
     * Returns a node for each pool whose parent equals parentId, each given its own subtree by
     * recursing on its id. Every level rescans the whole array. Example: A(parent 0), B(parent A),
     * C(parent B) with parentId 0 yield A→B→C. For leaves setChildren is skipped, so they keep
     * their default children.
     */
    public List<TreeNode> getChildrenList(DynamicObject[] objects, long parentId) {
        List<TreeNode> treeNodes = Lists.newArrayListWithCapacity(objects.length);
        for (DynamicObject dy : objects) {
            // 判断当前人才库的父节点id是否与传入的一致
            // 如果一致，则获取他下一级的子节点
            if (dy.getLong("parent") == parentId) {
                long id = dy.getLong("id");
                TreeNode treeNode = TscTreeUtils.getTreeNode(dy, String.valueOf(parentId));
                List<TreeNode> children = getChildrenList(objects, id);
                if (!children.isEmpty()) {
                    treeNode.setChildren(children);
                }
                treeNodes.add(treeNode);
            }
        }
        return treeNodes;
    }

    /**
     * 打开候选人详情
     */
    public void formShowCandidate(Long candidateId, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tstpm_candidate_detail");
        showParameter.setCustomParam("id", candidateId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // candidateId must be non-null here, since its toString feeds the page id along with app
        // id, form id and root page id.
        showParameter.setPageId(PageUtils.getPageId(candidateId.toString(), view.getFormShowParameter().getAppId(), "tstpm_candidate_detail", view.getFormShowParameter().getRootPageId()));
        view.showForm(showParameter);
    }

    /**
     * 打开候选人详情
     */
    public void formShowCandidate(Long candidateId, IFormView view, CloseCallBack closeCallBackSend) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tstpm_candidate_detail");
        showParameter.setCustomParam("id", candidateId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setPageId(PageUtils.getPageId(candidateId.toString(), view.getFormShowParameter().getAppId(), "tstpm_candidate_detail", view.getFormShowParameter().getRootPageId()));
        // Differs from the two-argument overload only by registering closeCallBackSend on the show
        // parameter.
        showParameter.setCloseCallBack(closeCallBackSend);
        view.showForm(showParameter);
    }

    /**
     * 判断是否有密人才的查看权限，敏感人显示
     */
    public DynamicObject[] judgeSecurityAndDese(DynamicObject[] objects) {
        // Current user's clearance for the talent pool management page; null means no clearance
        // record, and then nothing is masked or filtered.
        DynamicObject secrecyDynObj = SecuserHelper.queryUserSecurityLevel(TSCRequestContext.getUserId(), SecConfPageEnum.getPkIdByName("tstpm_talentpoolmgt"));
        boolean superUser = TalentPoolMgtPermHelper.isSuperUser();
        List<DynamicObject> talentDynObj = new ArrayList<>(objects.length);
        // Superusers and users without a clearance record get every object back unchanged.
        if (null != secrecyDynObj && !superUser) {
            int objSize = objects.length;
            for (int i = 0; i < objSize; i++) {
                // Unclassified objects, with the index absent or 0, are kept.
                if (objects[i].get("seclevel.index") == null || objects[i].getInt("seclevel.index") == 0) {
                    talentDynObj.add(objects[i]);
                } else if (secrecyDynObj.getInt("index") > objects[i].getInt("seclevel.index")) {
                    String desName = TalentPoolDeseUtil.replaceFixedName();
                    objects[i].set("name", desName);
                } else {
                    talentDynObj.add(objects[i]);
                }
            }
        } else {
            for (DynamicObject dynObj : objects) {
                talentDynObj.add(dynObj);
            }
        }
        return talentDynObj.toArray(new DynamicObject[talentDynObj.size()]);
    }

    /**
     * 根据标准简历id获取该简历的入库信息记录
     */
    public DynamicObject[] getReserveReListInfo(Long stdId) {
        QFilter talentPoolFilter = new QFilter("talentpool.id", "!=", 1010L);
        // Records cover the resume and every resume merged into it; the list from getMergeStdIds
        // is appended to directly.
        List<Long> idList = StandardResumeDataHelper.getMergeStdIds(Collections.singletonList(stdId));
        idList.add(stdId);
        QFilter mainResFilter = new QFilter("stdrsm", "in", idList);
        mainResFilter.and(talentPoolFilter);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_reservere");
        String selectFields = "id,reservetime,talentpool,talentpool.name,talentpool.seclevel.number,reserveper,stdrsm.id";
        String orderBys = "reservetime desc";
        DynamicObject[] resDynObj = hrBaseServiceHelper.queryOriginalArray(selectFields, new QFilter[]{mainResFilter}, orderBys);
        //判断人才库的密级是否比入库密级高
        judgeReserveReTalentDese(resDynObj);
        return resDynObj;
    }

    /**
     * 判断人才库的密级是否比入库密级高
     */
    public void judgeReserveReTalentDese(DynamicObject[] objects) {
        // Applies the same clearance rule as judgeSecurityAndDese, but reads the pool's level
        // number and maps it to an index through getSecurityLevelMap. Only talentpool.name is
        // masked, and no record is removed.
        DynamicObject secrecyDynObj = SecuserHelper.queryUserSecurityLevel(TSCRequestContext.getUserId(), SecConfPageEnum.getPkIdByName("tstpm_talentpoolmgt"));
        boolean superUser = TalentPoolMgtPermHelper.isSuperUser();
        if (null != secrecyDynObj && !superUser) {
            int objSize = objects.length;
            Map<String, Integer> secMap = getSecurityLevelMap();
            for (int i = 0; i < objSize; i++) {
                // A pool with no level, or with a level whose index is 0, is left alone. Any
                // present level number must be in the map, because the looked-up Integer is
                // unboxed.
                if (objects[i].get("talentpool.seclevel.number") == null || (secMap.get(objects[i].get("talentpool.seclevel.number"))) == 0) {
                    continue;
                } else if (secrecyDynObj.getInt("index") > (secMap.get(objects[i].get("talentpool.seclevel.number")))) {
                    String desName = TalentPoolDeseUtil.replaceFixedName();
                    objects[i].set("talentpool.name", desName);
                }
            }
        }
    }

    /**
     * 获取实体为密级的数据
     */
    public Map<String, Integer> getSecurityLevelMap() {
        Map<String, Integer> serMap;
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_securitylevel");
        // The 1 = 1 filter matches every row, so all security levels are loaded.
        QFilter qFilter = new QFilter("1", "=", 1);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        serMap = new HashMap<>(dynamicObjects.length);
        for (DynamicObject dynObj : dynamicObjects) {
            // If two levels share a number, the later row's index wins.
            serMap.put(dynObj.getString("number"), dynObj.getInt("index"));
        }
        return serMap;
    }

    /**
     * 设置应聘职位数
     */
    public void setPositionNumData(Map<Long, Map<String, Object>> updateMaps, List<Long> list) {
        //获取已合并的
        list.addAll(StandardResumeDataHelper.getMergeStdIds(list));
        // list has already been extended in place with merged ids, so the caller's list grows and
        // the merged ids get counts too.
        DynamicObjectCollection collections = TalentListDaoHelper.getInstance().getStdAppFile(list);
        int collSize = list.size();
        int collectSize = collections.size();
        // Counts, for each id, the application rows whose stdrsm equals it, which needs a Long of
        // equal value. Example: rows with stdrsm 5, 5, 7 give 5 → 2 and 7 → 1; other ids get
        // nothing.
        for (int i = 0; i < collSize; i++) {
            int positionNum = 0;
            for (int j = 0; j < collectSize; j++) {
                if (Objects.equals(list.get(i), collections.get(j).get("stdrsm"))) {
                    positionNum++;
                }
            }
            if (positionNum != 0) {
                // A fresh map replaces any existing entry for the id and drops what other setters
                // wrote; a count of zero adds no entry.
                Map<String, Object> positionMap = new HashMap<>(1);
                positionMap.put("positionnum", positionNum);
                updateMaps.put(list.get(i), positionMap);
            }
        }
    }

    /**
     * 人才库入库数量
     */
    public void setTalentPoolNumData(Map<Long, Map<String, Object>> updateMaps, List<Long> list) {
        try (DataSet reserveData = TalentListDaoHelper.getInstance().getStdReserveDataSet(list)) {
            Map<Long, Set<Long>> result = getTalentPoolList(reserveData);
            int collSize = list.size();
            for (int i = 0; i < collSize; i++) {
                Map<String, Object> talPoolNumMap;
                // Reuses an existing entry so that earlier values such as positionnum survive.
                if (updateMaps.get(list.get(i)) != null) {
                    talPoolNumMap = updateMaps.get(list.get(i));
                } else {
                    talPoolNumMap = new HashMap<>(1);
                }
                // Every id ends up with talentpoolnum, set to the number of distinct pools holding
                // it, or 0 when it has no reserve rows.
                if (null != result.get(list.get(i))) {
                    talPoolNumMap.put("talentpoolnum", result.get(list.get(i)).size());
                    updateMaps.put(list.get(i), talPoolNumMap);
                } else {
                    talPoolNumMap.put("talentpoolnum", 0);
                    updateMaps.put(list.get(i), talPoolNumMap);
                }
            }
        }
    }

    /**
     * 获取每份简历所在的人才库
     *
     * @param reserveData 入库信息
     * @return 结果集
     */
    private Map<Long, Set<Long>> getTalentPoolList(DataSet reserveData) {
        // Groups reserve rows by resume id into sets of distinct pool ids. A row with a null pool
        // still registers its resume with an empty set, which the caller reports as 0.
        Map<Long, Set<Long>> result = Maps.newHashMapWithExpectedSize(16);
        while (reserveData.hasNext()) {
            Row row = reserveData.next();
            Long stdId = row.getLong("id");
            Long talentPoolId = row.getLong("talentpool");
            Set<Long> talentPoolIds = result.get(stdId);
            if (null == talentPoolIds) {
                talentPoolIds = Sets.newHashSetWithExpectedSize(16);
            }
            if (talentPoolId != null) {
                talentPoolIds.add(talentPoolId);
            }
            result.put(stdId, talentPoolIds);
        }
        reserveData.close();
        return result;
    }

    /**
     * 设置招聘阶段和招聘状态
     */
    public void setRecStatus(Map<Long, Map<String, Object>> updateMaps, List<Long> list) {
        // For each resume, the first matching row in the order getStdSortAppFile returns decides
        // stage and status.
        DynamicObjectCollection collections = TalentListDaoHelper.getInstance().getStdSortAppFile(list);
        list.stream().forEach(stdId -> {
            String recruitStg = null;
            String recruitSta = null;
            for (DynamicObject dynObj : collections) {
                if (dynObj.get("stdrsm") != null) {
                    if (Objects.equals(stdId, dynObj.get("stdrsm"))) {
                        if (dynObj.get("recrustg.id") != null) {
                            recruitStg = dynObj.get("recrustg.id").toString();
                        }
                        if (dynObj.get("recrustat.id") != null) {
                            recruitSta = dynObj.get("recrustat.id").toString();
                        }
                        // Stops at the first match, so later rows for the same resume are ignored.
                        break;
                    }
                }
            }
            Map<String, Object> recruitMap = updateMaps.get(stdId);
            if (null == recruitMap) {
                recruitMap = new HashMap<>(1);
            }
            // Both keys are written for every id, as null when no row matched or the reference was
            // empty, so values already in an entry are overwritten.
            recruitMap.put("recrustg", recruitStg);
            recruitMap.put("recrustat", recruitSta);
            updateMaps.put(stdId, recruitMap);
        });
    }

    /**
     * 设置招聘渠道
     */
    public void setRecChannels(Map<Long, Map<String, Object>> updateMaps, List<Long> list) {
        DynamicObject[] resumeDynObj = TalentListDaoHelper.getInstance().getStdRsm(list);
        // Maps resume id to channel name; when several rows share a resume, the last one read
        // wins.
        Map<Long, String> result = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dynObj : resumeDynObj) {
            if (dynObj.get("stdrsm") != null) {
                if (dynObj.get("delivery.recruchnlnm.name") != null) {
                    result.put(dynObj.getLong("stdrsm"), dynObj.get("delivery.recruchnlnm.name").toString());
                }
            }
        }
        int collSize = list.size();
        for (int i = 0; i < collSize; i++) {
            // Only ids with a channel get recruchnlnm; other entries keep what they already had.
            if (null != result.get(list.get(i))) {
                Map<String, Object> recruitMap = updateMaps.get(list.get(i));
                if (null == recruitMap) {
                    recruitMap = new HashMap<>(1);
                }
                recruitMap.put("recruchnlnm", result.get(list.get(i)));
                updateMaps.put(list.get(i), recruitMap);
            }
        }
    }

    /**
     * The unrendered root holds the pool tree, then the attention node, then the blacklist node,
     * which is added only when the permission check passes.
     */
    public TreeNode createTalentTree() {
        //创建非渲染节点root
        TreeNode root = TscTreeUtils.unRenderRoot();

        // 创建普通类型树节点（人才库)
        TreeNode renderRoot = createTalentTree(root);

        // 创建特殊树节点（我的关注)
        TreeNode attentionRoot = TscTreeUtils.attentionRoot();

        root.addChild(renderRoot);
        root.addChild(attentionRoot);

        // 判断黑名单树节点查看权限
        if (CheckPermissionHelper.getInstance().checkBlackListPermission("47150e89000000ac")) {
            TreeNode blackListRoot = TalentPoolTreeUtils.blackListRoot();
            root.addChild(blackListRoot);
        }
        return root;
    }


    /**
     * 挂载人才库树
     *
     * @param rootNode 根节点
     */
    public TreeNode createTalentTree(TreeNode rootNode) {
        DynamicObject[] objects = CheckPermissionHelper.getInstance().selectComPerTalentPool("tstpm_stdrsm", "47150e89000000ac");
        // 判断是否有密人才的查看权限，敏感人显示
        boolean superUser = TalentPoolMgtPermHelper.isSuperUser();
        // The array judgeSecurityAndDese returns is discarded. objects keeps every pool, with
        // names masked in place where clearance requires, so masked pools still appear in the
        // tree.
        if (!superUser) {
            judgeSecurityAndDese(objects);
        }

        TreeNode renderRoot = TscTreeUtils.renderRoot();

        int objSize = objects.length;
        for (int i = 0; i < objSize; i++) {
            DynamicObject dy = objects[i];
            // 判断当前人才库的父节点id是否与传入的一致
            // 如果一致，则获取他下一级的子节点
            if (dy.getLong("parent") == Long.parseLong(rootNode.getId())) {
                long id = dy.getLong("id");
                TreeNode treeNode = TscTreeUtils.getTreeNode(dy, rootNode.getId());
                List<TreeNode> children = this.getChildrenList(objects, id);
                // 判断当前子节点下是否还有节点
                if (!children.isEmpty()) {
                    treeNode.setChildren(children);
                }
                // 判断是否是共享人才库，如果是拼接上查看权限子库
                if (id == 1040L) {
                    DynamicObject[] shareTalentPool = CheckPermissionHelper.getInstance().getShareTalentPool();
                    List<TreeNode> shareTreeNodes = Lists.newArrayListWithCapacity(objects.length);
                    //获取共享人才库
                    for (DynamicObject dynObj : shareTalentPool) {
                        // 带创建组织的树节点
                        TreeNode shareTreeNode = TscTreeUtils.getCreateTreeNode(dynObj, String.valueOf(id));
                        shareTreeNodes.add(shareTreeNode);
                    }
                    if (shareTreeNodes.size() != 0) {
                        shareTreeNodes.forEach(treeNode::addChild);
                    }
                }
                renderRoot.addChild(treeNode);
            }
        }
        // Only renderRoot is returned; rootNode itself is never modified.
        return renderRoot;
    }


}
