/*
 * Tests how the talent pool tree is built, and the filters and picker lists derived from it. A
 * root node gets three branches: public, private and shared. Their fixed ids serve as parent ids
 * and as the first segment of each pool's long number. setUp adds pool D under the public root in
 * Branch, an org with no grant, so the results show where the user's permitted orgs limit a query
 * and where they do not. TPMTreeDto bundles a node with the app, the page and the permission item,
 * and getSubQFilter turns it into a filter on the pools of a recruitment type.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.share;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.common.talentpool.TPMTreeDto;

class TalentPoolMgtTreeHelperTest extends TalentPoolMgtFixture {
    private static final String PAGE = "tstpm_talentpoolmgt_pub";
    private static final String VIEW = "47150e89000000ac";

    @BeforeEach
    void setUp() {
        tree();
        save("bos_org", "id", 2002L, "name", "Branch");
        update(pool(14L, "000004", "D", publicRoot, "A"), "org", 2002L);
        PermissionServiceHelper.grant(USER_ID, ORG_ID, PAGE, VIEW);
    }

    /**
     * Wraps a node, which may be null, with the app, the page and the view item.
     */
    private static TPMTreeDto dto(TreeNode node) {
        return new TPMTreeDto("tstpm", PAGE, VIEW, node);
    }

    @Test
    void buildsThePublicBranchOfTheTreeFromThePermittedOrgs() {
        TreeNode root = TalentPoolMgtTreeHelper.createRoot();
        TreeNode publicNode = TalentPoolMgtTreeHelper.getPublicTalentPoolTreeNode();
        root.addChild(publicNode);
        root.addChild(TalentPoolMgtTreeHelper.getPrivateTalentPoolTreeNode());
        root.addChild(TalentPoolMgtTreeHelper.getSharTalentPoolTreeNode());
        assertEquals("全部", root.getText());
        // Each branch has parent 0 and a fixed id: 1020 for public, 1030 for private, 1040 for
        // shared.
        assertEquals(Arrays.asList("1020:0:公共人才库", "1030:0:私有人才库", "1040:0:共享私有库"),
                root.getChildren().stream().map(n -> n.getId() + ":" + n.getParentid() + ":" + n.getText()).collect(Collectors.toList()));

        // Gives the type A pools under the public branch in permitted orgs; pool D, in Branch, is
        // left out.
        List<TreeNode> nodes = Arrays.stream(TalentPoolMgtHelper.queryTalentPool(TalentPoolMgtQFilterHelper.getSubQFilter(dto(publicNode), "A")))
                .map(TalentPoolMgtTreeHelper::getTreeNode).collect(Collectors.toList());
        // Pool 12 hangs under pool 11, so its long number extends 11's: 1020.000001.000002.
        assertEquals(Arrays.asList("11:1020:A:1020.000001", "12:11:B:1020.000001.000002", "13:1020:C:1020.000003"),
                nodes.stream().map(n -> n.getId() + ":" + n.getParentid() + ":" + n.getText() + ":" + n.getLongNumber()).collect(Collectors.toList()));
        // Passing true masks the text as six asterisks but keeps the parent id.
        TreeNode masked = TalentPoolMgtTreeHelper.getTreeNode(poolB, true);
        assertEquals("******", masked.getText());
        assertEquals("11", masked.getParentid());
    }

    @Test
    void subtreeFilterFollowsThePoolType() {
        pool(31L, "000031", "Mine", privateRoot, "B");
        update(pool(32L, "000032", "Theirs", privateRoot, "B"), "creator", 1002L);
        TreeNode privateNode = TalentPoolMgtTreeHelper.getPrivateTalentPoolTreeNode();
        // Under the private branch only the user's own pool 31 is found, not pool 32 of another
        // creator.
        assertArrayEquals(new Object[]{31L}, ids(TalentPoolMgtQFilterHelper.getSubQFilter(dto(privateNode), "B")));
        // A pool node selects its children, so pool A gives pool 12.
        assertArrayEquals(new Object[]{12L}, ids(TalentPoolMgtQFilterHelper.getSubQFilter(dto(TalentPoolMgtTreeHelper.getTreeNode(poolA)), "A")));
        // another type is not limited to the user's orgs; no node means the whole type
        assertArrayEquals(new Object[]{11L, 12L, 13L, 14L}, ids(TalentPoolMgtQFilterHelper.getSubQFilter(dto(TalentPoolMgtTreeHelper.getPublicTalentPoolTreeNode()), "")));
        // With a null node and type A, the result is pools 11, 12 and 13 plus the public root
        // 1020, still without pool D.
        assertArrayEquals(new Object[]{11L, 12L, 13L, 1020L}, ids(TalentPoolMgtQFilterHelper.getSubQFilter(dto(null), "A")));
    }

    @Test
    void pickerOffersPermittedPublicPoolsOwnPrivateOnesAndThoseSharedWithTheUser() {
        securityLevels();
        pool(31L, "000031", "Mine", privateRoot, "B");
        save("bos_user", "id", 1002L, "name", "Han Mei", "number", "U1002");
        update(pool(32L, "000032", "Theirs", privateRoot, "B"), "creator", 1002L);
        share(32L, USER_ID);
        Pair<Boolean, List<Long>> permOrgs = TalentPoolMgtPermHelper.getAllPermOrg();
        // The list holds public pools 11 and 13, the user's own pool 31, the private root 1030 and
        // pool 32 shared with the user; public pool 12 is not offered.
        assertEquals(Arrays.asList(11L, 13L, 31L, 1030L, 32L), TalentPoolMgtF7Helper.getAllTalentPoolList(permOrgs));

        // a user without a security level sees the public pools of level 1 only
        new HRBaseServiceHelper("tsrbd_secuser").deleteByFilter(new QFilter[0]);
        // Pool 11 drops out once the user has no level.
        assertEquals(Arrays.asList(13L, 31L, 1030L, 32L), TalentPoolMgtF7Helper.getAllTalentPoolList(permOrgs));

        // a super user's public pools are not filtered by security level
        PermissionServiceHelper.setSuperUser(USER_ID);
        // As super user with the test org, pool 12 and the public root 1020 join the list.
        assertEquals(Arrays.asList(11L, 12L, 13L, 1020L, 31L, 1030L, 32L), TalentPoolMgtF7Helper.getAllTalentPoolList(Pair.of(false, Arrays.asList(ORG_ID))));
        // As Han Mei, whose org list holds only 2003, just her own pool 32 is offered.
        RequestContext.get().setCurrUserId(1002L);
        assertEquals(Arrays.asList(32L), TalentPoolMgtF7Helper.getAllTalentPoolList(Pair.of(false, Arrays.asList(2003L))));
    }
}
