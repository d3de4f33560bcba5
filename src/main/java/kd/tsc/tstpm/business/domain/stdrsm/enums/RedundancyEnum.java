/*
 * Lists the duplicate-candidate detail entries, each holding the entity number that getName
 * returns and that RedundancyFactory uses as its lookup key.
 */
package kd.tsc.tstpm.business.domain.stdrsm.enums;

/**
 * 重复候选人明细枚举
 */
public enum RedundancyEnum {

    /**
     * 教育经历
     */
    STD_RSM_EDU("tstpm_stdeduexp"),

    /**
     * 工作经历
     */
    STD_RSM_WORK("tstpm_stdworkexp"),

    /**
     * 项目经历
     */
    STD_RSM_PRJ("tstpm_stdprjexp"),

    /**
     * 语言能力
     */
    STD_RSM_LANG_ABL("tstpm_stdlangabl");

    private final String number;

    RedundancyEnum(String number) {
        this.number = number;
    }

    public String getName() {
        return number;
    }
}
