/*
 * Builds the talent-pool management user's permission scope by resolving the HR orgs a user may
 * act on and reading security settings for that user. The getAllPermOrg overloads fill in defaults
 * step by step (permission item, then page "tstpm_talentpoolmgt_pub", then app "tstpm") and all
 * end in one HRStructureTreeOrgHelper call. Each call returns a Pair whose left flag marks an
 * unrestricted scope and whose right list holds the permitted org ids. The other talent-pool
 * helpers build their filters and value checks on these results.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecConfHelper;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecuserHelper;
import kd.tsc.tsrbd.common.enums.SecConfPageEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.HRStructureTreeOrgHelper;

import org.apache.commons.lang3.tuple.Pair;

public class TalentPoolMgtPermHelper {

    private TalentPoolMgtPermHelper() {
        // do nothing
    }

    /**
     * Uses the default permission item for the public pool management page.
     */
    public static Pair<Boolean, List<Long>> getAllPermOrg() {
        return getAllPermOrg("47150e89000000ac");
    }

    public static Pair<Boolean, List<Long>> getAllPermOrg(String permissionItem) {
        return getAllPermOrg("tstpm_talentpoolmgt_pub", permissionItem);
    }

    public static Pair<Boolean, List<Long>> getAllPermOrg(String pageNumber, String permissionItem) {
        return getAllPermOrg("tstpm", pageNumber, permissionItem);
    }

    public static Pair<Boolean, List<Long>> getAllPermOrg(String appNumber, String pageNumber, String permissionItem) {
        return HRStructureTreeOrgHelper.getIntHROrgStrucViewAndUserPermOrg(appNumber,pageNumber, permissionItem);
    }

    /**
     * Resolves the org scope of the user in the current request context rather than one tied to a
     * permission item.
     */
    public static Pair<Boolean, List<Long>> getUserOrg() {
        return getUserOrg(TSCRequestContext.getUserId());
    }

    public static Pair<Boolean, List<Long>> getUserOrg(Long userId) {
        return HRStructureTreeOrgHelper.getIntHROrgStrucViewAndUserAllOrg(userId);
    }


    /**
     * 是否具有人才库权限
     */
    public static boolean isPermTalentPools(List<DynamicObject> talentPools, String permissionItem) {
        Pair<Boolean, List<Long>> pair = getAllPermOrg(permissionItem);
        // True when the scope is unrestricted; otherwise at least one pool's org must be in the
        // returned list. An empty pool list with a false flag yields false.
        return pair.getLeft() || talentPools.stream().anyMatch(talentPool -> pair.getRight().contains(talentPool.getLong("org.id")));
    }

    /**
     * Reports whether security configuration is switched on for the talent pool management page;
     * callers add security-level checks only when this is true.
     */
    public static boolean querySecurityConf() {
        return SecConfHelper.querySecurityConf(SecConfPageEnum.getPkIdByName("tstpm_talentpoolmgt"));
    }

    /**
     * Returns the current user's security level record, or null when none is found;
     * getSecurityQFilter and setParentValue both handle the null case.
     */
    public static DynamicObject queryUserSecurityLevel() {
        return SecuserHelper.queryUserSecurityLevel(TSCRequestContext.getUserId(), 1020L);
    }

    public static boolean isSuperUser() {
        return PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId());
    }

    public static boolean checkPerm(String permItem){
        // Super users pass without any org lookup. For others, a scope over every org (the left
        // flag) or any permitted org is enough.
        if (isSuperUser()) {
            return true;
        }
        Pair<Boolean, List<Long>> pair = getAllPermOrg(permItem);
        return pair.getLeft() || pair.getRight().size() != 0;
    }

    /**
     * Supplies the org ids used by getSuperOrgFilter.
     */
    public static List<Long> queryHRDefaultStructureTree() {
        return HRStructureTreeOrgHelper.queryHRStructureOrgByAppID();
    }
}
