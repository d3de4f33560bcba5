/*
 * Exercises StdRsmAdapt against a store. addStandResume saves a new standard resume with its first
 * version, its education rows, a talent pool reserve row and one operation record.
 * isExistStandResume looks a resume up by third-party id or by the saved precise duplicate rules.
 * diffUpdateStandResume saves a further version and records the field changes. Operation records
 * are counted from a mark taken just before each call, so earlier saves do not count.
 */
package kd.tsc.tstpm.business.domain.stdrsm.handler.adapt;

import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.ENTRY;
import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.PRECISE;
import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.resume;
import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.rule;
import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.similarRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordChangeModel;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;

class StdRsmAdaptTest extends StoreTestBase {
    private final HRBaseServiceHelper stdRsm = new HRBaseServiceHelper("tstpm_stdrsm");

    /**
     * Each reserve row as "poolId:stdRsmId", in query order.
     */
    private static List<String> reserves() {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("tstpm_reservere").query(new QFilter[0])) {
            rows.add(row.getLong("talentpool.id") + ":" + row.getLong("stdrsm.id"));
        }
        return rows;
    }

    /**
     * The specialty names of the education rows saved against one version id, sorted so the
     * comparison does not depend on insert order.
     */
    private static List<String> eduRows(long versionId) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("tstpm_stdeduexp").query(new QFilter("stdrsm", "=", versionId).toArray())) {
            rows.add(row.getString("specialtyname"));
        }
        Collections.sort(rows);
        return rows;
    }

    @Test
    void addStandResumePlacesItInThePoolsOfItsRuleElseInTheUnclassifiedPool() {
        DynamicObject bu = save("bos_org", "name", "BU 1", "number", "BU01");
        DynamicObject pool = save("tstpm_talentpoolmgt", "name", "Pool A", "masterid", 77L);
        // Pool 1010 is where a resume goes when no policy names its business unit.
        save("tstpm_talentpoolmgt", "id", 1010L, "name", "Unclassified", "masterid", 1010L);
        // An enabled auto rule for scene TSC_SCENE_10010 on tstpm_stdrsm that calls
        // IReserveService.saveReserveRecord. The policy below maps BU 1 to Pool A for that scene.
        save("tsrbd_autorule", "number", "A1", "bizapp", "tstpm", "scene", "TSC_SCENE_10010", "enable", true,
                "subjectkey", "tstpm_stdrsm", "handlermethod", "saveReserveRecord",
                "handlerclass", "kd.tsc.tstpm.business.domain.talentpool.modal.IReserveService");
        HRBaseServiceHelper policyHelper = new HRBaseServiceHelper("tsrbd_rulepolicy");
        DynamicObject policy = policyHelper.generateEmptyDynamicObject();
        policy.set("scene", "TSC_SCENE_10010");
        policy.set("enable", true);
        policy.set("resultentity", "tstpm_talentpoolmgt");
        policy.getDynamicObjectCollection("entrybulist").addNew().set("entitybu", bu);
        policy.getDynamicObjectCollection("resultentry").addNew().set("resultid", pool.getLong("id"));
        policyHelper.saveOne(policy);
        AppResumeBo bo = resume("Li Lei", "138", "Math", 2008);
        // The position's creating org ties the resume to BU 1, which is how the policy picks Pool
        // A.
        bo.setPosition(save("tspr_position", "number", "P01", "name", "Clerk", "createorg", bu));
        int mark = opRecordMark();

        // addStandResume returns a map from which the new standard resume id is read under "id".
        long id = StdRsmAdapt.addStandResume(bo, ResumeTypeEnum.EMAIL).get("id");

        DynamicObject stored = stdRsm.loadSingle(id);
        assertEquals("Li Lei", stored.getString("fullname"));
        // The resume's mid equals its own id. Its education rows are stored against the version id
        // held in sourcevid, not against id.
        assertEquals(id, stored.getLong("mid"));
        assertEquals("1", stored.getString("datastatus"));
        assertTrue(stored.getBoolean("iscurrentversion"));
        assertEquals(Collections.singletonList("Math"), eduRows(stored.getLong("sourcevid")));
        assertEquals(Collections.singletonList(pool.getLong("id") + ":" + id), reserves());
        List<OprecordMessageModel> records = opRecordsSince(mark);
        assertEquals(1, records.size());
        assertEquals("foundStdRsm", records.get(0).getOpnumber());
        assertEquals(Long.valueOf(id), records.get(0).getBizobj());
        // The operation text names the position as "number-name".
        assertTrue(records.get(0).getOprtext().contains("P01-Clerk"));

        // a business unit without a rule: the unclassified pool
        AppResumeBo other = resume("Han Mei", "137");
        other.setPosition(save("tspr_position", "number", "P02", "name", "Cook",
                "createorg", save("bos_org", "name", "BU 2", "number", "BU02")));
        long otherId = StdRsmAdapt.addStandResume(other, ResumeTypeEnum.EMAIL).get("id");
        assertTrue(reserves().contains("1010:" + otherId));
        // The second resume adds only one reserve row, and the first resume's Pool A row stays.
        assertEquals(2, reserves().size());
    }

    @Test
    void analysisResumeGoesToItsPoolAndIsFoundByItsThirdPartyId() {
        DynamicObject pool = save("tstpm_talentpoolmgt", "name", "Pool B", "masterid", 78L);
        AppResumeBo bo = resume("Li Lei", "138");
        // For an ANALYSIS resume the pool comes from the talent id set on the bo; no rule or
        // policy is saved here.
        bo.setTalentId(pool.getLong("id"));
        bo.setTpStdRsmId("TP-1");
        bo.setTpSys("sys1");

        long id = StdRsmAdapt.addStandResume(bo, ResumeTypeEnum.ANALYSIS).get("id");

        assertEquals(Collections.singletonList(pool.getLong("id") + ":" + id), reserves());
        assertEquals("sys1", stdRsm.loadSingle(id).getString("tpsys"));
        assertEquals(id, StdRsmAdapt.isExistStandResume("TP-1").getLong("id"));
        assertNull(StdRsmAdapt.isExistStandResume("TP-2"));
        // Data status "3" excludes the resume from the third-party id lookup, so the same id now
        // finds nothing.
        update(stdRsm.loadSingle(id), "datastatus", "3");
        assertNull(StdRsmAdapt.isExistStandResume("TP-1"));
    }

    @Test
    void isExistStandResumeFindsTheResumeByThePreciseRulesAndCountsTheRepeat() {
        // Two precise rules. Index 1 matches on phone. Index 2 matches on full name plus an
        // education row with the same specialty and start date.
        rule("0", 2, ENTRY, "tstpm_stdrsm", "fullname", "tstpm_stdeduexp", "specialtyname", "tstpm_stdeduexp", "startdate");
        rule("0", 1, PRECISE, "tstpm_stdrsm", "phone");
        long id = StdRsmAdapt.addStandResume(resume("Li Lei", "138", "Math", 2008), ResumeTypeEnum.UPLOAD).get("id");

        // same phone
        assertEquals(id, StdRsmAdapt.isExistStandResume(resume("L. Lei", "138")).getLong("id"));
        // same name and one of two education rows alike (school subject and start year)
        assertEquals(id, StdRsmAdapt.isExistStandResume(resume("Li Lei", "139", "Art", 2012, "Math", 2008)).getLong("id"));
        // Both hits above are written as one repeat row of the resume against itself, of type "0",
        // whose count has reached 2.
        assertEquals(Collections.singletonList(id + ">" + id + ":0:2"), similarRows());
        // same name, education started in another year; another person
        assertNull(StdRsmAdapt.isExistStandResume(resume("Li Lei", "139", "Math", 2010)));
        // Han Mei shares the education row but neither the name nor the phone, so the index 2 rule
        // still fails without the name.
        assertNull(StdRsmAdapt.isExistStandResume(resume("Han Mei", "137", "Math", 2008)));
    }

    @Test
    void diffUpdateStandResumeSavesANewVersionAndRecordsTheChanges() {
        long id = StdRsmAdapt.addStandResume(resume("Li Lei", "138", "Math", 2008), ResumeTypeEnum.UPLOAD).get("id");
        // The version the resume points at before the update, kept to show that the update leaves
        // that version's rows as they were.
        long firstVersion = stdRsm.loadSingle(id).getLong("sourcevid");
        AppResumeBo changed = resume("Li Lei", "139", "Art", 2012);
        changed.setPosition(save("tspr_position", "number", "P01", "name", "Clerk"));
        int mark = opRecordMark();

        StdRsmAdapt.diffUpdateStandResume(id, changed, ResumeTypeEnum.APP_FILE_UPDATE);

        DynamicObject stored = stdRsm.loadSingle(id);
        assertEquals("139", stored.getString("phone"));
        assertEquals(id, stored.getLong("mid"));
        // The resume's version rows carry sourcevid 0, and after the update there are two of them.
        assertEquals(2, stdRsm.query(new QFilter("boid", "=", id).and("sourcevid", "=", 0L).toArray()).length);
        assertEquals(Collections.singletonList("Math"), eduRows(firstVersion));
        // the rows given are added to those of the last version
        assertEquals(Arrays.asList("Art", "Math"), eduRows(stored.getLong("sourcevid")));
        List<OprecordMessageModel> records = opRecordsSince(mark);
        assertEquals(1, records.size());
        assertEquals("updateStdRsm", records.get(0).getOpnumber());
        // Only the phone changed among the compared fields, so the change list holds one entry
        // even though education rows were added.
        assertEquals(1, records.get(0).getChangeList().size());
        OprecordChangeModel change = records.get(0).getChangeList().get(0);
        assertEquals("phone 138 139", change.getFieldkey() + " " + change.getOriginalvalue() + " " + change.getNewvalue());

        // no id: nothing is written
        StdRsmAdapt.diffUpdateStandResume(null, resume("Li Lei", "140"), ResumeTypeEnum.APP_FILE_UPDATE);
        assertEquals("139", stdRsm.loadSingle(id).getString("phone"));
        assertEquals(1, opRecordsSince(mark).size());
    }
}
