package kd.tsc.tstpm.business.domain.stdrsm.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.DataStore;
import kd.tsc.tstpm.StoreTestBase;

class StandardExperienceDataHelpersTest extends StoreTestBase {
    private long vid;
    private long otherVid;

    @BeforeEach
    void resumes() {
        vid = DetailTestData.stdRsm("Li Lei", "1").getLong("sourcevid");
        otherVid = DetailTestData.stdRsm("Han Meimei", "1").getLong("sourcevid");
    }

    @Test
    void educationAndWorkRowsAreReadByResumeAndUpdated() {
        long master = save("hbss_diploma", "name", "硕士").getLong("id");
        long highest = save("tstpm_stdeduexp", "stdrsm", vid, "education", master, "ishighestedu", true).getLong("id");
        save("tstpm_stdeduexp", "stdrsm", vid, "education", master);
        long noEducation = save("tstpm_stdeduexp", "stdrsm", vid, "othschname", "Night School").getLong("id");
        save("tstpm_stdeduexp", "stdrsm", otherVid, "education", master);

        assertEquals(highest, StandardEducationExpDataHelper.queryHighestEducationExp(vid).getLong("id"));
        assertNull(StandardEducationExpDataHelper.queryHighestEducationExp(otherVid));
        assertEquals(2, StandardEducationExpDataHelper.queryHaveEducaiton(vid).length);
        assertEquals(4, StandardEducationExpDataHelper.findStdEduExps(Arrays.asList(vid, otherVid)).length);
        DynamicObject edu = StandardEducationExpDataHelper.findStdEduExp(noEducation);
        edu.set("othschname", "Evening School");
        StandardEducationExpDataHelper.updateOne(edu);
        assertEquals("Evening School", StandardEducationExpDataHelper.loadSingleById(noEducation).getString("othschname"));
        assertTrue(StandardEducationExpDataHelper.isExists(noEducation));
        assertFalse(StandardEducationExpDataHelper.isExists(vid));

        long recent = save("tstpm_stdworkexp", "stdrsm", vid, "isrecwork", true, "positionname", "Lead").getLong("id");
        long older = save("tstpm_stdworkexp", "stdrsm", vid, "companyname", "Acme").getLong("id");
        save("tstpm_stdworkexp", "stdrsm", otherVid, "isrecwork", true);
        assertEquals("Lead", StandardWorkExpDataHelper.queryRecentWorkExp(vid).getString("positionname"));
        assertEquals(2, StandardWorkExpDataHelper.queryWorkExpByStdRsmId(vid).length);
        assertEquals(3, StandardWorkExpDataHelper.findStdWordExps(Arrays.asList(vid, otherVid)).length);
        DynamicObject work = StandardWorkExpDataHelper.findStdWorkExp(older);
        work.set("department", "R&D");
        StandardWorkExpDataHelper.updateOne(work);
        assertEquals("R&D", StandardWorkExpDataHelper.loadSingleById(older).getString("department"));
        assertTrue(StandardWorkExpDataHelper.isExists(recent));
        assertFalse(StandardWorkExpDataHelper.isExists(otherVid));
    }

    @Test
    void projectLanguageAndContactRowsAreReadAndUpdated() {
        long project = save("tstpm_stdprjexp", "stdrsm", vid, "projectname", "Apollo").getLong("id");
        save("tstpm_stdprjexp", "stdrsm", otherVid, "projectname", "Gemini");
        DynamicObject language = save("tstpm_stdlangabl", "stdrsm", vid, "othlanguagetype", "Esperanto");
        DynamicObject contact = save("tstpm_stdrelationwork", "stdrsm", vid, "fullname", "Wang Wu");

        assertEquals(1, StandardProjectExpDataHelper.findStdPrjExps(Collections.singletonList(vid)).length);
        assertEquals("Apollo", StandardProjectExpDataHelper.findStdPrjExp(project).getString("projectname"));
        assertNull(StandardProjectExpDataHelper.findStdPrjExp(language.getLong("id")));
        DynamicObject languageRow = StandardLangAblDataHelper.findStdEduExp(language.getLong("id"));
        languageRow.set("langcertscore", new BigDecimal("7.5"));
        StandardLangAblDataHelper.updateOne(languageRow);
        assertEquals("7.5", DataStore.get().load("tstpm_stdlangabl", language.getPkValue()).getBigDecimal("langcertscore").toPlainString());
        DynamicObject contactRow = StandardRelationWorkDataHelper.findStdRelationWork(contact.getLong("id"));
        contactRow.set("phone", "13900000000");
        StandardRelationWorkDataHelper.updateOne(contactRow);
        assertEquals("13900000000", DataStore.get().load("tstpm_stdrelationwork", contact.getPkValue()).getString("phone"));
    }
}
