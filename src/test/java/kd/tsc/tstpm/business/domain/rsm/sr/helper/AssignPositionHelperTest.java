/*
 * Tests the helper that assigns unallocated resumes to positions. The first test mails in two
 * resumes and reads their position and city hints with getPositionNameAndAddress and
 * assignPosition. It derives a rule with getRsmAssignRule, saves it and assigns one resume, then
 * mails a third resume that the saved rule sends to the Java position. The other tests check how
 * the rule's mode and keyword come from the hints, that a rule for an unknown position is not
 * saved, and that the assign right is checked through the permission service.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.helper;

import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.awaitAfterTransWork;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.load;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.mail;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.position;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsrbs.business.domain.rsm.entity.MailRsmAnalysis;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.rsm.sr.entity.PositionAndAddressDto;
import kd.tsc.tstpm.business.domain.rsm.sr.entity.RsmAssignRuleDto;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmApiService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport;
import kd.tsc.tstpm.business.domain.rsm.unallocate.UnAllocateRsmHelper;

class AssignPositionHelperTest extends StoreTestBase {

    /**
     * Each test starts from the store prepared by SaveJobSupport, with the test user as super user
     * so that permission checks pass until a test clears them.
     */
    @BeforeEach
    void setUpData() {
        SaveJobSupport.setUp();
        PermissionServiceHelper.setSuperUser(USER_ID);
    }

    @Test
    void anUnallocatedResumeIsAssignedAndItsRuleCatchesTheNextMail() {
        DynamicObject java = position("Java");
        // Only xian carries a position and a city besides its JSON, so it alone yields a rule;
        // both mailed resumes count as unallocated.
        MailRsmAnalysis xian = mail("{\"fullname\":\"Han Mei\",\"phone\":\"13900000002\"}", "Java", "Xi'an", null);
        MailRsmAnalysis plain = mail("{\"fullname\":\"Lin Tao\",\"phone\":\"13700000003\"}", null, null, null);
        RsmApiService.getInstance().mailAddRsm(Arrays.asList(xian, plain));
        awaitAfterTransWork();
        long xianRsm = xian.getRmsIdList().get(0);
        long plainRsm = plain.getRmsIdList().get(0);
        assertEquals(2, UnAllocateRsmHelper.getUnAllocatedRsmNum());

        AssignPositionHelper helper = AssignPositionHelper.getInstance();
        // Ids are passed with plain first, and the dtos come back in that order rather than in
        // insert order.
        DynamicObject[] rows = helper.getPositionNameAndAddress(Arrays.asList(plainRsm, xianRsm));
        List<PositionAndAddressDto> dtos = helper.assignPosition(rows);
        assertEquals(plainRsm, dtos.get(0).getRsmID().longValue(), "rows come in the order asked for");
        assertEquals(xianRsm, dtos.get(1).getRsmID().longValue());
        assertEquals(load("tstpm_srrsm", xianRsm).getString("number"), dtos.get(1).getRsmNumber());
        RsmAssignRuleDto rule = helper.getRsmAssignRule(dtos);
        // Mode 1 with a keyword of position and city joined by the 、 separator, the same as the
        // first case of the next test.
        assertEquals("1", rule.getDistributedMode());
        assertEquals("Java、Xi'an", rule.getKeyword());

        rule.setPositionId(java.getLong("id"));
        // The rule is saved with the Java position set, and appFileJudgmentRepetition then assigns
        // xian's resume to Java, giving one successful result.
        BizResult<?> saved = helper.insertRsmAssignRule(rule);
        List<SaveCandidateResult> results = helper.appFileJudgmentRepetition(xianRsm, java.getLong("id"));
        awaitAfterTransWork();

        assertTrue(saved.isSuccess());
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        DynamicObject assigned = load("tstpm_srrsm", xianRsm);
        assertEquals(java.getLong("id"), load("tspr_appfile", assigned.getLong("appfile_id")).getLong("position_id"));
        // Once assigned, the resume's app file is for Java, its delivery has assignstatus 1, and
        // the unallocated count drops from 2 to 1.
        assertEquals("1", load("tstpm_srrdelivery", assigned.getLong("delivery_id")).getString("assignstatus"));
        assertEquals(1, UnAllocateRsmHelper.getUnAllocatedRsmNum());

        // A new mail with the same position and city hints lands on Java with no manual step,
        // through the rule saved above.
        MailRsmAnalysis next = mail("{\"fullname\":\"Zhou Yu\",\"phone\":\"13500000005\"}", "Java", "Xi'an", null);
        RsmApiService.getInstance().mailAddRsm(Collections.singletonList(next));
        awaitAfterTransWork();
        long nextAppFile = load("tstpm_srrsm", next.getRmsIdList().get(0)).getLong("appfile_id");
        assertEquals(java.getLong("id"), load("tspr_appfile", nextAppFile).getLong("position_id"), "the saved rule assigns it");
    }

    /**
     * Worked cases: title Java and Xi'an give mode 1 "Java、Xi'an"; title Java alone wins over
     * attachment Go in the same dto, giving mode 1 "Java"; with no title position, attachment Go
     * gives mode 2 with or without its city; the two-dto list gives mode 2 "Go、Wuhan"; cities
     * without any position give no rule at all.
     */
    @Test
    void theRuleTakesPositionAndCityFirstThenTheMailTitle() {
        AssignPositionHelper helper = AssignPositionHelper.getInstance();
        assertRule(helper.getRsmAssignRule(Arrays.asList(dto("Java", "Xi'an", "Go", "Wuhan"))), "1", "Java、Xi'an");
        assertRule(helper.getRsmAssignRule(Arrays.asList(dto("Java", null, null, null), dto(null, null, "Go", "Wuhan"))),
                "2", "Go、Wuhan");
        assertRule(helper.getRsmAssignRule(Arrays.asList(dto("Java", null, "Go", null))), "1", "Java");
        assertRule(helper.getRsmAssignRule(Arrays.asList(dto(null, "Xi'an", "Go", null))), "2", "Go");
        assertNull(helper.getRsmAssignRule(Arrays.asList(dto(null, "Xi'an", null, "Wuhan"))));
    }

    @Test
    void aRuleNeedsAnExistingPositionAndAssigningNeedsTheRight() {
        // Clearing permissions first leaves the test user without the super-user status set in
        // setup.
        PermissionServiceHelper.clear();
        RsmAssignRuleDto rule = new RsmAssignRuleDto();
        rule.setDistributedMode("1");
        rule.setKeyword("Java");
        rule.setPositionId(42L);

        // Id 42 names no saved position, so the insert fails and no tspr_posrsmrule row is
        // written.
        assertFalse(AssignPositionHelper.getInstance().insertRsmAssignRule(rule).isSuccess());
        assertEquals(0, query("tspr_posrsmrule", new QFilter[0]).length);
        assertFalse(AssignPositionHelper.checkPermission("tstpm", "tstpm_rsm_unallocated", AssignPositionHelper.ASSIGN_POSITION));
        // Granting the assign right on the unallocated-resume form for the user and org turns
        // checkPermission to true.
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_rsm_unallocated", AssignPositionHelper.ASSIGN_POSITION);
        assertTrue(AssignPositionHelper.checkPermission("tstpm", "tstpm_rsm_unallocated", AssignPositionHelper.ASSIGN_POSITION));
    }

    /**
     * Builds a dto holding only the four position and city hints that the rule cases vary.
     */
    private static PositionAndAddressDto dto(String titlePosition, String titleCity, String attachPosition, String attachCity) {
        PositionAndAddressDto dto = new PositionAndAddressDto();
        dto.setTitlePosition(titlePosition);
        dto.setTitleCity(titleCity);
        dto.setAttachPosition(attachPosition);
        dto.setAttachCity(attachCity);
        return dto;
    }

    private static void assertRule(RsmAssignRuleDto rule, String mode, String keyword) {
        assertEquals(mode, rule.getDistributedMode());
        assertEquals(keyword, rule.getKeyword());
    }
}
