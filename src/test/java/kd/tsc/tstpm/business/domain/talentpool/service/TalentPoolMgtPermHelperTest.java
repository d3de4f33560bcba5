/*
 * Checks that talent pools pass a permission check through the org each pool belongs to. The view
 * item is granted on the test org only, and pool C is moved to a second org that has no grant.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

class TalentPoolMgtPermHelperTest extends TalentPoolMgtFixture {
    private static final String VIEW = "47150e89000000ac";

    @BeforeEach
    void setUp() {
        tree();
        save("bos_org", "id", 2002L, "name", "Branch");
        update(poolC, "org", 2002L);
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_talentpoolmgt_pub", VIEW);
    }

    @Test
    void poolsArePermittedThroughTheirOrg() {
        // A list holding pool A passes; pool C alone fails, and so does an empty list.
        assertTrue(TalentPoolMgtPermHelper.isPermTalentPools(Arrays.asList(poolC, poolA), VIEW));
        assertFalse(TalentPoolMgtPermHelper.isPermTalentPools(Arrays.asList(poolC), VIEW));
        assertFalse(TalentPoolMgtPermHelper.isPermTalentPools(Collections.emptyList(), VIEW));
        // A super user passes even for pool C, which sits in the Branch org without any grant.
        PermissionServiceHelper.setSuperUser(USER_ID);
        assertTrue(TalentPoolMgtPermHelper.isPermTalentPools(Arrays.asList(poolC), VIEW));
    }
}
