/*
 * Maps a standard-resume entity code to its key in the rule-engine input. Each constant's value is
 * both the entity code and that key, so a lookup only confirms that the code is registered.
 */
package kd.tsc.tstpm.business.domain.talentpool.enums;

/**
 * 标准简历各实体与规则引擎入参键的对应关系。
 * 只有在此登记的实体才会放入规则引擎的入参，入参键为实体编码。
 */
public enum AddResumeEntryEnum {

    /**
     * 标准简历主实体
     */
    KEY_STD_RSM("tstpm_stdrsm"),
    /**
     * 教育经历
     */
    KEY_STD_EDU_EXP("tstpm_stdeduexp"),
    /**
     * 工作经历
     */
    KEY_STD_WORK_EXP("tstpm_stdworkexp"),
    /**
     * 项目经历
     */
    KEY_STD_PRJ_EXP("tstpm_stdprjexp"),
    /**
     * 语言能力
     */
    KEY_STD_LANG_ABL("tstpm_stdlangabl"),
    /**
     * 亲属关系
     */
    KEY_STD_RELATION_WORK("tstpm_stdrelationwork");

    private final String value;

    AddResumeEntryEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 根据实体编码取规则引擎入参键（即该实体编码），未登记的实体返回null
     *
     * @param key 实体编码
     * @return 入参键
     */
    public static String getValue(String key) {
        // Scans all six constants: "tstpm_stdeduexp" returns "tstpm_stdeduexp", while an
        // unregistered code or null returns null.
        for (AddResumeEntryEnum entryEnum : values()) {
            if (entryEnum.value.equals(key)) {
                return entryEnum.value;
            }
        }
        return null;
    }
}
