package kd.tsc.tstpm.business.domain.stdrsm.service.integrity.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.stdrsm.helper.DetailTestData;

class IntegrityFactoryTest extends StoreTestBase {

    @BeforeEach
    void weights() {
        Object[][] weights = {{"tstpm_stdrsm", 20, "fullname,phone"}, {"tstpm_stdrsm", 10, "email"},
            {"tstpm_stdeduexp", 30, "startdate,endingdate"}, {"tstpm_stdworkexp", 40, "companyname"}};
        for (Object[] weight : weights) {
            long resume = save("bos_entityobject", "number", weight[0]).getLong("id");
            save("tstpm_rsmintegrity", "resume", resume, "weight", weight[1], "properties", weight[2]);
        }
    }

    @Test
    void standardResumeScoresItsVersionAndTheRowsOfIt() {
        DynamicObject liLei = DetailTestData.stdRsm("Li Lei", "1", "phone", "13800000000");
        long vid = liLei.getLong("sourcevid");
        // one complete row earns the weight, an incomplete one nothing; only rows of the version count
        save("tstpm_stdeduexp", "stdrsm", vid, "startdate", new Date());
        save("tstpm_stdeduexp", "stdrsm", vid, "startdate", new Date(), "endingdate", new Date());
        save("tstpm_stdworkexp", "stdrsm", liLei.getLong("id"), "companyname", "Acme");
        assertEquals(50, IntegrityFactory.getResumeIntegrityService("tstpm_stdrsm").calculateResumeIntegrity(vid));

        save("tstpm_stdworkexp", "stdrsm", vid, "companyname", "Acme");
        assertEquals(90, IntegrityFactory.getResumeIntegrityService("tstpm_stdrsm").calculateResumeIntegrity(vid));
    }

    @Test
    void resumeScoresByTheWeightsOfTheMatchingStandardEntities() {
        long rsm = save("tstpm_srrsm", "fullname", "Zhang San", "phone", "13700000000", "email", "z@example.com").getLong("id");
        save("tstpm_srrsmworkexp", "rsm", rsm, "companyname", "Acme");
        save("tstpm_srrsmeduexp", "rsm", rsm, "startdate", new Date());

        assertEquals(70, IntegrityFactory.getResumeIntegrityService("tstpm_rsm").calculateResumeIntegrity(rsm));
        assertNull(IntegrityFactory.getResumeIntegrityService("tstpm_srrsm"));
    }
}
