/*
 * Tests TalentListServiceHelper's pool tree, reserve tab, candidate form opening and per-candidate
 * counters, plus some TalentListFunService queries. The store puts the user's security level
 * between two pools. setUp makes levels with index 1, 2 and 3 and gives the user index 2 on page
 * 1020. It places Plain (index 3) under Secret (index 1). It reserves Li Lei in the unclassified
 * pool and in Secret, and the resume merged into Li Lei in Plain. A pool above the user's level
 * shows ****** in place of its name unless the user is a super user.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.candidate;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.pool;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.presetPools;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.share;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

/** The user's level is 2; pool Secret is at level 1 (higher), pool Plain at level 3. */
class TalentListServiceHelperTest extends StoreTestBase {
    private final TalentListServiceHelper helper = TalentListServiceHelper.getInstance();
    private long secret;
    private long plain;
    private long liLei;
    /**
     * A second candidate whose mid points at liLei, so queries for liLei are expected to take in
     * its records too.
     */
    private long merged;

    @BeforeEach
    void pools() {
        presetPools();
        long top = save("tsrbd_securitylevel", "number", "L1", "name", "Top", "index", 1).getLong("id");
        long user = save("tsrbd_securitylevel", "number", "L2", "name", "Middle", "index", 2).getLong("id");
        long low = save("tsrbd_securitylevel", "number", "L3", "name", "Low", "index", 3).getLong("id");
        save("tsrbd_secuser", "user", USER_ID, "page", 1020L, "seclevel", user);
        secret = level(pool(0L, "P_S", "Secret", 1020L, ORG_ID, "A"), top);
        plain = level(pool(0L, "P_P", "Plain", secret, ORG_ID, "A"), low);
        liLei = candidate("Li Lei");
        merged = candidate("Li Lei 2");
        update(load(merged), "mid", liLei, "ismerge", true);
        TalentListFunService.saveCandidate2UnClassFy(Collections.singletonList(liLei));
        TalentListFunService.saveOneReserveRecord(liLei, secret);
        TalentListFunService.saveOneReserveRecord(merged, plain);
        // The Plain reservation is moved a minute ahead, so newest-first ordering puts it before
        // Secret however close together both records were saved.
        DynamicObject newest = new HRBaseServiceHelper("tstpm_reservere").queryOne("id", new QFilter("talentpool", "=", plain).toArray());
        update(newest, "reservetime", new Date(System.currentTimeMillis() + 60_000L));
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_stdrsm", "47150e89000000ac");
    }

    private static long level(DynamicObject pool, long level) {
        return update(pool, "seclevel", level).getLong("id");
    }

    /**
     * Renders a node as its text, followed by its children's renderings in brackets separated by
     * spaces: a node A with children B and C gives A[B C], and a node without children gives just
     * its text.
     */
    private static String render(TreeNode node) {
        StringBuilder text = new StringBuilder(node.getText());
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {
            text.append('[');
            node.getChildren().forEach(child -> text.append(render(child)).append(' '));
            // The last character is the space after the final child, so it becomes the closing
            // bracket.
            text.setCharAt(text.length() - 1, ']');
        }
        return text.toString();
    }

    @Test
    void theTreeHoldsThePermittedPoolsMaskedAboveTheUsersLevel() {
        long branch = save("bos_org", "name", "Branch", "number", "BR").getLong("id");
        long owner = save("bos_user", "name", "Han Mei", "number", "U1002").getLong("id");
        long shared = update(pool(0L, "P_X", "Shared", 1030L, branch, "B"), "creator", owner).getLong("id");
        share(shared, USER_ID);

        // The root's text is empty, so the string starts with its bracket. Secret is masked but
        // Plain still shows beneath it, and the shared pool carries its org's name in full-width
        // parentheses.
        assertEquals("[人才库[未归属人才库 公共人才库[******[Plain]] 个人人才库 共享人才库[Shared（Branch）]] 我的关注]",
            render(helper.createTalentTree()));
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_blacklist", "47150e89000000ac");
        // Before the grant the root has only two children; the blacklist node takes the third
        // place once the user holds the permission on tstpm_blacklist.
        assertEquals("黑名单", helper.createTalentTree().getChildren().get(2).getText());
    }

