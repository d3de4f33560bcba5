/*
 * Checks the reserve service, which places resumes in talent pools by rule policies bound to
 * business units. Setup builds two orgs, East (with the branch BU11 below it) and West, puts pool
 * A in East and pool B in West, and saves an enabled auto rule AR01 for the scene whose handler is
 * the service's saveReserveRecord. It then adds one policy that sends women in East to pool A and
 * gives the rule number to the service. Each test sets the unit from the resume before reserving
 * it, with the candidate row first and any experience entries after it. A resume no rule places
 * ends in the unclassified pool.
 */
package kd.tsc.tstpm.business.domain.talentpool.modal;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.rows;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.UNCLASSIFIED;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.candidate;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.pool;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.poolsOf;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.presetPools;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.business.domain.talentpool.enums.TalentPoolOpEnum;
import kd.tsc.tstpm.business.domain.talentpool.factory.TalentPoolServiceFactory;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;

class ReserveServiceTest extends StoreTestBase {
    /**
     * The same scene string ties together the auto rule, every policy and the getBuNumber calls.
     */
    private static final String SCENE = "TSC_SCENE_10010";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own service and
     * the rule number set in setup is not shared.
     */
    private final IReserveService service = TalentPoolServiceFactory.getReserveService(TalentPoolOpEnum.RESERVE);
    private DynamicObject east;
    private DynamicObject west;
    private DynamicObject poolA;
    private DynamicObject poolB;

    @BeforeEach
    void rules() {
        presetPools();
        east = save("bos_org", "name", "East", "number", "BU1");
        west = save("bos_org", "name", "West", "number", "BU2");
        // A branch of East, used as the mailbox's org in the business-unit test; policies that
        // include sub-orgs reach it.
        save("bos_org", "name", "East branch", "number", "BU11", "parent", east.getLong("id"));
        poolA = pool(0L, "P_A", "Pool A", 1020L, east.getLong("id"), "A");
        poolB = pool(0L, "P_B", "Pool B", 1020L, west.getLong("id"), "A");
        // Registers the rule the service runs; it is enabled and its subject is the candidate
        // entity.
        save("tsrbd_autorule", "number", "AR01", "bizapp", "tstpm", "scene", SCENE, "enable", true,
            "subjectkey", "tstpm_stdrsm", "handlerclass", IReserveService.class.getName(), "handlermethod",
            "saveReserveRecord");
        // In East (and its branches) women go to pool A.
        policy(east, poolA, new String[] {"tstpm_stdrsm", "gender", "1"});
        // Must follow the saves above so the service is bound to an existing, enabled rule before
        // any test reserves.
        service.setRuleConfigNumber("AR01");
    }

