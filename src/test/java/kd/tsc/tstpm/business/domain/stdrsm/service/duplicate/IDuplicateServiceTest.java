/*
 * Tests IDuplicateService on the standard resume entity. Each test registers rules with rule(...)
 * and creates resumes either through StdRsmAdapt's intake (add) or as bare stored rows (head).
 * Results are read back from the similar-pair table through similarRows(). doCheckDuplicate and
 * doCheckSimilar take the map that params builds: one collection per entity, keyed by entity name,
 * with the main row under the resume entity. The merge and cancel tests take an opRecordMark
 * before the call, so only operation records written by the call under test are compared.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.duplicate;

import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.ENTRY;
import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.PRECISE;
import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.pair;
import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.resume;
import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.rule;
import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.similarRows;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.stdrsm.handler.adapt.StdRsmAdapt;
import kd.tsc.tstpm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;

class IDuplicateServiceTest extends StoreTestBase {
    /**
     * Builds unsaved main rows and reloads stored ones after a call.
     */
    private final HRBaseServiceHelper stdRsm = new HRBaseServiceHelper("tstpm_stdrsm");
    /**
     * Bound to the same entity name as stdRsm.
     */
    private final IDuplicateService service = new IDuplicateService("tstpm_stdrsm");

    /** A standard resume saved by the product's own intake, with its education and work rows. */
    private static long add(AppResumeBo bo, String... companies) {
        // Each work row gets a fresh id under the intake's tstpm_srrsmworkexp entry; with no
        // companies the entry is set empty.
        DynamicObjectCollection work = rows("tstpm_srrsmworkexp");
        for (String company : companies) {
            DynamicObject row = work.addNew();
            row.set("id", ID.genLongId());
            row.set("companyname", company);
        }
        bo.setEntry("tstpm_srrsmworkexp", work);
        // The returned id is what the tests compare against check results; the similarity test
        // also shows that this intake writes the new resume's similar pairs.
        return StdRsmAdapt.addStandResume(bo, ResumeTypeEnum.UPLOAD).get("id");
    }

    /** The check's parameters: the main row and entry rows given as entity, field, value triples (one row each). */
    private static Map<String, DynamicObjectCollection> params(DynamicObject main, Object... entryRows) {
        // A HashMap keyed by entity name, one collection per entity.
        Map<String, DynamicObjectCollection> params = new HashMap<>();
        params.put("tstpm_stdrsm", rows("tstpm_stdrsm", main));
        // Arguments are read three at a time, so their count must be a multiple of three, or
        // entryRows[i + 1] or [i + 2] runs past the end. The entity and field must be Strings, or
        // the casts fail.
        for (int i = 0; i < entryRows.length; i += 3) {
            // computeIfAbsent puts triples for the same entity into one collection, so two triples
            // for an entity give two rows. A triple naming tstpm_stdrsm adds a second main row.
            DynamicObject row = params.computeIfAbsent((String) entryRows[i], key -> rows(key)).addNew();
            row.set("id", ID.genLongId());
            row.set((String) entryRows[i + 1], entryRows[i + 2]);
        }
        return params;
    }

    /**
     * The row is not saved here; the check reads it only from the params map.
     */
    private DynamicObject newResume(String fullname, String phone) {
        DynamicObject main = stdRsm.generateEmptyDynamicObject();
        main.set("fullname", fullname);
        main.set("phone", phone);
        return main;
    }

    /** A standard resume row as stored: its group (mid), merge flag, status and number. */
    private static long head(String number, long mid, String dataStatus) {
        // A mid of 0 makes the row head its own group (mid is its own id, ismerge false). Any
        // other mid files it under that head as merged: head("000004", a, "1") stores mid a and
        // ismerge true.
        long id = ID.genLongId();
        // Every row is a current version named Li Lei with sourcevid one past its id, so only
        // number, group and status tell the rows apart.
        save("tstpm_stdrsm", "id", id, "mid", mid == 0L ? id : mid, "boid", id, "sourcevid", id + 1, "ismerge", mid != 0L,
                "iscurrentversion", true, "datastatus", dataStatus, "number", number, "fullname", "Li Lei");
        return id;
    }

    @Test
    void doCheckDuplicateRunsTheRulesByIndexAndRecordsTheFirstHit() {
        // Each rule is given as a leading "0", an index, a handler, then entity and field pairs.
        // The entry rule at index 2 compares name, specialty and company; the precise rule at
        // index 1 compares phone.
        rule("0", 2, ENTRY, "tstpm_stdrsm", "fullname", "tstpm_stdeduexp", "specialtyname", "tstpm_stdworkexp", "companyname");
        rule("0", 1, PRECISE, "tstpm_stdrsm", "phone");
        // a and b share a name but differ in phone, specialty and company, so each rule can single
        // out a different resume.
        long a = add(resume("Li Lei", "138", "Math", 2008), "Co A");
        long b = add(resume("Li Lei", "137", "Art", 2010), "Co B");

        // the phone rule (index 1) decides first; with recordLogger the chain ends there and the hit is counted
        Map<String, DynamicObjectCollection> byPhone = params(newResume("Li Lei", "137"),
                "tstpm_stdeduexp", "specialtyname", "Math", "tstpm_stdworkexp", "companyname", "Co A");
        // Phone 137 matches only b. With TRUE, the index 2 rule, which would match a on Math and
        // Co A, is never reached.
        assertEquals(Collections.singleton(b), service.doCheckDuplicate(byPhone, Boolean.TRUE).getDuplicateRsm());
        // The hit adds exactly one row, naming b on both sides.
        assertEquals(Collections.singletonList(b + ">" + b + ":0:1"), similarRows());
        // without recordLogger every rule runs and nothing is counted
        byPhone = params(newResume("Li Lei", "137"),
                "tstpm_stdeduexp", "specialtyname", "Math", "tstpm_stdworkexp", "companyname", "Co A");
        // Both rules now contribute: the phone gives b, and name plus Math plus Co A gives a, so
        // the result is the union {a, b}.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), service.doCheckDuplicate(byPhone, Boolean.FALSE).getDuplicateRsm());
        // Still only the row from the first call.
        assertEquals(1, similarRows().size());
        // the entry rule needs one resume whose rows of every entry type match
        assertEquals(Collections.emptySet(), service.doCheckDuplicate(params(newResume("Li Lei", "1"),
                "tstpm_stdeduexp", "specialtyname", "Math", "tstpm_stdworkexp", "companyname", "Co B"), Boolean.TRUE).getDuplicateRsm());
        // Co Z matches no stored company.
        assertEquals(Collections.emptySet(), service.doCheckDuplicate(params(newResume("Li Lei", "1"),
                "tstpm_stdeduexp", "specialtyname", "Math", "tstpm_stdworkexp", "companyname", "Co Z"), Boolean.TRUE).getDuplicateRsm());
        // Only with Co A do name, specialty and company all sit on one resume, a.
        assertEquals(Collections.singleton(a), service.doCheckDuplicate(params(newResume("Li Lei", "1"),
                "tstpm_stdeduexp", "specialtyname", "Math", "tstpm_stdworkexp", "companyname", "Co A"), Boolean.TRUE).getDuplicateRsm());
        // a rule naming a class that does not exist stops the check
        rule("0", 4, "kd.tsc.tstpm.NoSuchHandler", "tstpm_stdrsm", "phone");
        // Neither earlier rule matches Han Mei with phone 1, so the chain reaches the index 4
        // rule, whose missing class throws KDException.
        assertThrows(KDException.class, () -> service.doCheckDuplicate(params(newResume("Han Mei", "1")), Boolean.TRUE));
    }

    @Test
    void doCheckSimilarRecordsNewPairsBothWaysOnce() {
        // One entry rule with a leading "1", comparing name and specialty only.
        rule("1", 1, ENTRY, "tstpm_stdrsm", "fullname", "tstpm_stdeduexp", "specialtyname");
        long a = add(resume("Li Lei", "1", "Math", 2008));
        long b = add(resume("Li Lei", "2", "Math", 2009));
        long c = add(resume("Li Lei", "3", "Math", 2010));
        // The Art resume differs in specialty and Han Mei in name, so neither joins a pair.
        add(resume("Li Lei", "4", "Art", 2010));
        add(resume("Han Mei", "5", "Math", 2010));
        // each intake checked the new resume against the ones before it
        assertEquals(new HashSet<>(Arrays.asList(pair(a, b), pair(b, a), pair(a, c), pair(c, a), pair(b, c), pair(c, b))),
                new HashSet<>(similarRows()));
        // Afterwards b-c and c-b are absent, so this deletion removes rows naming c on either
        // side, leaving a-b and b-a.
        SimilarServiceHelper.batchDeleteStdRsmSimData(Collections.singletonList(c));

        // Loading a gives the main row a's stored id.
        DynamicObject main = stdRsm.loadSingle(a);
        service.doCheckSimilar(params(main, "tstpm_stdeduexp", "specialtyname", "Math"));

        List<String> rows = similarRows();
        // The result is four rows. a-b is kept once rather than written again, and a-c and c-a are
        // written anew. b-c stays gone, because only pairs with the checked resume are written.
        assertEquals(4, rows.size());
        assertEquals(new HashSet<>(Arrays.asList(pair(a, b), pair(b, a), pair(a, c), pair(c, a))), new HashSet<>(rows));
    }

    @Test
    void getSysDuplicateDysCountsTheResumesWithRepeats() {
        // Resume 1 gets two duplicate records and resume 2 gets one; resumes 3 and 4 only share a
        // similar pair.
        SimilarServiceHelper.recordDuplicateSrdRsm(1L);
        SimilarServiceHelper.recordDuplicateSrdRsm(1L);
        SimilarServiceHelper.recordDuplicateSrdRsm(2L);
        SimilarServiceHelper.eachRecordSimilar(3L, Collections.singleton(4L));

        // Distinct resumes with duplicate records are counted, so resume 1 counts once and the 3-4
        // pair adds nothing: 1 and 2 make 2.
        assertEquals(Long.valueOf(2L), service.getSysDuplicateDys(Arrays.asList(1L, 2L, 3L, 4L)));
        // Neither 3 nor 5 has a duplicate record, and the result is 0, not null.
        assertEquals(Long.valueOf(0L), service.getSysDuplicateDys(Arrays.asList(3L, 5L)));
    }

    @Test
    void mergeStdRsmCarriesEverythingOfTheMergedResumeOver() {
        // to and other have status 1; from has status 2 plus a blacklist row. Each heads its own
        // group.
        long to = head("000001", 0L, "1");
        long from = head("000002", 0L, "2");
        long other = head("000003", 0L, "1");
        // to-from, to-other and from-other are each recorded in both directions.
        SimilarServiceHelper.eachRecordSimilar(to, new HashSet<>(Arrays.asList(from, other)));
        SimilarServiceHelper.eachRecordSimilar(from, Collections.singleton(other));
        save("tstpm_blacklist", "objid", from, "blareason", "fraud", "addsource", "1", "createtime", new Date(), "modifytime", new Date());
        DynamicObject appFile = save("tspr_appfile", "stdrsm", from, "name", "Li Lei");
        DynamicObject pool = save("tstpm_talentpoolmgt", "name", "Pool X", "masterid", 55L);
        // The pool with id and master id 1010 holds to's reserve; from's reserve is in Pool X.
        save("tstpm_talentpoolmgt", "id", 1010L, "name", "Unclassified", "masterid", 1010L);
        save("tstpm_reservere", "stdrsm", from, "talentpool", pool);
        save("tstpm_reservere", "stdrsm", to, "talentpool", 1010L);
        // The tester and user 1002 follow from, and 1002 already follows to, so moving from's rows
        // would give 1002 two follows of to.
        save("bos_user", "id", 1002L, "name", "Colleague");
        save("tstpm_attention", "creator", USER_ID, "attresume", from, "attresumetype", "0");
        save("tstpm_attention", "creator", 1002L, "attresume", from, "attresumetype", "0");
        save("tstpm_attention", "creator", 1002L, "attresume", to, "attresumetype", "0");
        HRBaseServiceHelper commrec = new HRBaseServiceHelper("tsrbs_commrec");
        DynamicObject record = commrec.generateEmptyDynamicObject();
        record.getDynamicObjectCollection("commsrcentry").addNew().set("stdrsm", from);
        commrec.saveOne(record);
        // Records written before this mark are left out when the op numbers are read.
        int mark = opRecordMark();

        // The merged resume comes first and the kept resume second.
        service.mergeStdRsm(stdRsm.loadSingle(from), stdRsm.loadSingle(to));

        DynamicObject merged = stdRsm.loadSingle(from);
        // from joins to's group and is flagged as merged.
        assertEquals(to, merged.getLong("mid"));
        assertTrue(merged.getBoolean("ismerge"));
        DynamicObject kept = stdRsm.loadSingle(to);
        // The kept resume takes over from's status 2 and blacklist reason, and counts one
        // application and one pool.
        assertEquals("2", kept.getString("datastatus"));
        assertEquals("fraud", kept.getString("blareason"));
        assertEquals(1, kept.getInt("positionnum"));
        assertEquals(1, kept.getInt("talentpoolnum"));
        assertEquals(to, new HRBaseServiceHelper("tspr_appfile").loadSingle(appFile.getLong("id")).getLong("stdrsm.id"));
        DynamicObject[] reserves = new HRBaseServiceHelper("tstpm_reservere").query(new QFilter[0]);
        // One reserve is left, Pool X moved onto to; to's reserve in pool 1010 is gone.
        assertEquals(1, reserves.length);
        assertEquals(pool.getLong("id") + ":" + to, reserves[0].getLong("talentpool.id") + ":" + reserves[0].getLong("stdrsm.id"));
        // Three attention rows become two, both on to, because 1002's two follows collapse into
        // one.
        assertEquals(Arrays.asList(to, to), Arrays.stream(new HRBaseServiceHelper("tstpm_attention").query(new QFilter[0]))
                .map(row -> row.getLong("attresume")).collect(Collectors.toList()));
        assertEquals(to, commrec.loadSingle(record.getLong("id")).getDynamicObjectCollection("commsrcentry").get(0).getLong("stdrsm.id"));
        // No similar row mentions from any more, while to-other remains in both directions.
        assertFalse(similarRows().stream().anyMatch(row -> row.contains(String.valueOf(from))));
        assertTrue(similarRows().containsAll(Arrays.asList(pair(to, other), pair(other, to))));
        List<String> opNumbers = opRecordsSince(mark).stream().map(OprecordMessageModel::getOpnumber).collect(Collectors.toList());
        // The merge writes both a merge record and a blacklist join record.
        assertTrue(opNumbers.containsAll(Arrays.asList("mergeCandidates", "joinBlacklist")));
    }

    @Test
    void unSuspectStdRsmDropsOnlyThePairAndBatchQuerySimilarListFollowsTheGroups() {
        // Three group heads, a merged member of a's group, and a resume with no pairs.
        long a = head("000001", 0L, "1");
        long b = head("000002", 0L, "1");
        long c = head("000003", 0L, "1");
        long mergedIntoA = head("000004", a, "1");
        long alone = head("000005", 0L, "1");
        // The pairs among a, b and c, plus one duplicate record for a.
        SimilarServiceHelper.eachRecordSimilar(a, new HashSet<>(Arrays.asList(b, c)));
        SimilarServiceHelper.eachRecordSimilar(b, Collections.singleton(c));
        SimilarServiceHelper.recordDuplicateSrdRsm(a);

        // mergedIntoA has no pair of its own but reports TRUE through its head a. alone is present
        // in the map as FALSE.
        Map<Long, Boolean> similar = service.batchQuerySimilarList(Arrays.asList(mergedIntoA, b, alone));
        assertEquals(Boolean.TRUE, similar.get(mergedIntoA));
        assertEquals(Boolean.TRUE, similar.get(b));
        assertEquals(Boolean.FALSE, similar.get(alone));

        int mark = opRecordMark();
        // Only a-b and b-a are dropped; the pairs with c and a's duplicate row stay.
        service.unSuspectStdRsm(a, b);
        assertEquals(new HashSet<>(Arrays.asList(pair(a, c), pair(c, a), pair(b, c), pair(c, b), a + ">" + a + ":0:1")),
                new HashSet<>(similarRows()));
        List<OprecordMessageModel> records = opRecordsSince(mark);
        // One record for each side of the pair.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), records.stream().map(OprecordMessageModel::getBizobj).collect(Collectors.toSet()));
        assertTrue(records.stream().allMatch(record -> "cancelSuspected".equals(record.getOpnumber())));

        // an id that heads no group (a merged resume) matches no pair and deletes nothing
        service.unSuspectStdRsm(c, mergedIntoA);
        // Still the five rows left after the first cancel.
        assertEquals(5, similarRows().size());
    }
}
