/*
 * Validates, queries and maintains the talent pool tree stored in the tstpm_talentpoolmgt entity,
 * where each node carries a level and a dotted longnumber path. The static queries share one
 * service helper and fall back to an enable filter when given none. add and edit run the parent,
 * level and sibling-name checks before a save. editData shifts the levels and organization of a
 * moved node's descendants when the save transaction begins, and removeCache evicts the matching
 * rows from the entity cache once it ends. Page caches carry the permitted organizations, user
 * lists and, after a save, markers for the parent view.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.consts.PermItemConst;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tstpm.business.domain.talentpool.service.oprecord.TalentPoolOpRecordService;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 人才池管理帮助类
 */
public class TalentPoolMgtHelper implements PermItemConst {
    /**
     * 人才池管理服务
     */
    public static final HRBaseServiceHelper talentPoolMgtServiceHelper = new HRBaseServiceHelper("tstpm_talentpoolmgt");
    /**
     * 本类引用
     */
    private static final TalentPoolMgtHelper TALENT_POOL_MGT_HELPER = new TalentPoolMgtHelper();

    /**
     * 获取实例
     *
     * @return
     */
    public static TalentPoolMgtHelper getInstance() {
        return TALENT_POOL_MGT_HELPER;
    }

    /**
     * 查询
     *
     * @param queryFields
     * @param filters
     * @param orderBys
     * @return
     */
    public static DynamicObject[] queryTalentPool(String queryFields, QFilter filters, String orderBys) {
        // A null filter falls back to the enable filter and null fields to just id, so callers may
        // pass null for either; orderBys is passed through as given.
        filters = filters == null ? TalentPoolMgtQFilterHelper.enableFilter() : filters;
        queryFields = queryFields == null ? "id" : queryFields;
        return talentPoolMgtServiceHelper.query(queryFields, filters.toArray(), orderBys);
    }

    public static DynamicObject[] queryTalentPool(QFilter filters) {
        filters = filters == null ? TalentPoolMgtQFilterHelper.enableFilter() : filters;
        // Loads the columns listed by selectProperties and always orders the rows by id.
        return talentPoolMgtServiceHelper.query(selectProperties(), filters.toArray(), "id");
    }

    /**
     * 获取人才池
     * 根据主键ID获取对应的人才池对象
     *
     * @param id 主键id
     * @return 返回的人才池对象
     */
    public static DynamicObject queryTalentPoolByFID(Long id) {
        return talentPoolMgtServiceHelper.queryOne(id);
    }

    /**
     * 获取人才池
     * 根据主键ID获取对应的人才池对象集合
     *
     * @param id 主键id
     * @return 返回的人才池对象
     */
    public static DynamicObject[] queryTalentPoolsByFID(Long id) {
        return talentPoolMgtServiceHelper.query(new QFilter[]{new QFilter("id", QCP.equals, id)});
    }

    /**
     * 返回组织权限
     *
     * @param pageCache     页面缓存对象
     * @param permissionKey 权限标识
     */
    public Pair<Boolean, List<Long>> getPermOrgResult(IPageCache pageCache, String permissionKey) {
        // 有权限的组织，左值为是否全部权限，右值为有权限的组织
        Object permOrgResult = null;
        // 获取有权限的组织
        if (pageCache.get("hasPermOrgResult") == null) {
            // On the first call the permission lookup runs and its result is cached as JSON under
            // hasPermOrgResult, so later calls on the same page skip the lookup.
            permOrgResult = TalentPoolMgtPermHelper.getAllPermOrg(permissionKey);
            pageCache.put("hasPermOrgResult", JSON.toJSONString(permOrgResult));
        } else {
            // The cached JSON is read back as an object whose key is the all-permission flag and
            // whose value is the organization id array; each entry overwrites the pair, so the
            // last one wins, and an empty object leaves the result null.
            JSONObject hasPermOrgResult = JSON.parseObject(pageCache.get("hasPermOrgResult"));
            for (Map.Entry<String, Object> entry : hasPermOrgResult.entrySet()) {
                permOrgResult = new MutablePair(Boolean.parseBoolean(entry.getKey()), ((JSONArray) entry.getValue()).toJavaList(Long.class));
            }
        }
        return (Pair<Boolean, List<Long>>) permOrgResult;
    }

