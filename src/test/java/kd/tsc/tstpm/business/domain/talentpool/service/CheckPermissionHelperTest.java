/*
 * Checks the permission helper that decides which candidates, pools and pages the user may act on.
 * Setup adds a branch org and a colleague, an open pool in the user's org, a closed pool and three
 * private pools in the branch (the user's own, the colleague's, and one the colleague shares with
 * the user), one candidate reserved in each and one unclassified. It then grants two rights at the
 * user's org. Results are checked as permitted ids, prompt texts and flags.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.candidate;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.pool;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.presetPools;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.share;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolMessageEntity;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolPermEntity;

/**
 * The user may use the pools of org 2001, the private pools he made and the pools shared with him; the
 * pools of the branch org (another user's private pool among them) are closed to him.
 */
class CheckPermissionHelperTest extends StoreTestBase {
    /**
     * Permission item ids as used by the helper; the tests only grant and pass them on.
     */
    private static final String VIEW = "47150e89000000ac";
    private static final String SAVE_TALENT = "1Y+/5TTR4HPX1";

    /**
     * One instance from getInstance is used by all tests; state comes only from the store that
     * setup fills.
     */
    private final CheckPermissionHelper helper = CheckPermissionHelper.getInstance();
    private long open;
    private long closed;
    private long own;
    private long shared;
    private long othersPrivate;
    private long inOpen;
    private long inClosed;
    private long inOwn;
    private long inShared;
    private long inOthersPrivate;
    private long unclassified;

    @BeforeEach
    void pools() {
        presetPools();
        long branch = save("bos_org", "name", "Branch", "number", "BR").getLong("id");
        // The colleague's fixed id 1002 is used below as creator of the private pools that are not
        // the user's.
        save("bos_user", "id", 1002L, "name", "Colleague", "number", "U1002", "mainorg", branch);
        open = pool(0L, "P_O", "Open", 1020L, ORG_ID, "A").getLong("id");
        closed = pool(0L, "P_C", "Closed", 1020L, branch, "A").getLong("id");
        own = privatePool("Mine", branch, USER_ID);
        othersPrivate = privatePool("Theirs", branch, 1002L);
        // Created by the colleague, then shared with the user, so only the share can open it to
        // him.
        shared = privatePool("Shared", branch, 1002L);
        share(shared, USER_ID);
        inOpen = reserved("Li Lei", open);
        inClosed = reserved("Han Mei", closed);
        inOwn = reserved("Lucy", own);
        inShared = reserved("Lily", shared);
        inOthersPrivate = reserved("Jim", othersPrivate);
        unclassified = candidate("Wang Wu");
        TalentListFunService.saveCandidate2UnClassFy(Collections.singletonList(unclassified));
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_stdrsm", VIEW);
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_stdrsm", SAVE_TALENT);
    }

    private static long privatePool(String name, long org, long creator) {
        // Private pools use a different pool type and kind than the open ones. The creator is
        // written after the pool is made, so ownership is decided by this field.
        return update(pool(0L, "P_" + name, name, 1030L, org, "B"), "creator", creator).getLong("id");
    }

    private static long reserved(String name, long poolId) {
        long id = candidate(name);
        TalentListFunService.saveOneReserveRecord(id, poolId);
        return id;
    }

    /**
     * One display row per id, with the candidate's id, full name and number, as checkPermission
     * expects; the candidate is loaded twice for each id.
     */
    private static List<TalentPoolMessageEntity> messages(Long... ids) {
        List<TalentPoolMessageEntity> messages = new ArrayList<>();
        for (Long id : ids) {
            TalentPoolMessageEntity message = new TalentPoolMessageEntity();
            message.setCommonId(id);
            message.setCommonName(load(id).getString("fullname"));
            message.setCommonNumber(load(id).getString("number"));
            messages.add(message);
        }
        return messages;
    }

    private TalentPoolFallMessage saveTalent(Long... ids) {
        // The operation's display name here reappears in the expected prompts, while "savetalent"
        // is the key the check uses.
        return helper.checkPermission(Arrays.asList(ids), "储备到人才库", "savetalent", messages(ids), "tstpm_stdrsm");
    }

    @Test
    void theButtonIsAllowedForCandidatesInPoolsTheUserMayUse() {
        // The three candidates sit in the open, closed and shared pools. Han Mei, in the closed
        // pool, is refused, so the flag is false and only the other two ids remain. The title
        // counts 3 requests, 2 with rights and 1 without, and the details list her as name(number)
        // under each of the two missing rights.
        TalentPoolFallMessage some = saveTalent(inOpen, inClosed, inShared);
        assertFalse(some.isFlag());
        assertEquals(Arrays.asList(inOpen, inShared), some.getCandidateIds());
        assertEquals("共3位候选人发起储备到人才库的申请，2位有操作权限，1位无操作权限，是否继续执行有权限数据的操作？", some.getTitleMsg());
        assertEquals("无操作权限详情：\n您没有\"查看候选人\"权限的名单：\nHan Mei(NO-Han Mei)"
            + "\n您没有\"储备到人才库\"权限的名单：\nHan Mei(NO-Han Mei)", some.getErrorMsgTotal());

        // All four are usable, including the unclassified candidate, so the flag is true.
        assertTrue(saveTalent(inOpen, inOwn, inShared, unclassified).isFlag());
        // With nobody permitted, the title names both rights instead of giving counts.
        assertEquals("您没有\"查看候选人\"和\"储备到人才库\"的权限。", saveTalent(inOthersPrivate).getTitleMsg());

        // Data status "3" makes the check answer with the data-changed tip instead of a permission
        // result.
        update(load(inOpen), "datastatus", "3");
        assertEquals(TSCBaseKDString.dataChangedTip(), saveTalent(inOpen).getTitleMsg());
    }

