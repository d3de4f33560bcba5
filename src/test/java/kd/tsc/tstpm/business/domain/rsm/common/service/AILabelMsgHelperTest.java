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
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

class AILabelMsgHelperTest extends StoreTestBase {

    private static final String QUEUE = "tsc.tspr.ailabel_queue";

    private static List<MQFactory.Message> messages() {
        return MQFactory.get().getMessages(QUEUE);
    }

    private static Map<?, ?> last() {
        List<MQFactory.Message> messages = messages();
        return (Map<?, ?>) messages.get(messages.size() - 1).getBody();
    }

    @Test
    void aResumeIsSentWithItsRowsForLabelling() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        Object rsmId = rsm.getPkValue();
        DynamicObject province = stored("bd_admindivision", "name", "Heilongjiang", "level", 1);
        DynamicObject city = stored("bd_admindivision", "name", "Harbin", "level", 2, "parent", province.getPkValue());
        rsm.set("gender", "1");
        rsm.set("age", 30);
        rsm.set("natreg", stored("bd_country", "name", "China").getPkValue());
        rsm.set("politicsstatus", stored("hbss_politicsstatus", "name", "Masses").getPkValue());
        rsm.set("nativeplace", city.getString("id"));
        rsm.set("partwt", monthsAgo(30));
        rsm.set("selfevaluation", "Curious");
        new HRBaseServiceHelper("tstpm_srrsm").saveOne(rsm);
        stored("tstpm_srrsmeduexp", "rsm", rsmId, "startdate", monthsAgo(100), "specialtyname", "Math",
                "education", stored("hbss_diploma", "name", "Bachelor").getPkValue());
        stored("tstpm_srrsmworkexp", "rsm", rsmId, "companyname", "New Co", "positionname", "Lead",
                "underlingnumber", 4, "workresponsibility", "Builds", "workachievement", "Shipped");
        stored("tstpm_srrsmprjexp", "rsm", rsmId, "projectname", "Search", "projectresp", "Owns", "projectdesc", "Finds");
        stored("tstpm_srrsmpatinv", "rsm", rsmId, "patentname", "Indexer");
        stored("tstpm_srrsmlangabl", "rsm", rsmId, "languagename", stored("tsrbd_language", "name", "English")
                .getPkValue(), "listandspkabl", stored("tsrbd_langlevel", "name", "Fluent").getPkValue());
        stored("tstpm_srrsmawrhon", "rsm", rsmId, "awardname", "Best Paper");
        stored("tstpm_srrsmproskl", "rsm", rsmId, "skillname", "Java", "mastery",
                stored("tsrbd_mastery", "name", "Expert").getPkValue());

        AILabelMsgHelper.publishMsg(rsm.getLong("id"), 0);
        Map<?, ?> body = last();
        assertEquals(rsmId, body.get("tagobjid"));
        assertEquals(1020L, body.get("tagobjtypeid"));
        JSONObject data = JSON.parseObject((String) body.get("data"));
        JSONObject basics = data.getJSONObject("basics");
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
        assertEquals("Curious。Builds。Shipped。Owns。Finds。", data.getString("raw_text"));
    }

    @Test
    void aStandardResumeVersionIsSentWithTheEvent() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        long version = new HRBaseServiceHelper("tstpm_stdrsm").loadSingle(rsm.getLong("stdrsm")).getLong("sourcevid");
        stored("tstpm_stdeduexp", "stdrsm", version, "specialtyname", "Math");
        AILabelMsgHelper.publishMsg(version, 55L, 1);
        Map<?, ?> body = last();
        assertEquals(version, body.get("tagobjid"));
        assertEquals(55L, body.get("version"));
        assertEquals(1030L, body.get("tagobjtypeid"));
        JSONObject data = JSON.parseObject((String) body.get("data"));
        assertEquals("Math", data.getJSONArray("educations").getJSONObject(0).getJSONArray("major_name").getString(0));
        assertFalse(data.containsKey("achievements"));
        assertEquals(1, data.getJSONObject("skills").size());
    }

    @Test
    void aResumeWithoutSelfEvaluationIsSentButBadRequestsAreNot() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        rsm.set("selfevaluation", null);
        new HRBaseServiceHelper("tstpm_srrsm").saveOne(rsm);
        int before = messages().size();
        AILabelMsgHelper.publishMsg(rsm.getLong("id"), 0);
        assertEquals(before + 1, messages().size());
        assertEquals("。", JSON.parseObject((String) last().get("data")).getString("raw_text"));

        AILabelMsgHelper.publishMsg(404L, 0);
        AILabelMsgHelper.publishMsg(rsm.getLong("id"), 2);
        AILabelMsgHelper.publishMsg(rsm.getLong("id"), 7L, 2);
        assertEquals(before + 1, messages().size());
    }
}
