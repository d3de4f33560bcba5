/*
 * Maps a resume page identifier to the attention type stored on attention records; only the
 * candidate detail page is registered, with type "0".
 */
package kd.tsc.tstpm.common.enums.stdrsm;

/**
 * 关注的简历类型：页面标识与关注记录 attresumetype 的对应
 */
public enum ResumeAttentionEnum {

    /**
     * 候选人（标准简历）详情
     */
    CANDIDATE_DETAIL("tstpm_candidate_detail", "0");

    /**
     * 页面标识
     */
    private final String name;

    /**
     * 关注的简历类型
     */
    private final String number;

    ResumeAttentionEnum(String name, String number) {
        this.name = name;
        this.number = number;
    }

    /**
     * 按页面标识取关注的简历类型，未知页面为 null
     */
    public static String getNumberByName(String name) {
        // Any other page identifier, or null, returns null.
        for (ResumeAttentionEnum value : values()) {
            if (value.name.equals(name)) {
                return value.number;
            }
        }
        return null;
    }
}
