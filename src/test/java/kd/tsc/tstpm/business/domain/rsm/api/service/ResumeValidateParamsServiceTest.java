/*
 * Tests ResumeValidateParamsService.validateParams on lists of resume maps. Soft faults are joined
 * into the returned string, which is empty when there are none. Length, number, date-format and
 * reference faults throw typed exceptions instead. Reference checks look up the saved country,
 * diploma, college and language ids.
 */
package kd.tsc.tstpm.business.domain.rsm.api.service;

import static kd.tsc.tstpm.business.domain.rsm.api.service.ResumeServiceTest.row;
import static kd.tsc.tstpm.business.domain.rsm.api.service.ResumeServiceTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.rsm.api.exception.InvalException;
import kd.tsc.tstpm.business.domain.rsm.api.exception.NotFoundException;
import kd.tsc.tstpm.business.domain.rsm.api.exception.OverLimitException;

class ResumeValidateParamsServiceTest extends StoreTestBase {

    private static String validate(List<Map<String, Object>> resumes) {
        return new ResumeValidateParamsService().validateParams(resumes);
    }

    @Test
    void aSoundSubmissionPassesAndSoftFaultsComeBackAsMessages() {
        // Each id referenced by the sound submission must exist as a stored row, or validation
        // would throw NotFoundException.
        save("bd_country", "id", 86L);
        save("hbss_diploma", "id", 10L);
        save("hbss_college", "id", 7L);
        // Both resumes pass; the second carries only a name and a country, so missing fields are
        // not faults.
        assertEquals("", validate(rows(
            row("fullname", "李雷", "natreg", 86L, "birthday", "1990-05-01 00:00:00", "exptmonsal", "20000",
                "edu", rows(row("education", 10L, "schoolname", 7L, "ishighestedu", true,
                    "startdate", "2008-09-01 00:00:00", "endingdate", "2012-06-30 00:00:00"))),
            row("fullname", "Han Meimei", "natreg", 86L))));

        // The returned text joins two faults, each ending in "；": two rows flagged as highest
        // education, and a work row whose start date is later than its end date.
        assertEquals("最高学历不能有多个开始时间在结束时间之前；", validate(rows(row("fullname", "Li Lei",
            "edu", rows(row("ishighestedu", true), row("ishighestedu", true)),
            "work", rows(row("startdate", "2020-01-01 00:00:00", "endingdate", "2015-07-01 00:00:00"))))));
    }

    @Test
    void hardFaultsThrow() {
        // a Chinese character counts twice: 51 of them pass 100
        assertThrows(OverLimitException.class, () -> validate(rows(row("fullname", new String(new char[51]).replace('\0', '李')))));
        // Nested rows are checked too: 101 ASCII letters in a work row's company name exceed a
        // limit of 100.
        assertThrows(OverLimitException.class, () -> validate(rows(row("work", rows(row("companyname", new String(new char[101]).replace('\0', 'a')))))));
        // The expected salary must read as a number, so "20k" is rejected.
        assertThrows(InvalException.class, () -> validate(rows(row("exptmonsal", "20k"))));
        // Dates must include the time part, so a date-only birthday is rejected.
        assertThrows(InvalException.class, () -> validate(rows(row("birthday", "1990-05-01"))));
        assertThrows(InvalException.class, () -> validate(rows(row("edu", rows(row("startdate", "2008/09/01", "endingdate", "2012/06/30"))))));

        save("bd_country", "id", 86L);
        NotFoundException unknownCountry = assertThrows(NotFoundException.class,
            () -> validate(rows(row("natreg", 86L), row("natreg", 99L))));
        assertEquals("国籍/地区[99]", unknownCountry.getMessage());
        NotFoundException unknownLanguage = assertThrows(NotFoundException.class,
            () -> validate(rows(row("lang", rows(row("languagename", 5L))))));
        assertEquals("语种[5]", unknownLanguage.getMessage());
    }
}
