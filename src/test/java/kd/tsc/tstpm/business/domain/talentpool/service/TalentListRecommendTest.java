/*
 * Checks that TalentListFunService.saveAppFile recommends each candidate to each position once.
 * Each pair gets one application file and one copied resume. A later call fails only the pairs
 * that already hold an application file. The two candidates first get resumes through resumes
 * handled for a starting position, and are then recommended to two more positions. Each copied
 * resume keeps the candidate's education row and delivery channel. awaitAfterTransWork follows
 * every write, so work queued after the transaction has run before the store is queried.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.awaitAfterTransWork;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.load;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.position;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.query;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.resumeBo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolFallMessage;

class TalentListRecommendTest extends StoreTestBase {

    @BeforeEach
    void setUpData() {
        SaveJobSupport.setUp();
    }

    @Test
    void candidatesAreRecommendedToEachPositionOnce() {
        DynamicObject first = position("First");
        AppResumeBo mailed = resumeBo("Li Lei", "13800000001", "1");
        // The mailed resume sets channel 1020 on its delivery. The referee resume sets none, and
        // its recommendations are expected below to carry 1200.
        mailed.getDelivery().set("recruchnlnm", 1020L);
        long liLei = new AddResumeHandleService().handle(mailed, first, Boolean.FALSE, ResumeTypeEnum.EMAIL).getStdRsmId();
        long hanMei = new AddResumeHandleService().handle(resumeBo("Han Mei", "13900000002", "4"), first, Boolean.FALSE,
                ResumeTypeEnum.REFEREE).getStdRsmId();
        awaitAfterTransWork();
        DynamicObject java = position("Java");
        DynamicObject go = position("Go");

        TalentPoolFallMessage message = TalentListFunService.saveAppFile(Arrays.asList(liLei, hanMei),
                Arrays.asList(java.getLong("id"), go.getLong("id")));
        awaitAfterTransWork();

        assertTrue(message.isFlag());
        assertEquals("候选人推荐成功。", message.getTitleMsg());
        for (DynamicObject position : new DynamicObject[]{java, go}) {
            for (long candidate : new long[]{liLei, hanMei}) {
                DynamicObject[] appFiles = query("tspr_appfile", new QFilter("position", "=", position.getLong("id")),
                        new QFilter("stdrsm", "=", candidate));
                assertEquals(1, appFiles.length);
                // appres_id leads from the application file to the resume made for that position,
                // and that resume points back to the candidate's standard resume.
                DynamicObject rsm = load("tstpm_srrsm", appFiles[0].getLong("appres_id"));
                assertEquals(candidate, rsm.getLong("stdrsm"));
                assertEquals("3", rsm.getString("rsmsource"));
                DynamicObject[] eduRows = query("tstpm_srrsmeduexp", new QFilter("rsm", "=", rsm.getLong("id")));
                assertEquals(1, eduRows.length, "the candidate's rows are copied to the resume");
                long channel = load("tstpm_srrdelivery", rsm.getLong("delivery_id")).getLong("recruchnlnm_id");
                assertEquals(candidate == liLei ? 1020L : 1200L, channel, "the channel of the candidate's resume");
            }
        }
        // 6 = the 2 resumes handled for the starting position plus 2 candidates × 2 positions.
        assertEquals(6, query("tstpm_srrsm").length);

        DynamicObject cook = position("Cook");
        TalentPoolFallMessage partly = TalentListFunService.saveAppFile(Arrays.asList(liLei, hanMei),
                Arrays.asList(java.getLong("id"), cook.getLong("id")));
        awaitAfterTransWork();

        assertFalse(partly.isFlag());
        // Both candidates to Java and Cook make 2 × 2 = 4 pairs. The 2 Java pairs already hold an
        // application file, so they fail, the 2 Cook pairs succeed, and the flag is false.
        assertEquals("共生成4条推荐申请，2条推荐成功，2条推荐失败。\n", partly.getTitleMsg());
        assertTrue(partly.getErrorMsgTotal().contains("Li Lei") && partly.getErrorMsgTotal().contains("Han Mei")
                && partly.getErrorMsgTotal().contains("P-Java"));
        assertEquals(2, query("tspr_appfile", new QFilter("position", "=", java.getLong("id"))).length);
        assertEquals(2, query("tspr_appfile", new QFilter("position", "=", cook.getLong("id"))).length);
        // 8 = the 6 counted above plus the 2 Cook resumes.
        assertEquals(8, query("tstpm_srrsm").length, "a refused recommendation saves no resume");
    }
}
