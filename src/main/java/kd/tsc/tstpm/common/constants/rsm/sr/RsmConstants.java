/*
 * Lists the field keys that make up a resume's basic information; the array is public and shared,
 * so callers must not modify it.
 */
package kd.tsc.tstpm.common.constants.rsm.sr;

/**
 * 简历常量
 */
public class RsmConstants {

    /**
     * 简历基本信息字段
     */
    public static final String[] KEY_PREINFO_FIELDS = {"fullname", "gender", "natreg", "birthday", "partwt",
            "jobstatus", "isrelationwork", "nation", "rgstprmtrsd", "politicsstatus", "nativeplace",
            "phone", "email", "isrelationwork"};

    private RsmConstants() {
    }
}