    /**
     * 获取appId
     *
     * @param formView
     * @return
     */
    public String getPageParam(IFormView formView) {
        // 获取appId
        String appId = (String) formView.getFormShowParameter().getCustomParam("appid");
        // When this form has no appid parameter, the lookup climbs to each parent view in turn and
        // returns null once a view without a parent is reached.
        if (appId == null && formView.getParentView() != null) {
            return this.getPageParam(formView.getParentView());
        }
        return appId;
    }

    /**
     * 修改数据
     *
     * @param bot
     */
    public void editData(BeginOperationTransactionArgs bot) {

        DynamicObject[] dataEntities = bot.getDataEntities();

        // Only the first entity of the operation is handled, so a batch save adjusts the subtree
        // of its first node alone.
        QFilter idFilter = new QFilter("id", QCP.equals, dataEntities[0].getLong("id"));

        // 获取修改前的人才池对象
        DynamicObject[] original = TalentPoolMgtHelper.queryTalentPool("org,parent,longnumber", idFilter, null);

        // The node must already be stored exactly once; otherwise nothing is changed.
        if (original.length == 1) {

            // 获取人才池对象修改前的长编码
            String longNumber = original[0].getString("longnumber");

            long level = dataEntities[0].getLong("level");
            // Descendants are touched only when the organization or the parent changed; a rename
            // alone leaves them as they are.
            if (dataEntities[0].getLong("org.id") != original[0].getLong("org.id") || dataEntities[0].getLong("parent.id") != original[0].getLong("parent.id")) {
                // 当前时间
                Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
                // 查询人才池对象本身及其所有子集
                QFilter qFilter = new QFilter("longnumber", QCP.equals, longNumber);
                // Equality selects the node itself and the prefix plus a dot selects its
                // descendants, so a sibling whose longnumber merely starts with the same
                // characters is not included.
                qFilter.or(new QFilter("longnumber", QCP.like, longNumber + ".%"));
                String fields = String.join(",", "id", "modifytime", "org", "level");
                // 获取本条数据的所有子集
                DynamicObject[] dynamicObjects = TalentPoolMgtHelper.queryTalentPool(fields, qFilter, "level desc");
                // Sorted by level descending, the last row is the node itself at its stored level,
                // so the loop stops before it and rewrites only the descendants.
                int length = dynamicObjects.length;
                for (int i = 0; i < length - 1; i++) {
                    // 本身
                    long originalLevel = dynamicObjects[length - 1].getLong("level");
                    // Each descendant keeps its distance from the node: with the node moved from
                    // level 2 to level 4, a descendant at level 5 becomes 5 + 4 - 2 = 7; it also
                    // takes the node's new organization and the current time.
                    dynamicObjects[i].set("level", dynamicObjects[i].getLong("level") + level - originalLevel);
                    dynamicObjects[i].set("modifytime", now);
                    dynamicObjects[i].set("org", dataEntities[0].getDynamicObject("org"));
                }
                // With a single row only the node itself matched and there is nothing to update.
                if (length > 1) {
                    TalentPoolMgtHelper.talentPoolMgtServiceHelper.update(dynamicObjects);
                }
            }
        }

    }

