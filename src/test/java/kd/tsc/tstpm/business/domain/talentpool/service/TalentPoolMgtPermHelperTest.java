package kd.tsc.tstpm.business.domain.talentpool.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

class TalentPoolMgtPermHelperTest extends TalentPoolMgtFixture {
    private static final String VIEW = "47150e89000000ac";
    private static final String LOOKUP = "1VTQC/MT+XX11";

    @BeforeEach
    void setUp() {
        tree();
        save("bos_org", "id", 2002L, "name", "Branch");
        update(poolC, "org", 2002L);
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_talentpoolmgt_pub", VIEW);
        PermissionServiceHelper.grant(USER_ID, 2002L, "tstpm_talentpoolmgt", LOOKUP);
    }

    @Test
    void answersWhichOrgsTheUserMayWorkInOnPoolPages() {
        assertEquals(Pair.of(false, Arrays.asList(ORG_ID)), TalentPoolMgtPermHelper.getAllPermOrg());
        assertEquals(Pair.of(false, Collections.emptyList()), TalentPoolMgtPermHelper.getAllPermOrg(LOOKUP));
        assertEquals(Pair.of(false, Arrays.asList(2002L)), TalentPoolMgtPermHelper.getAllPermOrg("tstpm_talentpoolmgt", LOOKUP));
        assertTrue(TalentPoolMgtPermHelper.checkPerm(VIEW));
        assertFalse(TalentPoolMgtPermHelper.checkPerm(LOOKUP));
        assertFalse(TalentPoolMgtPermHelper.isSuperUser());

        PermissionServiceHelper.setSuperUser(USER_ID);
        assertTrue(TalentPoolMgtPermHelper.isSuperUser());
        assertEquals(Pair.of(true, Arrays.asList(ORG_ID, 2002L)), TalentPoolMgtPermHelper.getAllPermOrg("tstpm", "tstpm_talentpoolmgt_pub", LOOKUP));
        assertTrue(TalentPoolMgtPermHelper.checkPerm(LOOKUP));
    }

    @Test
    void poolsArePermittedThroughTheirOrg() {
        assertTrue(TalentPoolMgtPermHelper.isPermTalentPools(Arrays.asList(poolC, poolA), VIEW));
        assertFalse(TalentPoolMgtPermHelper.isPermTalentPools(Arrays.asList(poolC), VIEW));
        assertFalse(TalentPoolMgtPermHelper.isPermTalentPools(Collections.emptyList(), VIEW));
        PermissionServiceHelper.setSuperUser(USER_ID);
        assertTrue(TalentPoolMgtPermHelper.isPermTalentPools(Arrays.asList(poolC), VIEW));
    }
}
