/*
 * Treats two work rows as one when company name, position name and start date match; the start
 * date is compared by day.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.redundancyimpl;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * 工作经历重复数据服务：公司、职位、开始时间相同视为同一段工作经历
 */
public class IWorkRedundancyService extends AbstractRedundancyService {

    /**
     * Each field is one position in the key.
     */
    private static final List<String> KEY_FIELDS = ImmutableList.of("companyname", "positionname", "startdate");

    @Override
    protected List<String> getKeyFields() {
        return KEY_FIELDS;
    }
}
