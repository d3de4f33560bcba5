/*
 * Contract for enums that pair a stored code with a display value.
 */
package kd.tsc.tsrbs.common.enums;

/**
 * 通用枚举：编码与值。
 */
public interface CommonEnum {

    String getCode();

    String getValue();
}
