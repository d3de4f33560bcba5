/*
 * Gives each interface error kind a text code that follows the HTTP status numbers: missing
 * parameter 400, missing data 404, business failure 500.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 接口错误码
 */
public enum TSCErrorCodeEnum {

    /**
     * 参数缺失
     */
    PARAM_MISS("400"),
    /**
     * 数据不存在
     */
    DATA_NOT_FOUND("404"),
    /**
     * 业务异常
     */
    BUSINESS_ERROR("500");

    private final String code;

    TSCErrorCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
