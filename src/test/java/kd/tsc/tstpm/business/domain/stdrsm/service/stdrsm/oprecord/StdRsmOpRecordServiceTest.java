/*
 * Tests StdRsmOpRecordService, a shared instance that writes operation records about standard
 * resumes. Each record method is called, and the records are read back through opRecords,
 * flattened by texts into op number, operator name and text. The cases cover creation records per
 * ResumeTypeEnum source, update records with and without a position or change list, and merge,
 * cancel-suspected and display-version records. Expected texts are the service's templates filled
 * with candidate names, channel, position and the test user, who appears as Tester.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.opRecords;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.resume;
import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordChangeModel;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.stdrsm.domain.ResumeOpRecord;
import kd.tsc.tstpm.business.domain.stdrsm.helper.EventHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.history.IHisModelService;

class StdRsmOpRecordServiceTest extends StoreTestBase {
    /**
     * The instance getInstance hands out; all tests use it.
     */
    private final StdRsmOpRecordService service = StdRsmOpRecordService.getInstance();

    /** The records of the resume as "opnumber|operator name|text". */
    private static List<String> texts(long stdRsmId) {
        // Records keep the order opRecords returns, which the index-based assertions rely on.
        return opRecords(stdRsmId).stream()
            .map(record -> record.getOpnumber() + "|" + record.getOperatorname() + "|" + record.getOprtext())
            .collect(Collectors.toList());
    }

    private static AppResumeBo application(DynamicObject stdRsm, String channel, boolean withPosition) {
        // The channel is saved as an acquisition method and referenced by a new delivery row.
        DynamicObject delivery = save("tstpm_srrdelivery", "resacqmthd", save("hbss_resacqmthd", "name", channel).getLong("id"));
        // The delivery is reloaded from the store before it goes into the bo.
        AppResumeBo bo = new AppResumeBo(stdRsm, new HRBaseServiceHelper("tstpm_srrdelivery").loadSingle(delivery.getLong("id")));
        // Without a position, the creation text leaves the position out.
        if (withPosition) {
            bo.setPosition(save("tspr_position", "number", "P01", "name", "Clerk"));
        }
        return bo;
    }

    @Test
    void aCreatedResumeGetsTheRecordOfHowItCame() {
        // Four resumes, one per creation case.
        long mailed = resume("Li Lei", "139", "1");
        long referred = resume("Han Mei", "138", "1");
        long entered = resume("Wang Wu", "137", "1");
        long mailedNoPosition = resume("Zhao Liu", "136", "1");

        service.resumeCreateOpRecord(new ResumeOpRecord(load(mailed), application(load(mailed), "Mail", true), ResumeTypeEnum.EMAIL));
        service.resumeCreateOpRecord(new ResumeOpRecord(load(referred), application(load(referred), "Referral", true), ResumeTypeEnum.REFEREE));
        service.resumeCreateOpRecord(new ResumeOpRecord(load(entered), application(load(entered), "Site", false), ResumeTypeEnum.FROM));
        service.resumeCreateOpRecord(new ResumeOpRecord(load(mailedNoPosition), application(load(mailedNoPosition), "Mail", false), ResumeTypeEnum.EMAIL));
        // An update type given to the creation method adds no record; entered keeps a single one.
        service.resumeCreateOpRecord(new ResumeOpRecord(load(entered), application(load(entered), "Site", false), ResumeTypeEnum.STD_RSM_UPDATE));

        // For a mailed resume the operator name is the candidate, while the operator id checked
        // below is still the test user.
        assertEquals(Collections.singletonList("foundStdRsm|Li Lei|候选人Li Lei通过Mail应聘P01-Clerk，创建了标准简历。"), texts(mailed));
        // A referral names Tester both as operator and as referrer.
        assertEquals(Collections.singletonList("foundStdRsm|Tester|候选人Han Mei通过Referral应聘P01-Clerk，创建了标准简历，推荐人为Tester。"), texts(referred));
        // A manual entry names Tester as the one who added it, with the channel.
        assertEquals(Collections.singletonList("foundStdRsm|Tester|Tester手动新增渠道来源为Site的候选人Wang Wu，创建了标准简历。"), texts(entered));
        // The same mailed case without a position drops the position from the text.
        assertEquals(Collections.singletonList("foundStdRsm|Zhao Liu|候选人Zhao Liu通过Mail应聘，创建了标准简历。"), texts(mailedNoPosition));
        OprecordMessageModel record = opRecords(mailed).get(0);
        assertEquals("tstpm_stdrsm", record.getBizentry());
        // The operator id is the logged-in user even when the operator name is the candidate.
        assertEquals(USER_ID, record.getOperator().longValue());
        assertEquals("Li Lei", record.getBizobjname());
    }

    @Test
    void anUpdateIsRecordedWithItsOperatorAndItsChanges() {
        long liLei = resume("Li Lei", "139", "1");
        Map<String, Object> change = new HashMap<>();
        change.put("fieldKey", "phone");
        change.put("fieldName", "手机号码");
        change.put("originalValue", "139");
        change.put("newValue", "150");
        DynamicObject position = save("tspr_position", "number", "P01", "name", "Clerk");

        // A plain edit with no position or changes, an application-file edit with one field
        // change, and an invite edit.
        service.resumeUpdateOR(load(liLei), null, ResumeTypeEnum.STD_RSM_UPDATE, null);
        service.resumeUpdateOR(load(liLei), position, ResumeTypeEnum.APP_FILE_UPDATE, Collections.singletonList(change));
        service.resumeUpdateOR(load(liLei), position, ResumeTypeEnum.INVITE_UPDATE, null);

        List<String> texts = texts(liLei);
        assertEquals("updateStdRsm|Tester|Tester更新了候选人Li Lei的标准简历", texts.get(0));
        // Only the ends are compared; the text between the position number and the name is not
        // checked.
        assertTrue(texts.get(1).startsWith("updateStdRsm|Tester|Tester更新了P01") && texts.get(1).endsWith("Clerk候选人Li Lei的应聘信息，标准简历被更新"));
        // For an invite edit the candidate is the operator name, and the text names no one.
        assertEquals("updateStdRsm|Li Lei|候选人更新了简历信息", texts.get(2));
        // The second record's change list holds the one change map, field by field.
        OprecordChangeModel changed = opRecords(liLei).get(1).getChangeList().get(0);
        assertEquals("phone|手机号码|139|150", changed.getFieldkey() + "|" + changed.getFieldname() + "|"
            + changed.getOriginalvalue() + "|" + changed.getNewvalue());
    }

    @Test
    void pairOperationsAndVersionsAreRecordedOnEachResumeConcerned() {
        // from has status 2, to has status 1, and other is a second candidate merged into to.
        long from = resume("Li Lei", "139", "2");
        long to = resume("Li Lei", "139", "1");
        long other = resume("Han Mei", "138", "1");

        // The blacklisted merge gets the suffix. The kept resume's merge text stays plain, and a
        // separate joinBlacklist record follows it.
        service.mergeCandidatesOR(load(from), load(to), "，当前简历被加入黑名单。");
        // With a null suffix, only the merge record is written.
        service.mergeCandidatesOR(load(other), load(to), null);
        // Each resume in the array gets one cancelSuspected record naming both.
        service.cancelSuspectedOR(new DynamicObject[]{load(from), load(other)});

        String merged = "Tester将候选人RLi Lei-Li Lei标准简历合并到候选人RLi Lei-Li Lei标准简历。";
        // to's records in call order: the first merge, its blacklist record, then the second
        // merge.
        assertEquals(Arrays.asList("mergeCandidates|Tester|" + merged, "joinBlacklist|Tester|Tester将候选人Li Lei加入黑名单。",
            "mergeCandidates|Tester|Tester将候选人RHan Mei-Han Mei标准简历合并到候选人RLi Lei-Li Lei标准简历。"), texts(to));
        assertEquals(Arrays.asList("mergeCandidates|Tester|" + merged,
            "cancelSuspected|Tester|Tester将候选人RLi Lei-Li Lei和候选人RHan Mei-Han Mei取消疑似。"), texts(from));
        // other gets one merge record and one cancel record.
        assertEquals(2, texts(other).size());

        DynamicObject current = load(other);
        current.set("fullname", "Han Meimei");
        // The rename is saved through the history service, making v2 the current version.
        new IHisModelService("tstpm_stdrsm").batchEditHistory(rows("tstpm_stdrsm", current), other, EventHelper.getHisEvent(other));
        // Rows of other with sourcevid 0 in ascending id order; the record names rows[0] as v1.
        DynamicObject[] rows = new HRBaseServiceHelper("tstpm_stdrsm").query("id",
            new kd.bos.orm.query.QFilter("boid", "=", other).and("sourcevid", "=", 0L).toArray(), "id asc");
        service.setDisplayVersionOR(rows[0].getLong("id"), other);
        // The third record says v1 is set for display while v2 is the current version.
        assertEquals("setDisplayVersion|Tester|Tester将候选人Han Mei的标准简历版本v1设为显示版本，当前显示版本为v2。", texts(other).get(2));
    }
}
