/*
 * Tests the application and delivery reads of StdRsmBusiAppHelper and StdRsmSmlServiceHelper on a
 * merge pair: a main resume and a merged one whose mid points at it. The setup gives the main
 * resume an active file on an engineer position with managers and an org, the merged one an
 * eliminated file on a designer position, and saves three deliveries. Lists are checked row by
 * row, newest delivery first, with merge flagging rows of merged resumes. Eligibility is checked
 * against elimination age, and printLabel through the messages it queues.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static kd.tsc.tstpm.business.domain.stdrsm.helper.DetailTestData.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.mq.MQFactory;
import kd.tsc.tstpm.StoreTestBase;

class StdRsmBusiAppHelperTest extends StoreTestBase {
    /**
     * Head of the merge pair; merged has ismerge set and mid equal to this row's id.
     */
    private DynamicObject main;
    private DynamicObject merged;
    private long engineer;
    private long designer;
    /**
     * The main resume's application file for the engineer position, kept to check list ids and
     * lookups by id.
     */
    private long engineerFile;

    private static Date daysAgo(int days) {
        // Goes back the given days plus one hour, so the time is just past the day boundary:
        // daysAgo(181) is 181 days and 1 hour ago.
        return new Date(System.currentTimeMillis() - (days * 24L + 1) * 3600 * 1000);
    }

    /**
     * Saves a delivery with its apply time and a tstpm_srrsm row tying it to the resume, a display
     * name and an application file; appFile 0 means no file.
     */
    private static void delivered(DynamicObject stdRsm, String fullname, long appFile, Date applyTime) {
        long delivery = save("tstpm_srrdelivery", "applytime", applyTime).getLong("id");
        save("tstpm_srrsm", "fullname", fullname, "stdrsm", stdRsm.getLong("id"), "appfile", appFile, "delivery", delivery);
    }

    @BeforeEach
    void applications() {
        save("bos_user", "id", 1002L, "name", "Boss");
        // Two principals, the test base's user and Boss, so the lists show both names in that
        // order.
        long manage = save("tspr_positionmanage", "posprin", Arrays.asList(USER_ID, 1002L)).getLong("id");
        engineer = save("tspr_position", "number", "P001", "name", "Engineer", "createorg", ORG_ID, "adminorg", ORG_ID,
                "positionstatus", "C", "manageinfo", manage).getLong("id");
        designer = save("tspr_position", "number", "P002", "name", "Designer").getLong("id");
        main = DetailTestData.stdRsm("Li Lei", "1");
        merged = update(DetailTestData.stdRsm("Li Lei", "1", "ismerge", true), "mid", main.getLong("id"));
        long stage = save("tsrbd_recrustg", "name", "Interview").getLong("id");
        long state = save("tsrbd_recrustat", "name", "Pending").getLong("id");
        // The file's own apply time (23:00) differs from its delivery's (10:30), so the asserts
        // show which time each read uses.
        engineerFile = save("tspr_appfile", "stdrsm", main.getLong("id"), "position", engineer, "filestatus", "A",
                "recrustg", stage, "recrustat", state, "applytime", at(2024, 1, 2, 23, 0)).getLong("id");
        long designerFile = save("tspr_appfile", "stdrsm", merged.getLong("id"), "position", designer, "filestatus", "B",
                "eliminatetime", daysAgo(200)).getLong("id");
        delivered(main, "Li Lei", engineerFile, at(2024, 1, 2, 10, 30));
        delivered(merged, "Li Lei (old)", designerFile, at(2023, 6, 1, 9, 0));
        // A delivery with no application file, which the delivery list shows with an empty
        // position.
        delivered(main, "Li Lei", 0L, at(2023, 12, 1, 8, 0));
    }

    @Test
    void deliveryAndApplicationListsCoverTheMergedResumes() {
        List<Long> mergeIds = Collections.singletonList(merged.getLong("id"));

        TableValueSetter deliveries = StdRsmBusiAppHelper.getMainStdRsmDeliveryRecordList(main.getLong("id"), mergeIds);
        // Rows run newest first: the 2024-01-02 delivery, the 2023-12-01 one without a file, then
        // the merged resume's 2023-06-01 one flagged merge 1.
        assertEquals(3, deliveries.getCount());
        assertEquals("P001-Engineer", deliveries.get("fromposition", 0));
        assertEquals("2024-01-02 10:30", deliveries.get("datefield", 0));
        assertEquals("", deliveries.get("fromposition", 1));
        assertEquals("0", deliveries.get("merge", 1));
        assertEquals("Li Lei (old)", deliveries.get("name", 2));
        assertEquals("1", deliveries.get("merge", 2));

        TableValueSetter applications = StdRsmBusiAppHelper.getMainStdRsmApplyRecordList(main.getLong("id"), mergeIds);
        // The file-less delivery gives no application row, so there are two; the position shows as
        // number-name and stage and status are joined with a dash.
        assertEquals(2, applications.getCount());
        assertEquals("P001-Engineer", applications.get("applyposition", 0));
        assertEquals("Head Office", applications.get("adminorg", 0));
        assertEquals("Tester,Boss", applications.get("posprin", 0));
        assertEquals("Interview-Pending", applications.get("recrustgstatus", 0));
        // The apply time comes from the delivery (10:30), not from the file's 23:00.
        assertEquals(at(2024, 1, 2, 10, 30), applications.get("applytime", 0));
        assertEquals(engineer, applications.get("positionid", 0));
        assertEquals(engineerFile, applications.get("appfileid", 0));
        assertEquals("B", applications.get("appfilestatus", 1));
        assertEquals("1", applications.get("merge", 1));

        // a resume without deliveries gives empty lists
        long none = DetailTestData.stdRsm("Nobody", "1").getLong("id");
        // With no deliveries the setters have no fields at all, not just no rows.
        assertEquals(0, StdRsmBusiAppHelper.getMainStdRsmDeliveryRecordList(none, null).getFields().size());
        assertEquals(0, StdRsmBusiAppHelper.getMainStdRsmApplyRecordList(none, null).getFields().size());
        assertNull(StdRsmBusiAppHelper.queryLatestDeliveryByStdRsmId(none));
        assertEquals(at(2024, 1, 2, 10, 30),
                StdRsmBusiAppHelper.queryLatestDeliveryByStdRsmId(main.getLong("id")).getDate("applytime"));
    }

    @Test
    void anApplicationFileNotYetBoundToAPositionShowsNone() {
        delivered(main, "Li Lei", save("tspr_appfile", "stdrsm", main.getLong("id"), "filestatus", "A").getLong("id"),
                at(2024, 2, 1, 8, 0));
        TableValueSetter deliveries = StdRsmBusiAppHelper.getMainStdRsmDeliveryRecordList(main.getLong("id"), null);
        // The new 2024-02-01 delivery leads, and its file without a position shows an empty
        // position.
        assertEquals(3, deliveries.getCount());
        assertEquals("", deliveries.get("fromposition", 0));
        assertEquals("P001-Engineer", deliveries.get("fromposition", 1));
    }

    @Test
    void latestApplicationGivesDatePositionAndItsManagers() {
        Map<String, String> latest = StdRsmSmlServiceHelper.getRectApplyData(main.getLong("id"));
        assertEquals("2024-01-02", latest.get("rectjobdate"));
        assertEquals("Engineer", latest.get("rectjob"));
        // Managers are joined with a comma and a space here, while the application list joins them
        // with a bare comma.
        assertEquals("Tester, Boss", latest.get("rectjober"));
        // a position without managers gives no manager; no application time shows as unknown
        Map<String, String> unknown = StdRsmSmlServiceHelper.getRectApplyData(merged.getLong("id"));
        // The designer file has no apply time, so the date reads 未知 (unknown), and with no
        // managers the key is absent.
        assertEquals("未知", unknown.get("rectjobdate"));
        assertEquals("Designer", unknown.get("rectjob"));
        assertFalse(unknown.containsKey("rectjober"));
        assertTrue(StdRsmSmlServiceHelper.getRectApplyData(DetailTestData.stdRsm("Nobody", "1").getLong("id")).isEmpty());
    }

    @Test
    void aPositionIsOpenAgainOnlyHalfAYearAfterTheCandidateWasEliminated() {
        long other = DetailTestData.stdRsm("Han Meimei", "1").getLong("id");
        // a merged resume is judged by the files of the resume it was merged into
        assertFalse(StdRsmBusiAppHelper.queryCandidateDeliveryStatus(merged.getLong("id"), engineer));
        // The designer file was eliminated 200 days ago, so that position is open again.
        assertTrue(StdRsmBusiAppHelper.queryCandidateDeliveryStatus(main.getLong("id"), designer));
        DynamicObject recent = save("tspr_appfile", "stdrsm", other, "position", designer, "filestatus", "B",
                "eliminatetime", daysAgo(100));
        assertFalse(StdRsmBusiAppHelper.queryCandidateDeliveryStatus(other, designer));
        // At 100 days the elimination blocked; moved to 181 days and an hour ago, it no longer
        // does.
        update(recent, "eliminatetime", daysAgo(181));
        assertTrue(StdRsmBusiAppHelper.queryCandidateDeliveryStatus(other, designer));

        Map<Long, Boolean> byEngineer = StdRsmBusiAppHelper.batchQueryCandidateDeliveryStatus(
                Arrays.asList(main.getLong("id"), merged.getLong("id"), other), engineer);
        // Expected: main blocked by its live file, the merged resume and the new resume reported
        // open.
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(byEngineer.get(main.getLong("id")),
                byEngineer.get(merged.getLong("id")), byEngineer.get(other)));
        assertTrue(StdRsmBusiAppHelper.batchQueryCandidateDeliveryStatus(
                Collections.singletonList(merged.getLong("id")), designer).get(merged.getLong("id")));

        assertEquals(2, StdRsmBusiAppHelper.queryAppFileByIds(Arrays.asList(engineerFile, recent.getLong("id"))).length);
        assertEquals("Engineer", StdRsmBusiAppHelper.queryAppFileById(engineerFile).getString("position.name"));
    }

    @Test
    void printLabelSendsTheStandardResumeVersionToAiLabelling() {
        // labels of a standard resume hang off its version, as do its experience rows
        long vid = main.getLong("sourcevid");
        save("tstpm_stdeduexp", "stdrsm", vid, "specialtyname", "Physics", "startdate", at(2008, 9, 1, 0, 0));
        save("tstpm_stdworkexp", "stdrsm", vid, "companyname", "Acme", "workresponsibility", "Build");
        // Keeping the count from before means only messages from these calls are checked.
        int before = MQFactory.get().getMessages("tsc.tspr.ailabel_queue").size();

        // Type 1 queues one message per call, so the two calls add two messages and type 2 adds
        // none.
        StdRsmBusiAppHelper.printLabel(vid, 1);
        StdRsmBusiAppHelper.printLabel(merged.getLong("sourcevid"), 1);
        // an unknown resume type sends nothing
        StdRsmBusiAppHelper.printLabel(vid, 2);

        List<MQFactory.Message> messages = MQFactory.get().getMessages("tsc.tspr.ailabel_queue");
        assertEquals(before + 2, messages.size());
        JSONObject body = JSON.parseObject(JSON.toJSONString(messages.get(before).getBody()));
        assertEquals(vid, body.getLongValue("tagobjid"));
        assertEquals(vid, body.getLongValue("version"));
        // The message names the version as both the object and the version, with object type 1030.
        assertEquals(1030L, body.getLongValue("tagobjtypeid"));
        JSONObject data = JSON.parseObject(body.getString("data"));
        JSONObject education = data.getJSONArray("educations").getJSONObject(0);
        assertEquals("Physics", education.getJSONArray("major_name").getString(0));
        // Education start dates are sent as year-month.
        assertEquals("2008-09", education.getString("start_date"));
        assertEquals("Acme", data.getJSONArray("employments").getJSONObject(0).getString("company_name"));
        // The expected raw text is Build between 。 separators, with the other parts empty.
        assertEquals("。Build。。", data.getString("raw_text"));
        assertEquals(merged.getLong("sourcevid"),
                JSON.parseObject(JSON.toJSONString(messages.get(before + 1).getBody())).getLongValue("tagobjid"));
    }
}