    @Test
    void candidatesOfAppFilesAreCheckedOnTheirStandardResumes() {
        // Application files that point at standard resumes. The check is made on those resumes,
        // but the prompt shows the file's own number.
        long appFile = save("tspr_appfile", "stdrsm", inOpen, "name", "Li Lei", "number", "AF1").getLong("id");
        long closedFile = save("tspr_appfile", "stdrsm", inClosed, "name", "Han Mei", "number", "AF2").getLong("id");
        TalentPoolFallMessage message = JSON.parseObject(helper.getCandidateIdsFromAppFile(
            Arrays.asList(appFile, closedFile), "savetalent", "tssrm_appfile_viewc"), TalentPoolFallMessage.class);
        assertEquals(Collections.singletonList(inOpen), message.getCandidateIds());
        // The refused file is reported with its name and the file number AF2.
        assertTrue(message.getErrorMsgTotal().endsWith("Han Mei(AF2)"));
        // A resume row for the unallocated page, pointing at the candidate in the user's own pool,
        // passes.
        long resume = save("tstpm_srrsm", "stdrsm", inOwn, "fullname", "Lucy", "number", "R1").getLong("id");
        assertTrue(JSON.parseObject(helper.getCandidateIdsFromAppFile(Collections.singletonList(resume), "savetalent",
            "tstpm_rsm_unallocated"), TalentPoolFallMessage.class).isFlag());
        // For these page and operation pairs the helper returns null instead of JSON.
        assertNull(helper.getCandidateIdsFromAppFile(Collections.singletonList(resume), "removetalent",
            "tstpm_rsm_unallocated"));
        assertNull(helper.getCandidateIdsFromAppFile(Collections.singletonList(appFile), "savetalent", "tspr_appfile"));
    }

    @Test
    void rightsOnCandidatesPoolsAndPages() {
        List<Long> all = Arrays.asList(inOpen, inClosed, inOwn, inShared, inOthersPrivate, unclassified);
        // Save rights follow the org grant for the open pool, plus the user's own, the shared and
        // the unclassified pools; the closed pool and the colleague's private pool drop out.
        assertEquals(Arrays.asList(inOpen, inOwn, inShared, unclassified),
            helper.getCurTalentAuth("savetalent", all, "tstpm_stdrsm"));
        // No org grants "remove" here: own, shared and preset pools remain.
        assertEquals(Arrays.asList(inOwn, inShared, unclassified),
            helper.getCurTalentAuth("removetalent", all, "tstpm_stdrsm"));
        // Sorted because only the set of visible candidates is checked, not its order.
        List<Long> visible = helper.getCurTalentAuthStdInfo();
        Collections.sort(visible);
        assertEquals(Arrays.asList(inOpen, inOwn, inShared, unclassified), visible);
        assertTrue(helper.isCurTalentAuth(inShared));
        assertFalse(helper.isCurTalentAuth(inClosed));

        // Both lists are mutable copies. A single candidate in the closed pool makes the whole
        // list fail.
        assertTrue(helper.checkSpecialPermission(new ArrayList<>(Arrays.asList(inOpen, inShared)), SAVE_TALENT));
        assertFalse(helper.checkSpecialPermission(new ArrayList<>(Arrays.asList(inOpen, inClosed)), SAVE_TALENT));

        // With no argument the check passes. An item that was never granted fails.
        assertTrue(helper.checkTstpmPermission());
        assertFalse(helper.checkTstpmPermission("2/57Q834RUB41"));
        // The blacklist right is separate from the candidate right: it fails until VIEW is granted
        // on the blacklist entity itself.
        assertFalse(helper.checkBlackListPermission(VIEW));
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_blacklist", VIEW);
        assertTrue(helper.checkBlackListPermission(VIEW));
        assertFalse(helper.checkDelBlackPermission(all));

        // The same check on pool ids: the shared pool passes and the closed one fails.
        assertTrue(helper.hasOperateAuth(shared, VIEW));
        assertFalse(helper.hasOperateAuth(closed, VIEW));
        // Permitted ids keep their input order: open and 1010 pass, closed fails, so the flag is
        // false.
        TalentPoolPermEntity perm = helper.hasOperateAuthForList(new ArrayList<>(Arrays.asList(open, closed, 1010L)), VIEW);
        assertEquals(Arrays.asList(open, 1010L), perm.getIdsWithPerm());
        assertEquals(Collections.singletonList(closed), perm.getIdsWithoutPerm());
        assertFalse(perm.isFlag());
    }
}
