package kd.tsc.tsrbs.common.utils;

import kd.tsc.tsrbs.common.enums.CommonEnum;

/**
 * 枚举工具。
 */
public class EnumUtils {

    private EnumUtils() {
    }

    /**
     * The constant of the enum whose code equals code, or null when none has it.
     */
    public static <T extends CommonEnum> T getEnumByCode(String code, Class<T> enumClass) {
        for (T constant : enumClass.getEnumConstants()) {
            if (constant.getCode() != null && constant.getCode().equals(code)) {
                return constant;
            }
        }
        return null;
    }
}
