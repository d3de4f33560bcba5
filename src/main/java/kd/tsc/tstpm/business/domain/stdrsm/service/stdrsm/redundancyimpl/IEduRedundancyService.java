/*
 * Treats two education rows as one when school name, other school name, education and specialty
 * name all match after getKey's normalization.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.redundancyimpl;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * 教育经历重复数据服务：学校、学历、专业相同视为同一段教育经历
 */
public class IEduRedundancyService extends AbstractRedundancyService {

    /**
     * Each field is one position in the key.
     */
    private static final List<String> KEY_FIELDS = ImmutableList.of("schoolname", "othschname", "education", "specialtyname");

    @Override
    protected List<String> getKeyFields() {
        return KEY_FIELDS;
    }
}
