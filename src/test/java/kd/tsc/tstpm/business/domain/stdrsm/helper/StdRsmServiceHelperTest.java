package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.StoreTestBase;

/** A merge group (head 10 with version 11, merged 20 with version 21, an old version row 12), a deleted and a blacklisted resume. */
class StdRsmServiceHelperTest extends StoreTestBase {

    private static void resume(long id, long mid, long sourceVid, String dataStatus) {
        save("tstpm_stdrsm", "id", id, "mid", mid, "boid", sourceVid == 0L ? mid : id, "sourcevid", sourceVid,
                "ismerge", id != mid && sourceVid != 0L, "iscurrentversion", sourceVid != 0L, "datastatus", dataStatus,
                "fullname", "R" + id);
    }

    private void group() {
        resume(10L, 10L, 11L, "1");
        resume(12L, 10L, 0L, "1");
        resume(20L, 10L, 21L, "1");
        resume(30L, 30L, 31L, "3");
        resume(40L, 40L, 41L, "2");
    }

    private static Set<Long> ids(DynamicObject[] dys) {
        return Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    void stdRsmServiceHelperFindsHeadsGroupsAndEntries() {
        group();
        save("tstpm_stdeduexp", "stdrsm", 11L, "specialtyname", "Old", "startdate", new GregorianCalendar(2005, 0, 1).getTime());
        save("tstpm_stdeduexp", "stdrsm", 11L, "specialtyname", "New", "startdate", new GregorianCalendar(2010, 0, 1).getTime());
        save("tstpm_stdeduexp", "stdrsm", 21L, "specialtyname", "Merged");

        assertEquals(10L, StdRsmServiceHelper.getStdRsmByMid("tstpm_stdrsm", 20L).getLong("id"));
        assertEquals("R10", StdRsmServiceHelper.getStdRsmDy(10L).getString("fullname"));
        DynamicObject unknown = StdRsmServiceHelper.getStdRsmDy(99L);
        assertEquals(99L, unknown.getLong("id"));
        assertEquals("", unknown.getString("fullname"));
        assertEquals(set(10L, 20L), ids(StdRsmServiceHelper.getStdRsmDys(Arrays.asList(10L, 20L, 99L))));
        assertEquals(set(12L, 20L), ids(StdRsmServiceHelper.getMidStdRsmIds(10L)));
        assertEquals(set(10L, 12L, 20L), ids(StdRsmServiceHelper.getMidStdRsmIncludeMine(10L)));
        assertEquals(0, StdRsmServiceHelper.getMidStdRsmIncludeMine(20L).length);
        Map<Long, Long> relation = new HashMap<>();
        relation.put(10L, 10L);
        relation.put(20L, 10L);
        assertEquals(relation, StdRsmServiceHelper.getMidStdRsmIdsRelation(Arrays.asList(10L, 20L)));
        // 20 is left out when its head is not asked for
        assertEquals(Collections.singletonMap(40L, 40L), StdRsmServiceHelper.getMidStdRsmIdsRelation(Arrays.asList(20L, 40L)));
        assertEquals(Collections.singleton(set(10L, 20L)), StdRsmServiceHelper.getMidStdRsm(Collections.singletonList(20L))
                .values().stream().map(HashSet::new).collect(Collectors.toSet()));
        assertEquals(Arrays.asList("New", "Old"), StdRsmServiceHelper.getEntryDysOrdered("tstpm_stdeduexp", 10L).stream()
                .map(dy -> dy.getString("specialtyname")).collect(Collectors.toList()));
        assertEquals(1, StdRsmServiceHelper.getEntryDys("tstpm_stdeduexp", 20L).length);
        assertEquals(Collections.singletonList(10L), StdRsmServiceHelper.getNotMergedSimilarIds(set(10L, 20L, 99L)));
        assertEquals(set(11L, 21L), new HashSet<>(StdRsmServiceHelper.getStdRsmSouId(Arrays.asList(10L, 20L))));
        assertEquals(Collections.singletonList(10L), StdRsmServiceHelper.getSouStdRsmMid(Collections.singletonList(21L)));
        List<Long> all = Arrays.asList(10L, 20L, 30L, 40L);
        assertEquals(Collections.singletonList(30L), StdRsmServiceHelper.getDelStdRsmId(all));
        assertEquals(Collections.singletonList(40L), StdRsmServiceHelper.getBlackListStdRsmId(all));
        assertEquals(set(30L, 40L), ids(StdRsmServiceHelper.getStdRsmByDataStatus(Arrays.asList(10L, 30L, 40L),
                ResumeHisDataStatusEnum.DELETED, ResumeHisDataStatusEnum.BLACK_LIST)));
        StdRsmServiceHelper.updateStdRsmModifyTime(20L);
        assertNotNull(StdRsmServiceHelper.getStdRsmDy(20L).getDate("modifytime"));
    }

    @Test
    void standardResumeDataHelperQueriesTheMergeGroup() {
        group();
        save("bos_user", "id", 1002L, "name", "Colleague", "email", "c@mail.test");

        assertEquals("R20", StandardResumeDataHelper.queryOne(20L).getString("fullname"));
        assertEquals(set(10L, 30L), ids(StandardResumeDataHelper.batchQuerySelectFieldsyById(Arrays.asList(10L, 30L), "id,fullname")));
        assertEquals(set(10L, 20L), ids(StandardResumeDataHelper.queryStdRsmByIds(Arrays.asList(10L, 20L, 99L))));
        assertEquals(set(10L, 20L), StandardResumeDataHelper.batchQueryStdRsmToMap(Arrays.asList(10L, 20L, 20L)).keySet());
        assertEquals(40L, StandardResumeDataHelper.queryOneByFilter("id", new QFilter("datastatus", "=", "2").toArray()).getLong("id"));
        assertEquals(Collections.singletonList(20L), StandardResumeDataHelper.getMergeStdIds(Arrays.asList(10L, 30L)));
        assertEquals(Arrays.asList(10L, 30L), StandardResumeDataHelper.getMainStdIds(Arrays.asList(10L, 20L, 30L)));
        assertEquals(Long.valueOf(10L), StandardResumeDataHelper.getMasterCandidateId(20L));
        assertEquals(Long.valueOf(30L), StandardResumeDataHelper.getMasterCandidateId(30L));
        assertTrue(StandardResumeDataHelper.isCandidateInBlacklist(40L));
        assertFalse(StandardResumeDataHelper.isCandidateInBlacklist(10L));
        assertEquals("c@mail.test", StandardResumeDataHelper.queryBosUserByQFilter(Collections.singletonList(1002L))[0].getString("email"));
    }
}
