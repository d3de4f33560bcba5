/*
 * Collects the ids of the talent pools a user can pick from, using three queries in turn: public
 * pools of pool type A in the permitted organizations, private pools, and pools reached through
 * the sharing table. getDefaultPubFilter builds the public filter and adds the security-level
 * condition only for users who are not super users. Ids are appended in query order and repeats
 * are not removed.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.tuple.Pair;

public class TalentPoolMgtF7Helper extends TalentPoolMgtHelper {

    /**
     * Only the right side of the pair, the permitted organization ids, is read here; the left flag
     * is not used.
     */
    public static List<Long> getAllTalentPoolList(Pair<Boolean, List<Long>> permOrgResult) {
        // 获取ID
        List<Long> allTalentPoolList = new ArrayList<>(100);

        // 1.公共人才池
        // 获取有权限的组织
        QFilter orgQFilter = getDefaultPubFilter(permOrgResult.getRight());
        DynamicObject[] pubObj = TalentPoolMgtHelper.queryTalentPool(orgQFilter);
        for (DynamicObject dynamicObject : pubObj) {
            allTalentPoolList.add(dynamicObject.getLong("id"));
        }

        // 2.私有人才池
        QFilter priQFilter = TalentPoolMgtQFilterHelper.privateTalentPoolQFilter();
        DynamicObject[] priObj = TalentPoolMgtHelper.queryTalentPool(priQFilter);
        for (DynamicObject dynamicObject : priObj) {
            allTalentPoolList.add(dynamicObject.getLong("id"));
        }

        // 3.共享人才池
        QFilter sharQFilter = TalentPoolMgtQFilterHelper.sharTalentPoolQFilter();
        DynamicObject[] sharPoolObj = TalentSharHelper.querySharPool(null, sharQFilter ,null);
        for (DynamicObject dynamicObject : sharPoolObj) {
            // Shared rows point to their pool through talentpool.id rather than carrying the
            // pool's own id.
            allTalentPoolList.add(dynamicObject.getLong("talentpool.id"));
        }

        return allTalentPoolList;
    }

    public static QFilter getDefaultPubFilter(List<Long> orgList) {
        // 公共人才池
        QFilter qFilter = TalentPoolMgtQFilterHelper.poolTypeQFilter("A");
        qFilter.and(TalentPoolMgtQFilterHelper.getQFilter(orgList, "org"));

        // 不是超级管理员需要安全性判断
        if (!TalentPoolMgtPermHelper.isSuperUser()) {
            // 安全级
            TalentPoolMgtQFilterHelper.isAndSecurityQFilter(qFilter);
        }

        return qFilter;
    }
}