    /** An enabled policy of the scene for the BU (with its sub-orgs) whose conditions (key, field, value) all hold. */
    private static void policy(DynamicObject bu, DynamicObject resultPool, String[]... conditions) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_rulepolicy");
        DynamicObject policy = helper.generateEmptyDynamicObject();
        policy.set("scene", SCENE);
        policy.set("enable", true);
        policy.set("resultentity", "tstpm_talentpoolmgt");
        // A single business-unit row with containssub set, so the policy also applies to orgs
        // below the unit, such as BU11 under East.
        DynamicObject buRow = policy.getDynamicObjectCollection("entrybulist").addNew();
        buRow.set("entitybu", bu.getLong("id"));
        buRow.set("containssub", true);
        // One condition row per triple, each compared with "=". All must hold, so the
        // two-condition policy in the combination test needs one education row and one work row to
        // match together.
        for (String[] condition : conditions) {
            DynamicObject row = policy.getDynamicObjectCollection("conditionentry").addNew();
            row.set("paramkey", condition[0]);
            row.set("fieldpath", condition[1]);
            row.set("operator", "=");
            row.set("value", condition[2]);
        }
        // The result row holds the pool id the policy places the resume in.
        policy.getDynamicObjectCollection("resultentry").addNew().set("resultid", resultPool.getLong("id"));
        helper.saveOne(policy);
    }

    /**
     * Gender "1" is the value the East policy tests, so every candidate made here matches it when
     * the unit is East.
     */
    private static long woman(String name) {
        long id = candidate(name);
        update(load(id), "gender", "1");
        return id;
    }

    /**
     * An unsaved row of the entity's type with one field set; it is used only as experience input
     * for the rules.
     */
    private static DynamicObject row(String entity, String field, Object value) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set(field, value);
        return row;
    }

    /**
     * Wraps the loaded candidate and attaches a newly saved position created in the org. The
     * position is reloaded through the helper so the resume carries a fully loaded object, and
     * each call saves another position.
     */
    private static AppResumeBo fromPositionOf(long candidateId, DynamicObject org) {
        AppResumeBo bo = new AppResumeBo(load(candidateId));
        DynamicObject position = save("tspr_position", "name", "Developer", "createorg", org.getLong("id"));
        bo.setPosition(new HRBaseServiceHelper("tspr_position").loadSingle(position.getLong("id")));
        return bo;
    }

    /**
     * The unit must be set before reserveTalentPool, because the rules are chosen by it. The
     * LinkedHashMap keeps the candidate row ahead of the entries. No pools are passed here, so
     * placement is left to the rules, unlike the direct-pool call in the refusal test.
     */
    private void reserve(AppResumeBo bo, ResumeTypeEnum type, Map<String, DynamicObjectCollection> entries) {
        service.setBuNumber(bo, type);
        Map<String, DynamicObjectCollection> resumes = new LinkedHashMap<>();
        resumes.put("tstpm_stdrsm", rows("tstpm_stdrsm", bo.getRsm()));
        resumes.putAll(entries);
        service.reserveTalentPool(resumes, null);
    }

    @Test
    void rulesOfTheResumesBusinessUnitPlaceItElseItGoesToTheUnclassifiedPool() {
        long matching = woman("Han Mei");
        long notMatching = candidate("Li Lei");
        long otherUnit = woman("Lucy");

        // Han Mei is a woman from an East position, so the East policy applies.
        reserve(fromPositionOf(matching, east), ResumeTypeEnum.REFEREE, Collections.emptyMap());
        // Li Lei has no gender, so no policy holds.
        reserve(fromPositionOf(notMatching, east), ResumeTypeEnum.REFEREE, Collections.emptyMap());
        // Lucy is a woman, but her resume comes from pool B in West.
        AppResumeBo fromPool = new AppResumeBo(load(otherUnit));
        fromPool.setTalentId(poolB.getLong("id"));
        // West has no rule: the East unit of the earlier resumes must not be applied again.
        reserve(fromPool, ResumeTypeEnum.UPLOAD, Collections.emptyMap());

        assertEquals(Collections.singletonList(poolA.getLong("id")), poolsOf(matching));
        assertEquals(Collections.singletonList(UNCLASSIFIED), poolsOf(notMatching));
        assertEquals(Collections.singletonList(UNCLASSIFIED), poolsOf(otherUnit));
        // The unclassified record does not count toward talentpoolnum: 1 for pool A, 0 for the
        // unclassified one.
        assertEquals(1, load(matching).getInt("talentpoolnum"));
        assertEquals(0, load(notMatching).getInt("talentpoolnum"));
        assertNotNull(load(matching).getDate("modifytime"));
    }

    @Test
    void aResumeWithoutRowsOfAnExperienceIsStillPlacedByTheRules() {
        long candidateId = woman("Han Mei");
        // An empty education collection beside the candidate row must not stop the candidate-only
        // policy from matching.
        reserve(fromPositionOf(candidateId, east), ResumeTypeEnum.REFEREE,
            Collections.singletonMap("tstpm_stdeduexp", rows("tstpm_stdeduexp")));
        assertEquals(Collections.singletonList(poolA.getLong("id")), poolsOf(candidateId));
    }

    @Test
    void aReservationTheSaveRefusesLeavesTheCandidateAsItWas() {
        long candidateId = candidate("Li Lei");
        TalentListFunService.saveOneReserveRecord(candidateId, poolA.getLong("id"));
        // The epoch as modification time, so any write during the refused save would be visible.
        Date before = new Date(0L);
        update(load(candidateId), "modifytime", before);
        // Already in pool A: the save refuses the record.
        service.reserveTalentPool(Collections.singletonMap("tstpm_stdrsm", rows("tstpm_stdrsm", load(candidateId))),
            new DynamicObject[] {poolA});
        // Saving the same pair once more still leaves a single pool A record, as the next
        // assertion shows.
        TalentListFunService.saveOneReserveRecord(candidateId, poolA.getLong("id"));
        assertEquals(Collections.singletonList(poolA.getLong("id")), poolsOf(candidateId));
        assertEquals(before, load(candidateId).getDate("modifytime"));
    }

    @Test
    void everyCombinationOfExperienceRowsIsTriedByTheRules() {
        // Matches only the first school together with the second company.
        policy(east, poolB, new String[] {"tstpm_stdeduexp", "othschname", "North University"},
            new String[] {"tstpm_stdworkexp", "companyname", "Acme"});
        long candidateId = candidate("Li Lei");
        Map<String, DynamicObjectCollection> entries = new LinkedHashMap<>();
        entries.put("tstpm_stdeduexp", rows("tstpm_stdeduexp", row("tstpm_stdeduexp", "othschname", "North University"),
            row("tstpm_stdeduexp", "othschname", "South College")));
        entries.put("tstpm_stdworkexp", rows("tstpm_stdworkexp", row("tstpm_stdworkexp", "companyname", "Globex"),
            row("tstpm_stdworkexp", "companyname", "Acme")));

        // Two schools × two companies = four combinations. Only North University with Acme, the
        // first school with the second company, meets both conditions.
        reserve(fromPositionOf(candidateId, east), ResumeTypeEnum.REFEREE, entries);

        assertEquals(Collections.singletonList(poolB.getLong("id")), poolsOf(candidateId));
        Map<String, DynamicObjectCollection> resumes = new LinkedHashMap<>();
        resumes.put("tstpm_stdrsm", rows("tstpm_stdrsm", load(candidateId)));
        resumes.putAll(entries);
        // The rule inputs pair each education row with each work row: 2 × 2 gives four distinct
        // school/company pairs.
        assertEquals(4, service.buildRuleEngineParam(resumes, "tstpm_stdrsm").stream()
            .map(input -> ((DynamicObject) input.get("tstpm_stdeduexp")).getString("othschname") + "/"
                + ((DynamicObject) input.get("tstpm_stdworkexp")).getString("companyname"))
            .distinct().count());
    }

    @Test
    void businessUnitsComeFromThePositionThePoolOrTheMailConfigs() {
        long candidateId = candidate("Li Lei");
        // A position created in West gives West's number, BU2.
        assertEquals(Collections.singletonList("BU2"),
            service.getBuNumber(fromPositionOf(candidateId, west), ResumeTypeEnum.EMAIL, SCENE));

        // A resume from pool A takes the number of that pool's org, East, BU1.
        AppResumeBo fromPool = new AppResumeBo(load(candidateId));
        fromPool.setTalentId(poolA.getLong("id"));
        assertEquals(Collections.singletonList("BU1"), service.getBuNumber(fromPool, ResumeTypeEnum.UPLOAD, SCENE));

        // A mailed resume: the units of the scene's policies (sub-orgs included) holding its mailbox.
        DynamicObject branch = new HRBaseServiceHelper("bos_org").queryOne("id,number",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "=", "BU11")});
        // The mailbox of the delivery is created in BU11; M2, in East, belongs to no delivery and
        // must not appear in the result.
        DynamicObject mailbox = save("tsrbd_cfgmail", "number", "M1", "name", "jobs", "createorg", branch.getLong("id"));
        save("tsrbd_cfgmail", "number", "M2", "name", "other", "createorg", east.getLong("id"));
        DynamicObject delivery = save("tstpm_srrdelivery", "emailsource", mailbox.getLong("id"));
        AppResumeBo mailed = new AppResumeBo(load(candidateId), new HRBaseServiceHelper("tstpm_srrdelivery")
            .loadSingle(delivery.getLong("id")));
        // The East policy includes sub-orgs, so it covers BU11, and the mailbox's own unit BU11 is
        // returned rather than East.
        assertEquals(Collections.singletonList("BU11"), service.getBuNumber(mailed, ResumeTypeEnum.EMAIL, SCENE));

        // Nothing to go by: no unit, and no null for the caller's loop.
        AppResumeBo bare = new AppResumeBo(load(candidateId));
        assertEquals(Collections.emptyList(), service.getBuNumber(bare, ResumeTypeEnum.UPLOAD, SCENE));
    }
}
