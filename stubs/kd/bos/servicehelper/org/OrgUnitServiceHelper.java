// Stand-in for the host platform's org service: reads orgs (bos_org) from the store.
package kd.bos.servicehelper.org;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.impl.DataStore;
import kd.bos.orm.query.QFilter;

public class OrgUnitServiceHelper {

    /**
     * The company the org belongs to: the org itself or its nearest parent marked iscompany, as id,
     * number and name; empty when there is none.
     */
    public static Map<String, Object> getCompanyfromOrg(long orgId) {
        Map<String, Object> company = new LinkedHashMap<>();
        DynamicObject org = DataStore.get().load("bos_org", orgId);
        while (org != null) {
            if (org.getBoolean("iscompany")) {
                company.put("id", org.getLong("id"));
                company.put("number", org.getString("number"));
                company.put("name", org.getString("name"));
                break;
            }
            org = org.getDynamicObject("parent");
        }
        return company;
    }

    /** The root of the org view: the first org of that view without a parent; null when there is none. */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        List<DynamicObject> roots = DataStore.get().find("bos_org", new QFilter[]{
                new QFilter("orgview", "=", param.getOrgViewNumber()), new QFilter("parent", "=", 0L)});
        if (roots.isEmpty()) {
            return null;
        }
        DynamicObject root = roots.get(0);
        TreeNode node = new TreeNode();
        node.setId(String.valueOf(root.getLong("id")));
        node.setText(root.getString("name"));
        return node;
    }
}
