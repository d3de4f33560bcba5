package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tstpm.StoreTestBase;

/**
 * The pool tree the pool-management tests start from: the public root 1020 ("1020"), the private root 1030
 * ("1030"), and under 1020 the pools A (11) with its child B (12), and C (13), all of org 2001.
 */
abstract class TalentPoolMgtFixture extends StoreTestBase {
    static final String POOL = "tstpm_talentpoolmgt";
    static final HRBaseServiceHelper POOLS = new HRBaseServiceHelper(POOL);

    DynamicObject publicRoot;
    DynamicObject privateRoot;
    DynamicObject poolA;
    DynamicObject poolB;
    DynamicObject poolC;

    void tree() {
        publicRoot = pool(1020L, "1020", "公共人才库", null, "A");
        privateRoot = pool(1030L, "1030", "私有人才库", null, "B");
        poolA = pool(11L, "000001", "A", publicRoot, "A");
        poolB = pool(12L, "000002", "B", poolA, "A");
        poolC = pool(13L, "000003", "C", publicRoot, "A");
    }

    /**
     * Security levels on for the pool pages: level 1 (index 9), 1070 (index 5) and 1060 (index 3); the user holds
     * 1070; A is of 1070, B of 1060, C of 1 and the roots have none.
     */
    void securityLevels() {
        save("tsrbd_securitylevel", "id", 1L, "number", "1", "index", 9);
        save("tsrbd_securitylevel", "id", 1070L, "number", "1070", "index", 5);
        save("tsrbd_securitylevel", "id", 1060L, "number", "1060", "index", 3);
        save("tsrbd_secconf", "page", 1020L, "enable", true);
        save("tsrbd_secuser", "user", USER_ID, "page", 1020L, "seclevel", 1070L);
        update(poolA, "seclevel", 1070L);
        update(poolB, "seclevel", 1060L);
        update(poolC, "seclevel", 1L);
    }

    /** A pool under the parent (a root when null), levelled and saved by the pools' save, which places it in the tree. */
    static DynamicObject pool(long id, String number, String name, DynamicObject parent, String poolType) {
        Object[] values = {"id", id, "number", number, "name", name, "nodetype", "A", "pooltype", poolType, "parent", parent,
                "enable", "1", "level", parent == null ? 1L : parent.getLong("level") + 1, "org", ORG_ID, "creator", USER_ID, "recrutyp", 1020L};
        DynamicObject pool = POOLS.generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            pool.set((String) values[i], values[i + 1]);
        }
        OperationServiceHelper.executeOperate("save", POOL, new DynamicObject[]{pool}, OperateOption.create());
        return pool;
    }

    /** The ids of the pools the filter finds, in id order. */
    static Object[] ids(QFilter filter) {
        return Arrays.stream(TalentPoolMgtHelper.queryTalentPool(filter)).map(p -> p.getLong("id")).toArray();
    }

    /** The pool-management tree list, opened by the host in the given app. */
    static ListView treeList(String appId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("tstpm_talentpoolmgt_tree");
        parameter.setBillFormId(POOL);
        parameter.setCustomParam("appid", appId);
        return new ListView(parameter);
    }

    /** The last operation record published for the operation records centre. */
    static OprecordMessageModel lastOpRecord() {
        List<OprecordMessageModel> records = opRecordsSince(0);
        return records.get(records.size() - 1);
    }
}
