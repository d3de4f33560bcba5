/*
 * Treats two language-ability rows as one when both the language name and the other language type
 * match after getKey's normalization.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.redundancyimpl;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * 语言能力重复数据服务：语种相同视为同一项语言能力
 */
public class ILangAblRedundancyService extends AbstractRedundancyService {

    /**
     * Each field is one position in the key.
     */
    private static final List<String> KEY_FIELDS = ImmutableList.of("languagename", "othlanguagetype");

    @Override
    protected List<String> getKeyFields() {
        return KEY_FIELDS;
    }
}
