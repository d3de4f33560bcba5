/*
 * Checks the messages AILabelMsgHelper.publishMsg puts on the AI label queue. Each message carries
 * the object id, a type id, and a JSON data string built from the resume and its education, work,
 * project, patent, language, award and skill rows, or from a standard resume version and its rows.
 * The tests read messages back through MQFactory, and last() takes the newest one. For an unknown
 * id or an unsupported type, the queue size stays the same.
 */
package kd.tsc.tstpm.business.domain.rsm.common.service;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.tsc.tstpm.StoreTestBase;

class AILabelMsgHelperTest extends StoreTestBase {

    private static final String QUEUE = "tsc.tspr.ailabel_queue";

    private static List<MQFactory.Message> messages() {
        return MQFactory.get().getMessages(QUEUE);
    }

    /**
     * Casts the newest message body to a map; this fails if the queue is empty.
     */
    private static Map<?, ?> last() {
        List<MQFactory.Message> messages = messages();
        return (Map<?, ?>) messages.get(messages.size() - 1).getBody();
    }

    @Test
    void aResumeIsSentWithItsRowsForLabelling() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        Object rsmId = rsm.getPkValue();
        // A province at level 1 and a city at level 2 under it; the resume stores the city id as
        // text, and the message joins the province and city names.
        DynamicObject province = save("bd_admindivision", "name", "Heilongjiang", "level", 1);
        DynamicObject city = save("bd_admindivision", "name", "Harbin", "level", 2, "parent", province.getPkValue());
        // A work start 30 months ago gives total_work_duration 2.5 (30 / 12) and a start_work_time
        // of that month in yyyy-MM form.
        update(rsm, "gender", "1", "age", 30, "natreg", save("bd_country", "name", "China").getPkValue(),
                "politicsstatus", save("hbss_politicsstatus", "name", "Masses").getPkValue(),
                "nativeplace", city.getString("id"), "partwt", monthsAgo(30), "selfevaluation", "Curious");
        save("tstpm_srrsmeduexp", "rsm", rsmId, "startdate", monthsAgo(100), "specialtyname", "Math",
                "education", save("hbss_diploma", "name", "Bachelor").getPkValue());
        save("tstpm_srrsmworkexp", "rsm", rsmId, "companyname", "New Co", "positionname", "Lead",
                "underlingnumber", 4, "workresponsibility", "Builds", "workachievement", "Shipped");
        save("tstpm_srrsmprjexp", "rsm", rsmId, "projectname", "Search", "projectresp", "Owns", "projectdesc", "Finds");
        save("tstpm_srrsmpatinv", "rsm", rsmId, "patentname", "Indexer");
        save("tstpm_srrsmlangabl", "rsm", rsmId, "languagename", save("tsrbd_language", "name", "English")
                .getPkValue(), "listandspkabl", save("tsrbd_langlevel", "name", "Fluent").getPkValue());
        save("tstpm_srrsmawrhon", "rsm", rsmId, "awardname", "Best Paper");
        save("tstpm_srrsmproskl", "rsm", rsmId, "skillname", "Java", "mastery",
                save("tsrbd_mastery", "name", "Expert").getPkValue());

        // Type 0 sends the resume itself, tagged with type id 1020.
        AILabelMsgHelper.publishMsg(rsm.getLong("id"), 0);
        Map<?, ?> body = last();
        assertEquals(rsmId, body.get("tagobjid"));
        assertEquals(1020L, body.get("tagobjtypeid"));
        JSONObject data = JSON.parseObject((String) body.get("data"));
        JSONObject basics = data.getJSONObject("basics");
        // The stored gender code "1" is sent as this text.
        assertEquals("女", basics.getString("gender"));
        assertEquals(30, basics.getIntValue("age"));
        assertEquals("China", basics.getString("nationality"));
        assertEquals("HeilongjiangHarbin", basics.getString("native_place"));
        assertEquals("Masses", basics.getString("political_status"));
        assertEquals(2.5F, basics.getFloatValue("total_work_duration"));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM").format(monthsAgo(30)), basics.getString("start_work_time"));
        JSONObject education = data.getJSONArray("educations").getJSONObject(0);
        assertEquals("Bachelor", education.getString("education"));
        assertEquals(Arrays.asList("Math"), education.getJSONArray("major_name").toJavaList(String.class));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM").format(monthsAgo(100)), education.getString("start_date"));
        assertEquals(4, data.getJSONArray("employments").getJSONObject(0).getIntValue("underling_number"));
        assertEquals("Search", data.getJSONArray("projects").getJSONObject(0).getString("project_name"));
        assertEquals("Indexer", data.getJSONObject("achievements").getJSONArray("patents").getString(0));
        JSONObject skills = data.getJSONObject("skills");
        assertEquals(2, skills.getJSONArray("languages").size());
        assertEquals("Fluent", skills.getJSONArray("languages").getJSONObject(0).getString("level"));
        assertEquals("Best Paper", skills.getJSONArray("certificates").getString(0));
        assertEquals("Expert", skills.getJSONArray("job_skills").getJSONObject(0).getString("skill_level"));
        // raw_text joins the self evaluation, work responsibility, work achievement, project
        // responsibility and project description, each followed by the same closing mark.
        assertEquals("Curious。Builds。Shipped。Owns。Finds。", data.getString("raw_text"));
    }

    @Test
    void aStandardResumeVersionIsSentWithTheEvent() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        // The standard resume's sourcevid is used as the id of the version to send.
        long version = stdRsm(rsm).getLong("sourcevid");
        save("tstpm_stdeduexp", "stdrsm", version, "specialtyname", "Math");
        // Type 1 sends a standard resume version, tagged with type id 1030 and carrying the given
        // version 55.
        AILabelMsgHelper.publishMsg(version, 55L, 1);
        Map<?, ?> body = last();
        assertEquals(version, body.get("tagobjid"));
        assertEquals(55L, body.get("version"));
        assertEquals(1030L, body.get("tagobjtypeid"));
        JSONObject data = JSON.parseObject((String) body.get("data"));
        assertEquals("Math", data.getJSONArray("educations").getJSONObject(0).getJSONArray("major_name").getString(0));
        // With no patent or award rows, the achievements key is left out and skills holds a single
        // entry.
        assertFalse(data.containsKey("achievements"));
        assertEquals(1, data.getJSONObject("skills").size());
    }

    @Test
    void aResumeWithoutSelfEvaluationIsSentButBadRequestsAreNot() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        // A null self evaluation still sends a message, and raw_text keeps only the closing mark.
        update(rsm, "selfevaluation", null);
        int before = messages().size();
        AILabelMsgHelper.publishMsg(rsm.getLong("id"), 0);
        assertEquals(before + 1, messages().size());
        assertEquals("。", JSON.parseObject((String) last().get("data")).getString("raw_text"));

        // An unknown resume id and type 2 in both overloads send nothing, so the count stays one
        // above its starting value.
        AILabelMsgHelper.publishMsg(404L, 0);
        AILabelMsgHelper.publishMsg(rsm.getLong("id"), 2);
        AILabelMsgHelper.publishMsg(rsm.getLong("id"), 7L, 2);
        assertEquals(before + 1, messages().size());
    }
}
