package kd.tsc.tsrbs.business.domain.common.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * HR 组织结构树上的组织与用户的组织权限。
 * The structure's orgs are the bos_org records. A pair's left value is true when the user may see
 * every org (a super user); its right value lists the org ids, all of them in that case.
 */
public class HRStructureTreeOrgHelper {

    private HRStructureTreeOrgHelper() {
    }

    /**
     * 当前用户在应用 appNumber 的页面 pageNumber 上有权限项 permissionItem 的组织。
     */
    public static Pair<Boolean, List<Long>> getIntHROrgStrucViewAndUserPermOrg(String appNumber, String pageNumber,
            String permissionItem) {
        long userId = RequestContext.get().getCurrUserId();
        List<Long> orgIds = queryHRStructureOrgByAppID();
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return Pair.of(Boolean.TRUE, orgIds);
        }
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        List<Long> permOrgIds = orgIds.stream()
                .filter(orgId -> PermissionServiceHelper.checkPermission(userId, orgId, appId, pageNumber, permissionItem) == 1)
                .collect(Collectors.toList());
        return Pair.of(Boolean.FALSE, permOrgIds);
    }

    /**
     * 用户所属的组织：超级用户为全部组织，其他用户为其主组织。
     */
    public static Pair<Boolean, List<Long>> getIntHROrgStrucViewAndUserAllOrg(Long userId) {
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return Pair.of(Boolean.TRUE, queryHRStructureOrgByAppID());
        }
        long mainOrgId = UserServiceHelper.getUserMainOrgId(userId);
        List<Long> orgIds = new ArrayList<>(1);
        if (mainOrgId != 0L) {
            orgIds.add(mainOrgId);
        }
        return Pair.of(Boolean.FALSE, orgIds);
    }

    /**
     * 默认 HR 组织结构树上的全部组织id。
     */
    public static List<Long> queryHRStructureOrgByAppID() {
        DynamicObject[] orgs = new HRBaseServiceHelper("bos_org").queryOriginalArray("id", new QFilter[0]);
        return Arrays.stream(orgs).map(org -> org.getLong("id")).collect(Collectors.toList());
    }
}
