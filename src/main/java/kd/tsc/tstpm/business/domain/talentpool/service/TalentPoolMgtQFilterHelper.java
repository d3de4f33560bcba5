/*
 * Builds the QFilter conditions used to query talent pools: pool type, creator or sharing user,
 * enabled and preset flags, recruit type, org scope and security level. Several builders call
 * TalentPoolMgtPermHelper at build time, so the result depends on the current user in the request
 * context. Conditions are combined with QFilter.and, so callers can chain further conditions onto
 * the returned filter.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tstpm.common.talentpool.TPMTreeDto;

import org.apache.commons.lang3.tuple.Pair;

public class TalentPoolMgtQFilterHelper {

    public static QFilter getQFilter(List<Long> orgList, String property) {
        return new QFilter(property, "in", orgList);
    }

    /**
     * When orgList is null, the org scope is resolved from permissionItem; a non-null list is used
     * as given, and permissionItem is then ignored.
     */
    public static QFilter publicTalentPoolQFilter(String permissionItem, List<Long> orgList) {
        QFilter qFilter = new QFilter("pooltype", "=", "A");
        if(orgList == null) {
            Pair<Boolean, List<Long>> allPermOrg = TalentPoolMgtPermHelper.getAllPermOrg(permissionItem);
            orgList = allPermOrg.getRight();
        }
        QFilter orgQFilter = getQFilter(orgList, "org");
        return qFilter.and(orgQFilter);
    }

    public static QFilter getQFilterByID(Long id) {
        return new QFilter("id", "=", id);
    }

    public static QFilter toBeClassifiedTalentPoolQFilter() {
        return getQFilterByID(1010L);
    }
    /**
     * Private pools ("B") are limited to those the current user created; isSharTalentPoolQFilter
     * instead matches the "user" field against the current user.
     */
    public static QFilter privateTalentPoolQFilter() {
        QFilter qFilter= new QFilter("pooltype", "=", "B");
        return qFilter.and("creator", "=", TSCRequestContext.getUserId());
    }

    public static QFilter sharTalentPoolQFilter() {
        return new QFilter("user", "=", TSCRequestContext.getUserId());
    }

    public static QFilter isSharTalentPoolQFilter() {
        QFilter qFilter = new QFilter("pooltype", "=", "B");
        return qFilter.and("user", "=", TSCRequestContext.getUserId());
    }
    public static QFilter enableFilter() {
        return new QFilter("enable", "=", "1");
    }

    public static QFilter isSysPreSetTalentPoolQFilter() {
        return new QFilter("issyspreset", "=", "1");
    }

    /**
     * For app "tssrm" or "tstpm", oneSelf true gives id = 1020 and false gives recrutyp = 1020;
     * for any other app it gives issyspreset = "1" or recrutyp.issyspreset = "1" in the same way.
     */
    public static QFilter getRecrutypQFilter(String appId, boolean oneSelf) {
        if(HRStringUtils.equals("tssrm", appId) || HRStringUtils.equals("tstpm", appId)){
            return new QFilter(oneSelf?"id":"recrutyp", "=", 1020L);
        }
        return new QFilter(oneSelf?"issyspreset":"recrutyp.issyspreset", "=", "1");
    }

    public static QFilter poolTypeQFilter(String poolType) {
        return new QFilter("pooltype", "=", poolType);
    }

    /**
     * A user with a level of index 3 sees pools whose level index is 3 or more; a user with no
     * level record sees only pools whose seclevel id is 1.
     */
    public static QFilter getSecurityQFilter() {
        DynamicObject dynamicObject = TalentPoolMgtPermHelper.queryUserSecurityLevel();
        if(dynamicObject != null) {
            return new QFilter("seclevel.index", ">=", dynamicObject.getLong("index"));
        }
        return new QFilter("seclevel", "=", 1L);
    }

    /**
     * Changes and returns the same filter object, so callers may ignore the return value; when
     * security configuration is off, the filter is left unchanged.
     */
    public static QFilter isAndSecurityQFilter(QFilter qFilter) {
        if(TalentPoolMgtPermHelper.querySecurityConf()) {
            qFilter.and(getSecurityQFilter());
        }
        return qFilter;
    }

    public static QFilter getIsNotNullQFilter(String property) {
        return new QFilter(property, "is not null", null);
    }

    public static QFilter getSuperOrgFilter() {
        return new QFilter("org", "in", TalentPoolMgtPermHelper.queryHRDefaultStructureTree());
    }

    /**
     * Starts from the always-true condition 1 = 1, so pool types other than "A" or "B" get no type
     * restriction. Public pools use the org scope of the tree's app, page and permission item,
     * while private pools use the creator condition.
     */
    public static QFilter getSubQFilter(TPMTreeDto treeDto, String poolType) {
        QFilter qFilter = new QFilter("1", "=", 1);
        if (HRStringUtils.equals("A", poolType)) {
            Pair<Boolean, List<Long>> allPermOrg = TalentPoolMgtPermHelper
                    .getAllPermOrg(treeDto.getAppId(), treeDto.getPageNumber(), treeDto.getPermissionItem());
            qFilter = publicTalentPoolQFilter(null, allPermOrg.getRight());
        } else if (HRStringUtils.equals("B", poolType)) {
            qFilter = privateTalentPoolQFilter();
        }
        if (treeDto.getTreeNode() != null) {
            DynamicObject dynamicObject = TalentPoolMgtHelper.talentPoolMgtServiceHelper.queryOne(treeDto.getTreeNode().getId());
            // The "." before "%" matches only descendants: for a node with longnumber "001",
            // "001.002" matches but "001" itself does not.
            qFilter.and("longnumber", "like", dynamicObject.getString("longnumber") + ".%");
        }
        return qFilter;
    }
}
