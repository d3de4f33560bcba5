/*
 * Masks talent-pool texts. Names keep their first character, emails keep the first character
 * before the @, and a fixed six-asterisk text replaces whole names or codes.
 */
package kd.tsc.tstpm.common.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 人才库脱敏工具：无权查看的名称、编码和邮箱以*代替
 */
public class TalentPoolDeseUtil {

    private static final String MASK = "*";

    /**
     * 固定的脱敏文本，替代整个名称或编码
     */
    private static final String FIXED_NAME = "******";

    private TalentPoolDeseUtil() {
    }

    /**
     * 保留姓名首字，其余以*代替，如"张小明"为"张**"
     *
     * @param name 姓名
     * @return 脱敏后的姓名，空值原样返回
     */
    public static String replacePartName(String name) {
        if (StringUtils.isEmpty(name)) {
            return name;
        }
        // Length is counted in UTF-16 chars, so a one-character name comes back unchanged.
        return name.charAt(0) + StringUtils.repeat(MASK, name.length() - 1);
    }

    /**
     * @return 固定的脱敏文本
     */
    public static String replaceFixedName() {
        return FIXED_NAME;
    }

    /**
     * 邮箱@前的部分保留首字符，其余以*代替，如"lilei@a.com"为"l****@a.com"
     *
     * @param email 邮箱
     * @return 脱敏后的邮箱，空值原样返回
     */
    public static String replaceEmailX(String email) {
        if (StringUtils.isEmpty(email)) {
            return email;
        }
        int end = email.indexOf('@');
        if (end < 0) {
            end = email.length();
        }
        // Without an @, everything after the first character is masked ("lilei" gives "l****"); a
        // text that starts with @ is returned unchanged.
        if (end == 0) {
            return email;
        }
        return email.charAt(0) + StringUtils.repeat(MASK, end - 1) + email.substring(end);
    }
}