    /**
     * 移除缓存
     *
     * @param eot
     */
    public void removeCache(EndOperationTransactionArgs eot) {
        // 1. 刷新缓存
        DynamicObject[] dataEntities = eot.getDataEntities();

        // 2. 编辑时，将其对应的子级移除缓存
        String number = dataEntities[0].getString("longnumber");
        // This is a prefix match on the longnumber.
        QFilter qFilter = new QFilter("longnumber", QCP.like, number + "%");
        DynamicObject[] dynamicObjects = queryTalentPool(null, qFilter, null);
        // Eviction runs only when the query found more than one row; a lone match is left in the
        // cache by this method.
        if (dynamicObjects.length > 1) {
            // The cache manager is built from the first row's entity type, and every matched id is
            // removed from it by primary key.
            DataEntityCacheManager dataEntityCacheManager = new DataEntityCacheManager(
                    dynamicObjects[0].getDataEntityType());
            // 循环获取该节点及其下级节点ID
            Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
                long id = dynamicObject.getLong("id");
                dataEntityCacheManager.removeByPrimaryKey(new Object[]{id});
            });
        }
    }

    /**
     * 获取用户列表
     *
     * @param view
     */
    public static <T> List<T> getUsers(IFormView view, Class<T> clazz, String param) {
        String sharers = view.getPageCache().get(param);
        // A missing or empty cache entry yields an empty list without parsing.
        if (HRStringUtils.isEmpty(sharers)) {
            return new ArrayList<>(0);
        }
        return SerializationUtils.fromJsonStringToList(sharers, clazz);
    }

    /**
     * 获取编号
     *
     * @return
     */
    public static String getCodeNumber() {
        // Draws the next code from the coding rule of the tstpm_talentpoolmgt entity, using a
        // blank object of that entity as the rule's data.
        return CodeRuleServiceHelper.getNumber("tstpm_talentpoolmgt", TalentPoolMgtHelper.talentPoolMgtServiceHelper.generateEmptyDynamicObject(), null);
    }

    /**
     * 回收编号
     *
     * @return
     */
    public static boolean recycleNumber(String number) {
        // Hands a number back to the same coding rule so it can be issued again; the boolean is
        // the coding rule service's own result.
        return CodeRuleServiceHelper.recycleNumber("tstpm_talentpoolmgt", TalentPoolMgtHelper.talentPoolMgtServiceHelper.generateEmptyDynamicObject(), null, number);
    }

    // region 人才池至多10级

    /**
     * 判断同一团队下同级节点名称是否唯一
     *
     * @param dataEntity
     * @param parent
     * @return
     */
    public boolean checkSameParentUnique(DynamicObject dataEntity, DynamicObject parent) {
        // Returns true when a sibling under the same parent already has this name, that is, when
        // the name is not unique.
        String name = dataEntity.getString("name");
        long parentID = parent.getLong("id");
        // 1.构造查询条件
        QFilter qFilter = new QFilter("parent", QCP.equals, parentID);
        qFilter.and(new QFilter("name", QCP.equals, name));
        // 2. 上级节点为1030时，需要创建人是当前登录人
        if (parentID == 1030L) {
            qFilter.and(new QFilter("creator", QCP.equals, TSCRequestContext.getUserId()));
        }
        DynamicObject[] dynamicObjects = TalentPoolMgtHelper.queryTalentPool(null, qFilter, null);
        // 3. 如果查询到有数据，说明不唯一
        return dynamicObjects.length != 0 && dynamicObjects[0].getLong("id") != dataEntity.getLong("id");
    }

    /**
     * 节点级别是否超过最大级别
     *
     * @param dataEntity
     * @return
     */
    public boolean checkNodeLevel(DynamicObject dataEntity) {
        long level = dataEntity.getLong("level");
        // Level 10 is the deepest allowed; anything above it returns true and is rejected by add
        // and edit.
        return level > 10L;
    }

    /**
     * 要修改的节点的层级与其子节点的最大层级之和，是否超过最大级别
     *
     * @param dataEntity
     * @return
     */
    public boolean checkEditNodeLevel(DynamicObject dataEntity) {
        // Checks deepest descendant level + (new level - stored level of the node) > 10 over the
        // stored node and its subtree. Example: moved to level 4 from level 2, with the deepest
        // descendant at 9, gives 9 + 2 = 11, which is rejected. No match returns false.
        String longNumber = TalentPoolMgtHelper.queryTalentPoolByFID(dataEntity.getLong("id")).getString("longnumber");
        QFilter qFilter = new QFilter("longnumber", QCP.equals, longNumber);
        qFilter.or(new QFilter("longnumber", QCP.like, longNumber + ".%"));
        String fields = String.join(",", "id", "modifytime", "org", "level");
        // 获取本条数据的所有子集
        DynamicObject[] dynamicObjects = TalentPoolMgtHelper.queryTalentPool(fields, qFilter, "level desc");
        return dynamicObjects.length > 0
                && dynamicObjects[0].getLong("level")
                + (dataEntity.getLong("level") - dynamicObjects[dynamicObjects.length - 1].getLong("level"))
                > 10L;
    }

    /**
     * 自身是否选中自身
     *
     * @param dataEntity
     * @param parent
     * @return
     */
    public boolean nowEqualsParent(DynamicObject dataEntity, DynamicObject parent) {
        // 自己不能选择自己作为上级
        return parent.getString("number").equals(dataEntity.getString("number"));
    }

    /**
     * 自己是否选中自己的子集
     *
     * @param dataEntity
     * @param parent
     * @return
     */
    public boolean nowEqualsNowSub(DynamicObject dataEntity, DynamicObject parent) {
        // The parent's longnumber holding this node's number as one of its segments means the
        // chosen parent is the node itself or lies beneath it.
        return ("." + parent.getString("longnumber") + ".").contains("." + dataEntity.getString("number") + ".");
    }

    // endregion

    // region 打开表单时提示

    /**
     * 打开表单时提示
     *
     * @param original 原对象
     * @param now      当前对象
     * @return
     */
    public String openFormTips(DynamicObject original, DynamicObject now) {
        // Stays null when neither the organization nor the parent changed, which edit reads as no
        // confirm needed.
        String tips = null;

        // 1. 获取提示信息(A-> 修改了所属组织   B-> 修改了上级团队)
        String tipsB = MessageFormat.format(TalentPoolMgtEnum.TPM_10.getValue(), now.getString("name"), now.getString("parent.name"));
        String tipsA = MessageFormat.format(TalentPoolMgtEnum.TPM_5.getValue(), now.getString("name"), now.getString("org.name"));

        // 2. 判断是否修改过所属组织/上级团队，组装提示信息
        if (now.getLong("org.id") != original.getLong("org.id") && now.getLong("parent.id") != original.getLong("parent.id")) {
            // When both fields changed, the organization text comes first and the two are joined
            // with the characters backslash-r backslash-n.
            tips = tipsA + "\\r\\n" + tipsB;
        } else if (now.getLong("org.id") != original.getLong("org.id")) {
            tips = tipsA;
        } else if (now.getLong("parent.id") != original.getLong("parent.id")) {
            tips = tipsB;
        }
        return tips;
    }
    // endregion

    /**
     * 通过查询人员获取头像
     *
     * @param users
     * @return
     */
    public DynamicObject[] queryUser(List<Long> users) {
        // Reads id, name, picture and number from bos_user for the given ids with an in filter.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_user");
        // 配置查询条件
        QFilter qFilter = new QFilter("id", QCP.in, users);
        // 请求字符串
        String selectProperties = "id,name,picturefield,number";
        return serviceHelper.query(selectProperties, qFilter.toArray());
    }

    /**
     * 获取实体对象(根据id)
     *
     * @param currentNodeId
     * @return
     */
    public static DynamicObject[] getDynamicObjects(Long currentNodeId) {
        // 1. 根据所选节点ID构造查询过滤条件
        QFilter queryQFilter = TalentPoolMgtQFilterHelper.getQFilterByID(currentNodeId);
        // 2. 使用 HRBaseServiceHelper 查询相关数据
        return queryTalentPool(queryQFilter);
    }

    /**
     * 编辑树节点
     *
     * @param view
     * @param dataModel
     * @param plugin
     * @return
     */
    public boolean edit(IFormView view, IDataModel dataModel, IFormPlugin plugin) {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        DynamicObject parent = dataEntity.getDynamicObject("parent");

        // The checks run in order and stop at the first failure, which shows an error and returns
        // false; a missing parent fails first.
        if (parent == null) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_20.getValue());
            return false;
        }

        // 1. 所选节点的上级不能是自己
        if (nowEqualsParent(dataEntity, parent)) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_13.getValue());
            return false;
        }

        // 2. 所选节点的上级不能是自己的子集
        if (this.nowEqualsNowSub(dataEntity, parent)) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_14.getValue());
            return false;
        }

        // 3. 校验用户选择的目标节点的层级是否合法
        if (this.checkNodeLevel(dataEntity)) {
            view.showErrorNotification(MessageFormat.format(TalentPoolMgtEnum.TPM_15.getValue(), parent.getString("name")));
            return false;
        }

        // 4. 当前节点以及子节点时候超过最大级别
        if (this.checkEditNodeLevel(dataEntity)) {
            view.showErrorNotification(MessageFormat.format(TalentPoolMgtEnum.TPM_17.getValue(), dataEntity.getString("name"), parent.getString("name"), parent.getString("name")));
            return false;
        }

        // 5. 判断同一团队下的同级名称是否唯一
        if (this.checkSameParentUnique(dataEntity, parent)) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_16.getValue());
            return false;
        }

        // The stored copy supplies the pre-edit organization, parent and leaf flag.
        DynamicObject original = TalentPoolMgtHelper.queryTalentPoolByFID(dataEntity.getLong("id"));

        // 6. 如果是修改的叶子节点不用提示
        if (original.getBoolean("isleaf")) {
            return true;
        }

        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("btnsave", plugin);

        // 7. 判断是否提示，并组装提示信息
        String tips = this.openFormTips(original, dataEntity);
        if (tips != null) {
            // When the organization or parent of a node with children changed, the method returns
            // false and opens a confirm; the answer goes back to the given plugin under the
            // callback id btnsave.
            view.showConfirm(tips, MessageBoxOptions.OKCancel, confirmCallBackListener);
            return false;
        }

        return true;
    }

    /**
     * 新增树节点
     *
     * @param view
     * @param dataModel
     * @return
     */
    public boolean add(IFormView view, IDataModel dataModel) {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        DynamicObject parent = dataEntity.getDynamicObject("parent");

        // A new node has no stored copy or descendants, so only the parent, level and sibling-name
        // checks apply.
        if (parent == null) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_20.getValue());
            return false;
        }

        // 1. 校验用户选择的目标节点的层级是否合法
        if (this.checkNodeLevel(dataEntity)) {
            view.showErrorNotification(MessageFormat.format(TalentPoolMgtEnum.TPM_15.getValue(), parent.getString("name")));
            return false;
        }

        // 2. 判断同一团队下的同级名称是否唯一
        if (this.checkSameParentUnique(dataEntity, parent)) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_16.getValue());
            return false;
        }
        return true;
    }

    /**
     * 批量获取主键
     *
     * @param view
     * @return
     */
    public static List<Object> getPrimaryKey(IFormView view) {
        // The view must be a list view or the cast fails; the returned list is a fixed-size view
        // of the selected keys.
        IListView listView = (IListView) view;
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // 2.获取页面上选中的行
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        return Arrays.asList(primaryKeyValues);
    }

    /**
     * 返回需要查询的字段
     *
     * @return
     */
    public static String selectProperties() {
        // These are the fields loaded by the one-argument queryTalentPool, and therefore by
        // getDynamicObjects and the F7 pool list.
        return String.join(",", "id", "name", "number", "parent", "longnumber", "level", "creator", "org", "pooltype", "seclevel");
    }

    /**
     * 扩展信息中需要解析的字段
     *
     * @return
     */
    public static String[] getTalentPoolColumns() {
        return new String[]{"number", "level", "nodetype", "creator", "createtime", "modifier", "modifytime", "status", "enable"};
    }

    /**
     * 操作后续事件
     *
     * @param aoe       事件参数
     * @param view      视图
     * @param dataModel 数据模型
     */
    public void afterDoOperation(AfterDoOperationEventArgs aoe, IFormView view, IDataModel dataModel) {

        String operateKey = aoe.getOperateKey();

        // Acts only after a successful save in a view that has a parent view; other operations,
        // failures or a view without a parent change nothing.
        if (HRStringUtils.equals(operateKey, "save")) {
            OperationResult opResult = aoe.getOperationResult();
            if (opResult != null && opResult.isSuccess()) {
                IFormView parentView = view.getParentView();
                // Whether the save was an add or an edit is read from this view's page cache under
                // OperationStatus.
                String operationStatus = view.getPageCache().get("OperationStatus");
                if (parentView != null) {
                    if (HRStringUtils.equals(operationStatus, OperationStatus.ADDNEW.toString())) {
                        // For an add, the parent view's page cache receives the marker new, the
                        // saved id and the parent's primary key.
                        parentView.getPageCache().put("operation", "new");
                        // 取单据主键,用来查新增的数据
                        parentView.getPageCache().put("insertId", String.valueOf(dataModel.getValue("id")));
                        DynamicObject parent = (DynamicObject) dataModel.getValue("parent");
                        parentView.getPageCache().put("parentID", String.valueOf(parent.getPkValue()));
                        // 新增的是人才池对象 则新增操作记录
                        if ("A".equals(dataModel.getValue("nodetype"))) {
                            TalentPoolOpRecordService.getInstance().newOPRecord(dataModel);
                        }
                    } else if (HRStringUtils.equals(operationStatus, OperationStatus.EDIT.toString())) {
                        parentView.getPageCache().put("operation", "edit");
                        // 修改的是人才池对象 则添加人才池操作记录
                        if ("A".equals(dataModel.getValue("nodetype"))) {
                            TalentPoolOpRecordService.getInstance().editOPRecord(view, dataModel);
                        }
                    }
                }

            }
        }
    }

    /**
     * 处理人才池安全级
     *
     */
    public static void dealTalentPoolSeclevel() {
        DynamicObject[] talentPoolDts = queryTalentPoolWithEmptySecurity();
        for (DynamicObject talentPoolDt : talentPoolDts) {
            // Every pool-type A row whose seclevel is 0 gets the value 1070, and all of them are
            // written back in one update.
            talentPoolDt.set("seclevel", "1070");
        }
        // 更新
        TalentPoolMgtHelper.talentPoolMgtServiceHelper.update(talentPoolDts);
    }

    /**
     * 查询人才池安全级为空的数据
     *
     * @return
     */
    private static DynamicObject[] queryTalentPoolWithEmptySecurity() {
        // 安全级为0
        QFilter qFilter = new QFilter("seclevel", QCP.equals, 0);
        // 人才池
        qFilter.and(new QFilter("pooltype", QCP.equals, "A"));
        // 查询
        return TalentPoolMgtHelper.talentPoolMgtServiceHelper.query("id,seclevel", qFilter.toArray());
    }

    public boolean isDeleteData(ITreeModel treeModel) {
        // The tree's current node id is cast to String; the root id 0 is never treated as deleted.
        String currentNodeId = (String) treeModel.getCurrentNodeId();
        // Any other id counts as deleted when no stored row has it any more.
        return !HRStringUtils.equals(currentNodeId, "0") && !TalentPoolMgtHelper.talentPoolMgtServiceHelper.isExists(currentNodeId);
    }

    public boolean isDeleteConfirmOperation(MessageBoxClosedEvent event) {
        // True only when the user pressed Yes in the message box whose callback id is delbyall.
        return event.getResult() == MessageBoxResult.Yes && HRStringUtils.equals(event.getCallBackId(), "delbyall");
    }

    public void notRootAddQFilter(QFilter qFilter, String nodeId, IFormView view, IDataModel model) {
        if (!StringUtils.equals("0", nodeId)) {
            DynamicObject[] dynamicObject = getDynamicObjects(Long.valueOf(nodeId));
            if (dynamicObject.length == 0) {
                // If the selected node no longer exists, a tip is shown and the filter is left
                // unchanged.
                view.showTipNotification(TalentPoolMgtEnum.TPM_23.getValue());
                return;
            }
            // The iscontainlower1 value is cast and unboxed directly, so it must be a Boolean on
            // the model.
            boolean isContainLower = (boolean) model.getValue("iscontainlower1");
            if (!isContainLower) {
                long level = dynamicObject[0].getLong("level");
                // Without lower levels, the filter keeps only the node's level and the one just
                // below it: a node at level 3 keeps levels 3 and 4. The caller's filter is changed
                // in place.
                qFilter.and(new QFilter("level", "in", new Long[]{level, level + 1}));
            }
        }
    }

    public boolean isExists(QFilter qFilter) {
        return TalentPoolMgtHelper.talentPoolMgtServiceHelper.isExists(qFilter);
    }
}
