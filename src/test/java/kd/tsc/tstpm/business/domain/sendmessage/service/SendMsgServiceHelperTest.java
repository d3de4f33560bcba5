/*
 * Tests that the operator's org name becomes departmentname and the nearest ancestor marked
 * iscompany becomes companyname. When no company lies above, the group org is used instead.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.StoreTestBase;

class SendMsgServiceHelperTest extends StoreTestBase {

    @Test
    void operatorDepartmentAndCompany() {
        save("bos_org", "id", 2000L, "name", "Acme Group", "orgview", "01");
        save("bos_org", "id", 2002L, "name", "Acme Ltd", "iscompany", true, "parent", 2000L);
        save("bos_org", "id", 2003L, "name", "Sales", "parent", 2002L);
        save("bos_org", "id", ORG_ID, "name", "Team A", "parent", 2003L);
        Map<String, Object> params = new HashMap<>();
        SendMsgServiceHelper.getInstance().setOperatorParam(params);
        assertEquals("Team A|Acme Ltd", params.get("departmentname") + "|" + params.get("companyname"));

        // Re-saving ORG_ID directly under the group leaves no company ancestor, so companyname
        // falls back to "Acme Group".
        save("bos_org", "id", ORG_ID, "name", "Board", "parent", 2000L);
        SendMsgServiceHelper.getInstance().setOperatorParam(params);
        assertEquals("Board|Acme Group", params.get("departmentname") + "|" + params.get("companyname"));
    }
}
