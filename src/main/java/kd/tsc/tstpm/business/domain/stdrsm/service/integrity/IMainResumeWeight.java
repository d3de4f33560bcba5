/*
 * Computes the main resume record's completeness weight: the sum, over the weight configs, of
 * calculateIntegrityAllRequired for the first row.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.integrity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 简历主实体的权重：每条配置的字段全部有值时得该配置的权重
 */
public class IMainResumeWeight extends AbstractResumeWeight {

    @Override
    public int integrityResume(DynamicObjectCollection collection, List<DynamicObject> configList) {
        // Null or empty input gives 0, so a missing main record scores nothing.
        if (configList == null || collection == null || collection.isEmpty()) {
            return 0;
        }
        // Only the first row is scored, as the main entity holds one record per resume.
        DynamicObject resumeDy = collection.get(0);
        int weight = 0;
        for (DynamicObject config : configList) {
            weight += calculateIntegrityAllRequired(resumeDy, config);
        }
        return weight;
    }
}
