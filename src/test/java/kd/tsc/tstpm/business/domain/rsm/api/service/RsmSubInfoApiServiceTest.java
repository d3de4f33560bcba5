/*
 * Tests RsmSubInfoApiService's generic save, query and delete of a resume's sub-rows, using work
 * experience as the example. The query takes a map holding the resume id, the number of an open
 * API service record and the entity name. The test stores that record with id, companyname and
 * startdate as response fields. Rows for two resumes show that each query and delete touches only
 * the rows it names.
 */
package kd.tsc.tstpm.business.domain.rsm.api.service;

import static kd.tsc.tstpm.business.domain.rsm.api.service.ResumeServiceTest.row;
import static kd.tsc.tstpm.business.domain.rsm.api.service.ResumeServiceTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.dto.TSCBaseResponseDTO;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.StoreTestBase;

class RsmSubInfoApiServiceTest extends StoreTestBase {
    private static final String WORK = "tstpm_rsmworkexp";
    private final RsmSubInfoApiService service = RsmSubInfoApiService.getInstance();

    private List<String> companies(Object rsmId) {
        // The second argument is the number of the API record saved in the test. The names are
        // sorted, so the assertions do not depend on the order the query returns.
        TSCBaseResponseDTO response = service.queryRsmSubInfo(row("id", rsmId), "rsmworkexp_query", WORK);
        assertTrue(response.isSuccess());
        return Arrays.stream((DynamicObject[]) response.getData()).map(dy -> dy.getString("companyname"))
            .sorted().collect(Collectors.toList());
    }

    @Test
    void rowsAreSavedUpdatedReadWithTheApisFieldsAndDeleted() {
        HRBaseServiceHelper apiHelper = new HRBaseServiceHelper("open_apiservice_new");
        DynamicObject api = apiHelper.generateEmptyDynamicObject();
        api.set("number", "rsmworkexp_query");
        // Each listed field becomes one row of the record's response entries.
        for (String field : new String[] {"id", "companyname", "startdate"}) {
            api.getDynamicObjectCollection("respentryentity").addNew().set("respparamname", field);
        }
        apiHelper.saveOne(api);
        long rsmId = save("tstpm_rsm", "fullname", "Li Lei").getLong("id");
        long otherRsmId = save("tstpm_rsm", "fullname", "Han Meimei").getLong("id");

        // One call stores rows for two resumes, and both "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd"
        // dates are accepted.
        assertTrue(service.saveRsmSubInfo(rows(row("rsm", rsmId, "companyname", "ACME", "startdate", "2015-07-01 00:00:00"),
            row("rsm", rsmId, "companyname", "Initech", "startdate", "2013-07-01"),
            row("rsm", otherRsmId, "companyname", "Globex")), WORK).isSuccess());
        DynamicObject acme = new HRBaseServiceHelper(WORK).queryOne("id,startdate", new QFilter("companyname", "=", "ACME").toArray());
        assertEquals("2015-07-01", new SimpleDateFormat("yyyy-MM-dd").format(acme.getDate("startdate")));

        // A map with an id updates that row, while a map with rsm and no id adds one. Li Lei then
        // has ACME Ltd, Hooli and Initech.
        service.saveRsmSubInfo(rows(row("id", acme.getLong("id"), "companyname", "ACME Ltd"), row("rsm", rsmId, "companyname", "Hooli")), WORK);
        // the resume id may come as text
        assertEquals(Arrays.asList("ACME Ltd", "Hooli", "Initech"), companies(String.valueOf(rsmId)));

        // Delete takes a map holding the row id.
        assertTrue(service.delRsmSubInfo(row("id", acme.getLong("id")), WORK).isSuccess());
        assertEquals(Arrays.asList("Hooli", "Initech"), companies(rsmId));
        // Han Meimei's row is untouched by the other resume's update and delete.
        assertEquals(Arrays.asList("Globex"), companies(otherRsmId));
        // a date that cannot be read stops the save
        assertThrows(TSCBizException.class, () -> service.saveRsmSubInfo(rows(row("rsm", rsmId, "startdate", "2013/07/01")), WORK));
        // Still two rows, so the failed save added nothing.
        assertEquals(2, companies(rsmId).size());
    }
}
