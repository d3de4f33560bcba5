/*
 * Shared rules for turning a weight config row into a score. The row's properties field holds
 * comma-separated field names, and a record earns the row's weight when all of them, or any of
 * them, are non-empty. The entry-level rule scans records until one passes the all-fields rule.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.integrity;

import java.util.Arrays;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

public abstract class AbstractResumeWeight implements ResumeWeight {

    protected String PROPERTIES = "properties";
    protected String WEIGHT = "weight";
    protected String MODULAR = "modular";

    /**
     * 至少一条数据字段全部不为空则权重生效
     */
    protected int calculateIntegrityEntryRequired(DynamicObjectCollection collection, DynamicObject config) {
        int weight = 0;
        for (DynamicObject dy : collection) {
            // Stops at the first record earning a positive weight; no records, or none complete,
            // gives 0.
            weight = calculateIntegrityAllRequired(dy, config);
            if (weight > 0) {
                break;
            }
        }
        return weight;
    }

    /**
     * 字段全部不为空才启用权重
     */
    protected int calculateIntegrityAllRequired(DynamicObject dy, DynamicObject configDy) {
        String[] fieldArray = getFields(configDy);
        Optional<String> optional = Arrays.stream(fieldArray)
            .filter(field -> ResumeDyUtil.isEmpty(dy.get(field)))
            .findFirst();

        // Empty properties yield no fields, so nothing is missing and the full weight is returned.
        if (optional.isPresent()) {
            return 0;
        }

        return configDy.getInt(WEIGHT);
    }

    /**
     * 任一字段不为空，则启用权重
     */
    protected int calculateIntegrityAnyProperties(DynamicObject dy, DynamicObject configDy) {
        String[] fieldArray = getFields(configDy);
        Optional<String> optional = Arrays.stream(fieldArray)
            .filter(field -> !ResumeDyUtil.isEmpty(dy.get(field)))
            .findFirst();

        if (optional.isPresent()) {
            return configDy.getInt(WEIGHT);
        }
        return 0;
    }

    protected String[] getFields(DynamicObject config) {
        String properties = config.getString(PROPERTIES);
        if (HRStringUtils.isEmpty(properties)) {
            return new String[0];
        }
        return properties.split(",");
    }


}