    @Test
    void theReserveTabListsTheMergedResumesPoolsNewestFirstWithoutTheUnclassifiedOne() {
        DynamicObject[] rows = helper.getReserveReListInfo(liLei);
        // The unclassified reservation is left out. Plain, the newer, comes first and belongs to
        // the merged resume rather than to liLei, and Secret is masked for this user.
        assertEquals(2, rows.length);
        assertEquals(Arrays.asList("Plain", "******"),
            Arrays.asList(rows[0].getString("talentpool.name"), rows[1].getString("talentpool.name")));
        assertEquals(merged, rows[0].getLong("stdrsm.id"));

        PermissionServiceHelper.setSuperUser(USER_ID);
        assertEquals("Secret", helper.getReserveReListInfo(liLei)[1].getString("talentpool.name"));
    }

    @Test
    void theCandidateOpensInItsOwnTabAndItsPoolsAndBlacklistStatusAreRead() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_talentlist");
        parameter.setAppId("tstpm");
        parameter.setRootPageId("root");
        FormView view = new FormView(parameter);
        // The first call opens the detail for liLei; the second, for the merged resume, also
        // passes a close callback.
        helper.formShowCandidate(liLei, view);
        CloseCallBack callBack = new CloseCallBack(new kd.bos.form.plugin.AbstractFormPlugin() { }, "detail");
        helper.formShowCandidate(merged, view, callBack);
        FormShowParameter detail = view.getShownForms().get(0);
        assertEquals("tstpm_candidate_detail", detail.getFormId());
        assertEquals(liLei, detail.getCustomParam("id"));
        // The page id joins the root page id, the app, the form id and the candidate id with
        // underscores, so tabs of different candidates get different ids.
        assertEquals("root_tstpm_tstpm_candidate_detail_" + liLei, detail.getPageId());
        assertEquals(ShowType.MainNewTabPage, detail.getOpenStyle().getShowType());
        assertEquals(callBack, view.getShownForms().get(1).getCloseCallBack());

        // Li Lei's own pools come in reserve order, 1010 before Secret; the merged resume's Plain
        // is not included.
        assertEquals(Arrays.asList(1010L, secret), TalentListFunService.getReserveByCandidateId(Collections.singletonList(liLei)));
        assertFalse(TalentListFunService.isStdRsmBlackList(liLei));
        update(load(merged), "datastatus", "2");
        assertTrue(TalentListFunService.isStdRsmBlackList(merged));
    }

    @Test
    void countersOfTheStandardResumeIncludeItsMergedResumes() {
        long hanMei = candidate("Han Mei");
        long stage = save("tsrbd_recrustg", "name", "Interview", "number", "S1").getLong("id");
        save("tspr_appfile", "stdrsm", merged, "filestatus", "A", "recrustg", stage, "enterlinktime", new Date());
        save("tspr_appfile", "stdrsm", liLei, "filestatus", "B", "enterlinktime", new Date());
        long channel = save("hbss_recruchnlnm", "name", "Campus", "number", "CH1").getLong("id");
        long delivery = save("tstpm_srrdelivery", "recruchnlnm", channel, "applytime", new Date()).getLong("id");
        save("tstpm_rsm", "stdrsm", liLei, "delivery", delivery);

        Map<Long, Map<String, Object>> stages = new HashMap<>();
        helper.setRecStatus(stages, new ArrayList<>(Arrays.asList(liLei, hanMei)));
        // liLei's stage comes from the merged resume's application file and is reported as a
        // string id; Han Mei gets an entry with no stage.
        assertEquals(String.valueOf(stage), stages.get(liLei).get("recrustg"));
        assertEquals(null, stages.get(hanMei).get("recrustg"));

        Map<Long, Map<String, Object>> counters = new HashMap<>();
        List<Long> ids = new ArrayList<>(Arrays.asList(liLei, hanMei));
        helper.setPositionNumData(counters, ids);
        helper.setTalentPoolNumData(counters, ids);
        helper.setRecChannels(counters, ids);
        // Both application files count for liLei, its own and the merged resume's: 2.
        assertEquals(2, counters.get(liLei).get("positionnum"));
        assertEquals(1, counters.get(liLei).get("talentpoolnum"));
        // The merged resume gets its own talentpoolnum entry, though only liLei and Han Mei were
        // asked for.
        assertEquals(1, counters.get(merged).get("talentpoolnum"));
        assertEquals("Campus", counters.get(liLei).get("recruchnlnm"));
        // Han Mei, with no records, gets only a zero pool count, with no position, stage or
        // channel keys.
        assertEquals(Collections.singletonMap("talentpoolnum", 0), counters.get(hanMei));
    }
}
