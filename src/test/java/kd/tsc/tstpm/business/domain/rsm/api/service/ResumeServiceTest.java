/*
 * Tests ResumeService's batch entry point, modifyResume, which takes a list of resume maps that
 * each carry nested lists of education, work, project and language rows, and returns the new
 * resume ids in its response data. The tests load those ids back through HRBaseServiceHelper on
 * the resume and row entities. They also show that one unreadable date fails the whole batch with
 * nothing stored, and read one resume back through queryResumeDetail. Before each test, baseData
 * stores a country and two diplomas that the submitted rows refer to. The row and rows builders
 * are imported by the sibling tests too.
 */
package kd.tsc.tstpm.business.domain.rsm.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.dto.TSCBaseResponseDTO;
import kd.tsc.tstpm.StoreTestBase;

class ResumeServiceTest extends StoreTestBase {

    /**
     * Pairs the arguments in order, so row("a", 1, "b", 2) gives {a=1, b=2}. Each even position
     * must hold a String, or the cast throws. An odd count throws ArrayIndexOutOfBoundsException
     * when it reads the missing last value.
     */
    static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    @SafeVarargs
    static List<Map<String, Object>> rows(Map<String, Object>... rows) {
        // Copied into an ArrayList, so unlike the fixed-size view from Arrays.asList the result
        // can grow or shrink.
        return new ArrayList<>(Arrays.asList(rows));
    }

    @BeforeEach
    void baseData() {
        // The submissions use id 86 as natreg and ids 10 and 20 as education, so these rows must
        // exist before each test.
        save("bd_country", "id", 86L, "name", "China");
        save("hbss_diploma", "id", 10L, "name", "Bachelor");
        save("hbss_diploma", "id", 20L, "name", "Master");
    }

    /** Two resumes as another system sends them: the first with every kind of row, its highest education flagged. */
    private static List<Map<String, Object>> submission(String lastWorkEnd) {
        // Only the second resume's last work end date varies: "2020-01-01 00:00:00" is stored,
        // while "2020/01/01" makes the batch fail. The second resume has no natreg and no row
        // flagged as highest education.
        return rows(
            row("fullname", "Li Lei", "birthday", "1990-05-01 00:00:00", "phone", "13800000000", "natreg", 86L,
                "edu", rows(row("education", 10L, "startdate", "2008-09-01 00:00:00", "endingdate", "2012-06-30 00:00:00"),
                    row("education", 20L, "startdate", "2012-09-01 00:00:00", "endingdate", "2015-06-30 00:00:00",
                        "ishighestedu", true)),
                "work", rows(row("companyname", "ACME", "startdate", "2015-07-01 00:00:00", "endingdate", "2020-01-01 00:00:00")),
                "prj", rows(row("projectname", "Search", "startdate", "2016-01-01 00:00:00", "endingdate", "2017-01-01 00:00:00")),
                "lang", rows(row("certificatetitle", "CET-6", "langcertscore", 550))),
            row("fullname", "Han Meimei",
                "edu", rows(row("education", 10L, "startdate", "2009-09-01 00:00:00", "endingdate", "2013-06-30 00:00:00")),
                "work", rows(row("companyname", "Initech", "startdate", "2013-07-01 00:00:00", "endingdate", lastWorkEnd))));
    }

    private static DynamicObject[] rowsOf(String entity, Object rsmId) {
        // Row entities point at their resume through the "rsm" field, so this returns every row of
        // one entity for one resume.
        return new HRBaseServiceHelper(entity).query(new QFilter("rsm", "=", rsmId).toArray());
    }

    @Test
    void submittedResumesAreStoredWithTheirRowsAndTheirIdsComeBack() {
        TSCBaseResponseDTO response = ResumeService.modifyResume(submission("2020-01-01 00:00:00"));

        assertTrue(response.isSuccess());
        List<?> ids = (List<?>) response.getData();
        // Two maps were sent, so two ids come back. ids.get(0) is expected to be the first resume
        // sent.
        assertEquals(2, ids.size());
        HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tstpm_rsm");
        DynamicObject liLei = rsmHelper.loadSingle(ids.get(0));
        DynamicObject hanMeimei = rsmHelper.loadSingle(ids.get(1));
        assertEquals("Li Lei", liLei.getString("fullname"));
        assertEquals(86L, liLei.getLong("natreg_id"));
        // The submission carries no user, so the creator and modifier are filled in by the save
        // itself.
        assertEquals(USER_ID, liLei.getLong("creator_id"));
        assertEquals(USER_ID, hanMeimei.getLong("modifier_id"));
        // Each stored resume gets its own non-empty number even though none was sent.
        assertFalse(liLei.getString("number").isEmpty());
        assertNotEquals(liLei.getString("number"), hanMeimei.getString("number"));
        // the flagged row is the first resume's highest education; the second's is worked out from its rows
        assertEquals(20L, liLei.getLong("highesteducation_id"));
        // Han Meimei's only education row has diploma 10, so that diploma becomes her highest
        // education.
        assertEquals(10L, hanMeimei.getLong("highesteducation_id"));

        DynamicObject[] edu = rowsOf("tstpm_rsmeduexp", ids.get(0));
        assertEquals(2, edu.length);
        // edu[0] is expected to be the first row sent: from 2008-09 to 2012-06 is 3 years and 9
        // months, which is 45 months.
        assertEquals(45, edu[0].getInt("lengthofstudy"));
        assertEquals(1, rowsOf("tstpm_rsmworkexp", ids.get(0)).length);
        assertEquals(1, rowsOf("tstpm_rsmprjexp", ids.get(0)).length);
        assertEquals("CET-6", rowsOf("tstpm_rsmlangabl", ids.get(0))[0].getString("certificatetitle"));
        assertEquals("Initech", rowsOf("tstpm_rsmworkexp", ids.get(1))[0].getString("companyname"));
        // a resume without rows goes through too (the education save answers "nothing to save")
        assertTrue(ResumeService.modifyResume(rows(row("fullname", "Lin Tao"))).isSuccess());
    }

    @Test
    void aRowThatCannotBeReadFailsTheWholeBatchAndLeavesNothing() {
        TSCBaseResponseDTO response = ResumeService.modifyResume(submission("2020/01/01"));

        assertFalse(response.isSuccess());
        // The failure comes back as code "500" in the response, not as an exception. The zero
        // counts below show that Li Lei's rows, although valid, were not kept either.
        assertEquals("500", response.getCode());
        for (String entity : new String[] {"tstpm_rsm", "tstpm_rsmeduexp", "tstpm_rsmworkexp", "tstpm_rsmprjexp", "tstpm_rsmlangabl"}) {
            assertEquals(0, new HRBaseServiceHelper(entity).count(new QFilter[0]), entity);
        }
    }

    @Test
    void aSubmittedResumeIsReadBackByItsId() {
        List<?> ids = (List<?>) ResumeService.modifyResume(submission("2020-01-01 00:00:00")).getData();

        DynamicObject detail = ResumeService.queryResumeDetail((Long) ids.get(0));

        assertEquals("Li Lei", detail.getString("fullname"));
        assertEquals("13800000000", detail.getString("phone"));
        // The birthday text "1990-05-01 00:00:00" is stored as a Date, so only its day part is
        // compared here.
        assertEquals("1990-05-01", new SimpleDateFormat("yyyy-MM-dd").format(detail.getDate("birthday")));
        assertEquals(20L, detail.getLong("highesteducation_id"));
        // Id 1 belongs to no stored resume, so the lookup answers null rather than throwing.
        assertNull(ResumeService.queryResumeDetail(1L));
    }
}
