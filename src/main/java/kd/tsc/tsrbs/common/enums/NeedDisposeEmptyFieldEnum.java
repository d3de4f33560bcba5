/*
 * Lists the experience-list field keys whose empty values are to be shown as "-", and answers
 * whether a given key is one of them.
 */
package kd.tsc.tsrbs.common.enums;

/**
 * 经历列表中值为空时需要显示为“-”的字段（获奖名称、证书名称、技能、语言能力等）。
 */
public enum NeedDisposeEmptyFieldEnum {

    AWARD_NAME("awardname"),
    CERTIFICATE_TITLE("certificatetitle"),
    PATENT_NAME("patentname"),
    SKILL_NAME("skillname"),
    MASTERY("mastery.name"),
    LISTEN_SPEAK("listandspkabl.name"),
    SPOKEN("spoken.name"),
    READ("read.name"),
    LITERACY("literacy.name");

    private final String fieldKey;

    NeedDisposeEmptyFieldEnum(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /**
     * 列表字段是否需要处理空值
     */
    public static boolean isExist(String fieldKey) {
        for (NeedDisposeEmptyFieldEnum field : values()) {
            // The match is exact and case-sensitive on the whole key, so "mastery.name" matches
            // but "mastery" does not, and a null key gives false.
            if (field.fieldKey.equals(fieldKey)) {
                return true;
            }
        }
        return false;
    }
}
