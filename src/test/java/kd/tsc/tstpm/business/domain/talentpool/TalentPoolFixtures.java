package kd.tsc.tstpm.business.domain.talentpool;

import static kd.tsc.tstpm.StoreTestBase.save;
import static kd.tsc.tstpm.StoreTestBase.update;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Pools and candidates for the talent-pool tests: the preset pools (1010 unclassified as number 1010_S,
 * id 1010 and master id 1010; roots 1020 public, 1030 private, 1040 shared) and standard resumes.
 */
public final class TalentPoolFixtures {
    public static final long UNCLASSIFIED = 1010L;

    private TalentPoolFixtures() {
    }

    /** The four preset pools. */
    public static void presetPools() {
        pool(UNCLASSIFIED, "1010_S", "未归属人才库", 0L, 0L, "A");
        pool(1020L, "1020_S", "公共人才库", 0L, 0L, "A");
        pool(1030L, "1030_S", "个人人才库", 0L, 0L, "B");
        pool(1040L, "1040_S", "共享人才库", 0L, 0L, "A");
    }

    /** A pool; id 0 gets a new id. The master id is the pool's own id. */
    public static DynamicObject pool(long id, String number, String name, long parentId, long orgId, String poolType) {
        DynamicObject pool = save("tstpm_talentpoolmgt", "id", id, "number", number, "name", name, "parent", parentId,
            "org", orgId, "pooltype", poolType, "createtime", new Date(), "nodetype", "A");
        return update(pool, "masterid", pool.getLong("id"));
    }

    /** Shares the pool with the user through the pools' save, as the pool's page saves it. */
    public static void share(long poolId, long userId) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("sharers", "[{\"id\":" + userId + "}]");
        OperationServiceHelper.executeOperate("save", "tstpm_talentpoolmgt",
            new DynamicObject[] {new HRBaseServiceHelper("tstpm_talentpoolmgt").loadSingle(poolId)}, option);
    }

    /** A current, effective standard resume that is its own master. */
    public static long candidate(String fullname) {
        DynamicObject rsm = save("tstpm_stdrsm", "fullname", fullname, "number", "NO-" + fullname, "datastatus", "1",
            "iscurrentversion", true);
        return update(rsm, "mid", rsm.getLong("id"), "boid", rsm.getLong("id")).getLong("id");
    }

    /** Pool ids of the candidate's reserve records, in store order. */
    public static List<Long> poolsOf(long candidateId) {
        DynamicObject[] rows = new HRBaseServiceHelper("tstpm_reservere")
            .query(new QFilter[] {new QFilter("stdrsm", "=", candidateId)});
        return Arrays.stream(rows).map(row -> row.getLong("talentpool.id")).collect(Collectors.toList());
    }
}
