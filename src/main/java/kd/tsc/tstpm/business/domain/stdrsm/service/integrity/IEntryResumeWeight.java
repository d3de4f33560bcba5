/*
 * Computes a resume entry's completeness weight as the sum, over the weight configs, of what
 * calculateIntegrityEntryRequired gives for each config.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.integrity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 简历分录（各类经历）的权重：至少一行的配置字段全部有值时得该配置的权重
 */
public class IEntryResumeWeight extends AbstractResumeWeight {

    @Override
    public int integrityResume(DynamicObjectCollection collection, List<DynamicObject> configList) {
        // A null config list or null collection gives 0; an empty collection still goes through
        // each config.
        if (configList == null || collection == null) {
            return 0;
        }
        int weight = 0;
        for (DynamicObject config : configList) {
            weight += calculateIntegrityEntryRequired(collection, config);
        }
        return weight;
    }
}
