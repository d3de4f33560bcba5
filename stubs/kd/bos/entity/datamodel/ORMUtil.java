// Stand-in for the host platform's ORM utilities: the full name of an administrative division from the store.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.DataStore;

import org.apache.commons.lang3.StringUtils;

public class ORMUtil {
    private ORMUtil() {
    }

    /**
     * The names of the division and of its parents, from the top down, joined; null when there is no id or no
     * such division in bd_admindivision.
     */
    public static String getAdminDivisionFullName(String divisionId) {
        if (StringUtils.isBlank(divisionId)) {
            return null;
        }
        DynamicObject division = DataStore.get().load("bd_admindivision", divisionId);
        if (division == null) {
            return null;
        }
        StringBuilder fullName = new StringBuilder();
        for (DynamicObject d = division; d != null; d = d.getDynamicObject("parent")) {
            fullName.insert(0, d.getString("name"));
        }
        return fullName.toString();
    }
}
