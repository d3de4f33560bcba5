/*
 * Tests the helper behind a public talent pool's edit page: the parent and org pickers, and the
 * clearing of org and parent values outside the user's scope. setUp grants the view item on the
 * test org only and opens a new public pool page from a tree list; a second org, Branch, has no
 * grant. checkHasPermOrgResult returns a pair whose right side lists the permitted org ids.
 * setOrgValue and setParentValue keep or clear a value against that pair. With the left side true,
 * a parent outside the listed orgs is kept.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class TalentPoolMgtPubHelperTest extends TalentPoolMgtFixture {
    private FormView page;

    @BeforeEach
    void setUp() {
        tree();
        save("bos_org", "id", 2002L, "name", "Branch");
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_talentpoolmgt_pub", "47150e89000000ac");
        ListView list = treeList("tstpm");
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(POOL);
        list.showForm(parameter);
        page = (FormView) list.getView(parameter.getPageId());
    }

    @Test
    void parentPickerOffersPermittedPublicPoolsOfThePagesRecruitmentType() {
        securityLevels();
        // Pool D sits in the ungranted Branch org and pool E belongs to recruitment type 1010;
        // both are left out.
        update(pool(14L, "000004", "D", publicRoot, "A"), "org", 2002L, "seclevel", 1L);
        update(pool(15L, "000005", "E", publicRoot, "A"), "recrutyp", 1010L, "seclevel", 1L);
        ListShowParameter picker = new ListShowParameter();
        TalentPoolMgtPubHelper.getInstance().beforeF7SelectParent(new BeforeF7SelectEvent(picker), page);
        // Only pools 11 and 13 are offered; pool 12, pools D and E, and the root 1020 do not
        // appear.
        assertArrayEquals(new Object[]{11L, 13L}, ids(picker.getListFilterParameter().getFilter()));
        assertEquals("上级人才库", picker.getCaption());
        assertFalse(picker.isShowTitle());
    }

    @Test
    void keepsOrgAndParentOnlyWithinTheUsersScope() {
        TalentPoolMgtPubHelper helper = TalentPoolMgtPubHelper.getInstance();
        IDataModel model = page.getModel();
        // the second helper on the page reads the permitted orgs back from the page cache
        TalentPoolMgtPubHelper.getInstance().checkHasPermOrgResult(page);
        Pair<Boolean, List<Long>> permOrgs = helper.checkHasPermOrgResult(page);
        // The test org is in the permitted list, so it is kept; Branch is not, so the value is
        // cleared.
        helper.setOrgValue(model, permOrgs, ORG_ID);
        assertEquals(ORG_ID, model.getDataEntity().getLong("org.id"));
        helper.setOrgValue(model, permOrgs, 2002L);
        assertNull(model.getValue("org"));

        securityLevels();
        model.setValue("parent", 11L);
        // With security levels on, parent 11 is kept and parent 12 is cleared.
        helper.setParentValue(model, permOrgs);
        assertEquals(11L, model.getDataEntity().getLong("parent.id"));
        model.setValue("parent", 12L);
        helper.setParentValue(model, permOrgs);
        assertNull(model.getValue("parent"));
        // Pool C moves to Branch, so as a parent it is cleared under the pair as returned.
        update(poolC, "org", 2002L);
        model.setValue("parent", 13L);
        helper.setParentValue(model, permOrgs);
        assertNull(model.getValue("parent"));
        model.setValue("parent", 13L);
        // The same org list with the left side set to true keeps pool 13, although its org is not
        // listed.
        helper.setParentValue(model, Pair.of(true, permOrgs.getRight()));
        assertEquals(13L, model.getDataEntity().getLong("parent.id"));
    }

    @Test
    void aUserWithoutASecurityLevelKeepsOnlyAParentOfLevelOne() {
        securityLevels();
        // security is on for the pools, but the user has no level
        new HRBaseServiceHelper("tsrbd_secuser").deleteByFilter(null);
        TalentPoolMgtPubHelper helper = TalentPoolMgtPubHelper.getInstance();
        IDataModel model = page.getModel();
        Pair<Boolean, List<Long>> permOrgs = helper.checkHasPermOrgResult(page);
        model.setValue("parent", 13L);
        // Without a user level, pool 13 is kept as parent and pool 11 is cleared.
        helper.setParentValue(model, permOrgs);
        assertEquals(13L, model.getDataEntity().getLong("parent.id"));
        model.setValue("parent", 11L);
        helper.setParentValue(model, permOrgs);
        assertNull(model.getValue("parent"));
    }

    @Test
    void orgPickerIsLimitedToOrgsWithTheLookupRightUnlessSuperUser() {
        // A second permission item is granted on Branch only.
        PermissionServiceHelper.grant(USER_ID, 2002L, "tstpm_talentpoolmgt_pub", "1VTQC/MT+XX11");
        ListShowParameter picker = new ListShowParameter();
        TalentPoolMgtPubHelper.getInstance().beforeF7SelectOrg(new BeforeF7SelectEvent(picker));
        // The filter holds just Branch, so the test org, which has only the view item, is not
        // offered; the tree gets the same filter as the list.
        assertEquals("[id in [2002]]", picker.getListFilterParameter().getQFilters().toString());
        assertEquals(picker.getListFilterParameter().getQFilters(), picker.getTreeFilterParameter().getQFilters());

        PermissionServiceHelper.setSuperUser(USER_ID);
        ListShowParameter superPicker = new ListShowParameter();
        TalentPoolMgtPubHelper.getInstance().beforeF7SelectOrg(new BeforeF7SelectEvent(superPicker));
        // For a super user the org picker has no filter, which may show as null or as an empty
        // list.
        assertTrue(superPicker.getListFilterParameter().getQFilters() == null || superPicker.getListFilterParameter().getQFilters().isEmpty());
    }
}
