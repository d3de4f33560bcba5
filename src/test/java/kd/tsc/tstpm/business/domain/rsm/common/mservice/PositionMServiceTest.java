/*
 * Checks that updating the candidate count of a position id with nothing stored ends in
 * TSCBizException.
 */
package kd.tsc.tstpm.business.domain.rsm.common.mservice;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.StoreTestBase;

class PositionMServiceTest extends StoreTestBase {

    @Test
    void aFailedCallOfThePositionServiceIsRethrown() {
        assertThrows(TSCBizException.class, () -> PositionMService.updateCandidateNumByPositionId(404L, 1L));
    }
}
