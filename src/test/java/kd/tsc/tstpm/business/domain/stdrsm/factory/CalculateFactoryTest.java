package kd.tsc.tstpm.business.domain.stdrsm.factory;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.stdrsm.service.calculate.CalculateService;
import kd.tsc.tstpm.business.domain.stdrsm.service.calculate.EduCalculateServiceImpl;
import kd.tsc.tstpm.business.domain.stdrsm.service.calculate.WorkCalculateServiceImpl;

class CalculateFactoryTest extends StoreTestBase {

    @Test
    void educationAndWorkRowsHaveOneSharedCalculateServiceEach() {
        CalculateService education = CalculateFactory.createCalculateExample("tstpm_stdeduexp");
        CalculateService work = CalculateFactory.createCalculateExample("tstpm_stdworkexp");

        assertTrue(education instanceof EduCalculateServiceImpl);
        assertTrue(work instanceof WorkCalculateServiceImpl);
        assertSame(education, CalculateFactory.createCalculateExample("tstpm_stdeduexp"));
        assertSame(work, CalculateFactory.createCalculateExample("tstpm_stdworkexp"));
        // other rows have none
        assertNull(CalculateFactory.createCalculateExample("tstpm_stdlangabl"));
        assertNull(CalculateFactory.createCalculateExample("tstpm_stdlangabl"));
    }
}
