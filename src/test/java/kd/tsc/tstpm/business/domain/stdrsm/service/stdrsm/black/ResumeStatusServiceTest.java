/*
 * Tests the blacklist and recycle-bin kinds of ResumeStatusService, obtained from
 * RsmPrototypeFactory by ModelType, together with the AddBlacklistImpl and RemoveBlacklistImpl
 * dialog operations. The dialog checks the resume's datastatus and writes blacklist rows. The
 * service then moves datastatus (1 in effect, 2 blacklisted, 3 deleted, as the dialog messages
 * show) and writes an operation record, which lastRecord reads back. Recovery reverses the move.
 * The delete kind also clears similar pairs and follow tasks, and on recovery reruns the similar
 * check on another thread.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black;

import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.PRECISE;
import static kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData.rule;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.opRecords;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.resume;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tstpm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;

class ResumeStatusServiceTest extends StoreTestBase {
    /**
     * Read raw to see the reason a removal stores, and that refused checks store nothing.
     */
    private final HRBaseServiceHelper blacklist = new HRBaseServiceHelper("tstpm_blacklist");
    /**
     * Used to see pairs cleared on delete and rebuilt after recovery.
     */
    private final HRBaseServiceHelper similar = new HRBaseServiceHelper("tstpm_stdrsmsimilar");

    private static ResumeStatusService service(ModelType type) {
        // Every instance handed out here has its entry number set to the resume entity.
        ResumeStatusService service = RsmPrototypeFactory.getResumeStatusService(type);
        service.setEntryNumber("tstpm_stdrsm");
        return service;
    }

    /**
     * The effect-field map for a batch change, carrying only the target datastatus.
     */
    private static Map<String, Object> status(String dataStatus) {
        Map<String, Object> effectField = new HashMap<>();
        effectField.put("datastatus", dataStatus);
        return effectField;
    }

    private static List<Long> ids(long... ids) {
        // Collects into an ArrayList, so callers get a resizable list rather than a fixed-size
        // one.
        return Arrays.stream(ids).boxed().collect(Collectors.toCollection(ArrayList::new));
    }

    private static String lastRecord(long stdRsmId) {
        List<OprecordMessageModel> records = opRecords(stdRsmId);
        // The newest record is last. A resume with no records makes the index -1 and get throws.
        OprecordMessageModel record = records.get(records.size() - 1);
        // Joined as "opnumber:text" so one string comparison covers both.
        return record.getOpnumber() + ":" + record.getOprtext();
    }

    @Test
    void candidatesArePutOnTheBlacklistThroughTheDialogAndTakenOff() {
        long liLei = resume("Li Lei", "139", "1");
        long hanMei = resume("Han Mei", "138", "1");
        ResumeStatusService service = service(ModelType.MAIN_RSM_BLACK_LIST);

        AddBlacklistImpl add = new AddBlacklistImpl(liLei);
        // Status 1 passes the add check.
        assertTrue(add.checkDataPermission());
        assertTrue(add.operateBlacklist("fraud").isSuccess());
        assertEquals("加入黑名单操作成功。", add.getOperateSuccessDesc());
        assertTrue(new AddBlacklistImpl(hanMei).operateBlacklist("no show").isSuccess());
        // The dialog only writes blacklist rows. This call moves both resumes to status 2 and sets
        // the current user as modifier.
        service.batchChangeResumeStatus(ids(liLei, hanMei), status("2"));

        assertEquals("2", load(liLei).getString("datastatus"));
        assertEquals(USER_ID, load(hanMei).getLong("modifier_id"));
        // validateStatusChange returns true for the resume once it is blacklisted.
        assertTrue(service.validateStatusChange(liLei));
        assertTrue(BlacklistHelper.isBlacklist(hanMei));
        assertEquals("joinBlacklist:Tester将候选人Li Lei加入黑名单。", lastRecord(liLei));
        // The stored row keeps the dialog's reason, the user as creator and a create time.
        DynamicObject added = BlacklistDataHelper.loadSingle(liLei);
        assertEquals("fraud", added.getString("blareason"));
        assertEquals(USER_ID, added.getLong("creator_id"));
        assertNotNull(added.getDate("createtime"));

        RemoveBlacklistImpl remove = new RemoveBlacklistImpl(liLei);
        assertTrue(remove.checkDataPermission());
        // The removal check passes because the resume now has status 2.
        assertTrue(remove.operateBlacklist("cleared").isSuccess());
        assertEquals("移除黑名单操作成功。", remove.getOperateSuccessDesc());
        // Only liLei is recovered, so hanMei stays blacklisted.
        service.batchRecoverResumeStatus(ids(liLei), new HashMap<>());

        assertEquals("1", load(liLei).getString("datastatus"));
        assertEquals("2", load(hanMei).getString("datastatus"));
        assertFalse(BlacklistHelper.isBlacklist(liLei));
        assertEquals("removeBlacklist:Tester将候选人Li Lei移除黑名单。", lastRecord(liLei));
        // Of the two ids, only hanMei still comes back as blacklisted.
        assertEquals(Collections.singletonList(hanMei), BlacklistDataHelper.getBlackListDys(ids(liLei, hanMei)));
        // Removal stores its own row with opertype 2, holding the reason typed in the remove
        // dialog.
        assertEquals("cleared", blacklist.query("blareason", new QFilter("objid", "=", liLei).and("opertype", "=", "2")
            .toArray())[0].getString("blareason"));
    }

    @Test
    void theDialogRefusesCandidatesWhoseStatusDoesNotFitTheOperation() {
        // One resume in each status: 1, 2 and 3.
        long effecting = resume("Li Lei", "139", "1");
        long blacklisted = resume("Han Mei", "138", "2");
        long deleted = resume("Wang Wu", "137", "3");

        AddBlacklistImpl addAgain = new AddBlacklistImpl(blacklisted);
        // Each refusal returns false and leaves a message for the dialog. Status 2 blocks adding
        // as already blacklisted, and status 3 blocks adding as deleted.
        assertFalse(addAgain.checkDataPermission());
        assertEquals("您无法操作，人员已在黑名单。", addAgain.getDataCheckDesc());
        AddBlacklistImpl addDeleted = new AddBlacklistImpl(deleted);
        assertFalse(addDeleted.checkDataPermission());
        assertEquals("您无法操作，标准简历已删除。", addDeleted.getDataCheckDesc());

        RemoveBlacklistImpl removeEffecting = new RemoveBlacklistImpl(effecting);
        assertFalse(removeEffecting.checkDataPermission());
        assertEquals("您无法操作，人员已不在黑名单。", removeEffecting.getDataCheckDesc());
        // Status 2 passes the removal check.
        assertTrue(new RemoveBlacklistImpl(blacklisted).checkDataPermission());
        // None of these checks wrote a blacklist row.
        assertEquals(0, blacklist.query(new QFilter[0]).length);
    }

    @Test
    void candidatesGoToTheRecycleBinAndComeBack() throws InterruptedException {
        // A precise phone rule at index 0 for the similar check, so the three 139 resumes can pair
        // up again after recovery.
        rule("1", 0, PRECISE, "tstpm_stdrsm", "phone");
        long liLei = resume("Li Lei", "139", "1");
        long hanMei = resume("Han Mei", "139", "2");
        long applied = resume("Wang Wu", "137", "1");
        long zhaoLiu = resume("Zhao Liu", "139", "1");
        // applied gets an application file, liLei a follow task, and liLei and hanMei a stored
        // pair in both directions.
        save("tspr_appfile", "stdrsm", applied, "name", "Wang Wu");
        save("tsrbs_followtask", "businessid", liLei, "businessname", "Li Lei", "content", "call back");
        save("tstpm_stdrsmsimilar", "stdrsm", liLei, "similarrsm", hanMei, "duplicatetype", "1");
        save("tstpm_stdrsmsimilar", "stdrsm", hanMei, "similarrsm", liLei, "duplicatetype", "1");
        ResumeStatusService service = service(ModelType.MAIN_RSM_DELETE);

        // Returns true for the resume with an application file and false for the one without.
        assertTrue(service.validateStatusChange(applied));
        assertFalse(service.validateStatusChange(liLei));
        // hanMei is blacklisted but is deleted along with liLei.
        service.batchChangeResumeStatus(ids(liLei, hanMei), status("3"));

        assertEquals("3", load(liLei).getString("datastatus"));
        assertNotNull(load(hanMei).getDate("deltime"));
        // Deleting both resumes clears their pairs, which here is every row in the table.
        assertEquals(0, similar.query(new QFilter[0]).length);
        DynamicObject task = new HRBaseServiceHelper("tsrbs_followtask").query(new QFilter[0])[0];
        // The follow task stays stored with a deleted flag, so recovery can clear the flag again.
        assertTrue(task.getBoolean("isdeleted"));
        assertEquals("deleteStdRsm:Tester将候选人Han Mei的标准简历删除。", lastRecord(hanMei));

        // Both return to status 1, hanMei included, although it had status 2 before deletion.
        service.batchRecoverResumeStatus(ids(liLei, hanMei), new HashMap<>());

        assertEquals("1", load(liLei).getString("datastatus"));
        assertEquals("1", load(hanMei).getString("datastatus"));
        assertNull(load(liLei).getDate("deltime"));
        // The same task row is flagged as not deleted again.
        assertFalse(new HRBaseServiceHelper("tsrbs_followtask").loadSingle(task.getLong("id")).getBoolean("isdeleted"));
        assertEquals("recoveryStdRsm:Tester将候选人Li Lei从简历回收站恢复。", lastRecord(liLei));
        // the similar check runs on its own thread after the recovery, Han Mei's last
        QFilter lastPair = new QFilter("stdrsm", "=", hanMei).and("similarrsm", "=", zhaoLiu);
        // Polls every 50 ms for at most 100 tries, about five seconds, before the assertion below
        // decides.
        for (int wait = 0; wait < 100 && !similar.isExists(lastPair); wait++) {
            Thread.sleep(50);
        }
        assertTrue(similar.isExists(lastPair));
        // The liLei-hanMei pair is written again, since both share phone 139.
        assertTrue(similar.isExists(new QFilter("stdrsm", "=", liLei).and("similarrsm", "=", hanMei)));
    }

    @Test
    void eachServiceMovesOnlyCurrentRowsInTheStatusesItHandles() {
        // One deleted resume and one with status 1.
        long deleted = resume("Li Lei", "139", "3");
        long effecting = resume("Han Mei", "138", "1");
        ResumeStatusService blacklistService = service(ModelType.MAIN_RSM_BLACK_LIST);
        ResumeStatusService deleteService = service(ModelType.MAIN_RSM_DELETE);

        // A deleted resume is outside the blacklist service's statuses, so asking for status 2
        // leaves it at 3.
        blacklistService.batchChangeResumeStatus(ids(deleted), status("2"));
        // Neither resume has status 2, so this recovery, even with status 9 in the map, moves
        // neither.
        blacklistService.batchRecoverResumeStatus(ids(deleted, effecting), status("9"));
        // The delete service does not move a resume with status 1.
        deleteService.batchRecoverResumeStatus(ids(effecting), new HashMap<>());

        assertEquals("3", load(deleted).getString("datastatus"));
        assertEquals("1", load(effecting).getString("datastatus"));
        // Moves that are skipped write no records.
        assertTrue(opRecords(deleted).isEmpty());
        assertTrue(opRecords(effecting).isEmpty());
    }

    @Test
    void changeResumeStatusPutsBackTheStatusTheServiceStandsFor() {
        // An older blacklist row with reason old and an early create time is stored before the
        // dialog adds a newer one.
        long blacklisted = resume("Li Lei", "139", "2");
        long deleted = resume("Han Mei", "138", "3");
        save("tstpm_blacklist", "objid", blacklisted, "blareason", "old", "addsource", "1", "opertype", "1",
            "createtime", new java.util.Date(1_000_000L), "modifytime", new java.util.Date(1_000_000L));
        // Adds a second blacklist row with reason fraud.
        new AddBlacklistImpl(blacklisted).operateBlacklist("fraud");
        // an edit saved the resumes back as effecting
        new HRBaseServiceHelper("tstpm_stdrsm").update(new DynamicObject[]{withStatus(blacklisted), withStatus(deleted)});

        // Each service puts back the status it stands for: the blacklist kind gives 2 and copies a
        // reason and time, and the delete kind gives 3.
        service(ModelType.MAIN_RSM_BLACK_LIST).changeResumeStatus(blacklisted);
        service(ModelType.MAIN_RSM_DELETE).changeResumeStatus(deleted);

        DynamicObject stored = load(blacklisted);
        assertEquals("2", stored.getString("datastatus"));
        assertEquals("fraud", stored.getString("blareason"));
        // blatime equals the create time of the row BlacklistDataHelper.loadSingle returns, and
        // the reason is fraud rather than old.
        assertEquals(BlacklistDataHelper.loadSingle(blacklisted).getDate("createtime"), stored.getDate("blatime"));
        assertEquals("3", load(deleted).getString("datastatus"));
    }

    private static DynamicObject withStatus(long stdRsmId) {
        // Sets status 1 without saving; the caller saves both rows in one update.
        DynamicObject stdRsm = load(stdRsmId);
        stdRsm.set("datastatus", "1");
        return stdRsm;
    }
}
