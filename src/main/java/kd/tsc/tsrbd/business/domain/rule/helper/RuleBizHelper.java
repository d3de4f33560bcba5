/*
 * Reads rule policies (tsrbd_rulepolicy) and answers three questions about them: which enabled
 * policies belong to a scene, which organizations a policy's BU rows cover, and which result
 * records a policy points to. Organization coverage comes from the entrybulist rows. Each row
 * contributes its entitybu org and, when containssub is set, every descendant found by walking
 * bos_org level by level through the parent field. getChildDy is the shared tree walk used by both
 * getPolicyEntityBu and isPolicyOfBu. The class holds no state, so every call queries again.
 */
package kd.tsc.tsrbd.business.domain.rule.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 规则策略（tsrbd_rulepolicy）：编码、名称、场景 scene、启用 enable、结果实体 resultentity；
 * 分录 entrybulist（适用BU entitybu -> bos_org，containssub 含下级）、
 * conditionentry（条件，见 RuleConditionHelper）、resultentry（结果数据id resultid）。
 */
public class RuleBizHelper {

    public static final String ENTITY_RULE_POLICY = "tsrbd_rulepolicy";

    private static final String ENTITY_ORG = "bos_org";

    private RuleBizHelper() {
    }

    /**
     * 场景下启用的策略，按编码排序
     */
    public static DynamicObject[] queryRulePolicyListBySceneNumber(String sceneNumber) {
        QFilter filter = new QFilter("scene", "=", sceneNumber);
        filter.and("enable", "=", Boolean.TRUE);
        return ServiceHelperCache.getHrBaseServiceHelper(ENTITY_RULE_POLICY).query(new QFilter[]{filter}, "number");
    }

    /**
     * 规则配置所在场景的策略适用的全部BU组织（含下级的连同下级），按id去重
     */
    public static List<DynamicObject> getPolicyEntityBu(DynamicObject ruleConfig) {
        // A null config yields an immutable empty list, so callers must not add to that result.
        if (ruleConfig == null) {
            return Collections.emptyList();
        }
        // Keyed by org id and kept in insertion order, so the first occurrence wins and the output
        // follows policy order, then row order, then tree order. For example, two policies that
        // both list org 100 with containssub give org 100 and its descendants only once.
        Map<Long, DynamicObject> orgMap = new LinkedHashMap<>(16);
        for (DynamicObject policy : queryRulePolicyListBySceneNumber(ruleConfig.getString("scene"))) {
            for (DynamicObject entry : policy.getDynamicObjectCollection("entrybulist")) {
                DynamicObject org = entry.getDynamicObject("entitybu");
                if (org != null) {
                    orgMap.putIfAbsent(org.getLong("id"), org);
                }
                if (entry.getBoolean("containssub")) {
                    getChildDy(entry).forEach(child -> orgMap.putIfAbsent(child.getLong("id"), child));
                }
            }
        }
        // A new mutable list is returned, separate from the map.
        return new ArrayList<>(orgMap.values());
    }

    /**
     * BU分录行所选组织的全部下级组织（逐级向下）
     */
    public static List<DynamicObject> getChildDy(DynamicObject buEntry) {
        List<DynamicObject> children = new ArrayList<>();
        DynamicObject org = buEntry.getDynamicObject("entitybu");
        if (org == null) {
            return children;
        }
        HRBaseServiceHelper orgHelper = ServiceHelperCache.getHrBaseServiceHelper(ENTITY_ORG);
        // Breadth-first walk: parentIds holds the current level and starts with the selected org
        // alone. Each pass runs one query for all orgs whose parent is in that level.
        List<Long> parentIds = Collections.singletonList(org.getLong("id"));
        // visited starts with the root, so the root never shows up among its own children. Any id
        // already seen is skipped, which also ends the loop if parent links ever form a cycle.
        List<Long> visited = new ArrayList<>(parentIds);
        while (!parentIds.isEmpty()) {
            DynamicObject[] subOrgs = orgHelper.query(new QFilter[]{new QFilter("parent", "in", parentIds)});
            List<Long> nextIds = new ArrayList<>(subOrgs.length);
            for (DynamicObject subOrg : subOrgs) {
                long subOrgId = subOrg.getLong("id");
                if (!visited.contains(subOrgId)) {
                    visited.add(subOrgId);
                    nextIds.add(subOrgId);
                    children.add(subOrg);
                }
            }
            // The loop ends when a level brings no new ids. For example, root 1 with children 2
            // and 3, and grandchild 4 under 2, takes three queries and returns 2, 3, 4 without the
            // root.
            parentIds = nextIds;
        }
        return children;
    }

    /**
     * 策略是否适用于该BU：某一行的组织编码等于BU编码，或该行含下级且BU是其下级组织
     */
    public static boolean isPolicyOfBu(DynamicObject policy, String buNumber) {
        // Rows are checked in order and the first match returns at once. The descendant walk runs
        // only for rows whose own org number differs and that have containssub set, and each such
        // walk costs one query per tree level.
        for (DynamicObject entry : policy.getDynamicObjectCollection("entrybulist")) {
            DynamicObject org = entry.getDynamicObject("entitybu");
            if (org == null) {
                continue;
            }
            if (Objects.equals(org.getString("number"), buNumber)) {
                return true;
            }
            if (entry.getBoolean("containssub")
                    && getChildDy(entry).stream().anyMatch(child -> Objects.equals(child.getString("number"), buNumber))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 策略的结果对象：resultentity 实体中 resultentry 所列id的数据，按分录顺序
     */
    public static List<DynamicObject> getPolicyResults(DynamicObject policy) {
        // A missing or empty resultentity returns an empty mutable list without any query.
        String resultEntity = policy.getString("resultentity");
        List<DynamicObject> results = new ArrayList<>();
        if (resultEntity == null || resultEntity.isEmpty()) {
            return results;
        }
        // Ids are collected as boxed Longs in entry order and passed as an Object array to
        // loadDynamicObjectArray of the result entity.
        Object[] resultIds = policy.getDynamicObjectCollection("resultentry").stream()
                .map(entry -> entry.getLong("resultid")).toArray();
        DynamicObject[] loaded = ServiceHelperCache.getHrBaseServiceHelper(resultEntity).loadDynamicObjectArray(resultIds);
        results.addAll(Arrays.asList(loaded));
        return results;
    }
}
