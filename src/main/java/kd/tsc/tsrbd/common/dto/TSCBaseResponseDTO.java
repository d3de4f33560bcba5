/*
 * Serializable response wrapper built through two factories. success sets code SUCCESS_CODE with
 * optional data and no message. fail sets success to false with the error enum's code and a
 * message, and leaves data null. The setters are public, so any field can still be changed after
 * creation.
 */
package kd.tsc.tsrbd.common.dto;

import java.io.Serializable;

import kd.tsc.tsrbd.common.enums.TSCErrorCodeEnum;

/**
 * 接口统一返回：是否成功、错误码、信息与数据
 */
public class TSCBaseResponseDTO implements Serializable {

    private static final long serialVersionUID = 6026430473640367211L;

    public static final String SUCCESS_CODE = "200";

    private boolean success;

    private String code;

    private String message;

    private Object data;

    public static TSCBaseResponseDTO success() {
        // Gives a successful response whose data and message are both null.
        return success(null);
    }

    public static TSCBaseResponseDTO success(Object data) {
        TSCBaseResponseDTO response = new TSCBaseResponseDTO();
        response.setSuccess(true);
        response.setCode(SUCCESS_CODE);
        response.setData(data);
        return response;
    }

    public static TSCBaseResponseDTO fail(TSCErrorCodeEnum errorCode, String message) {
        TSCBaseResponseDTO response = new TSCBaseResponseDTO();
        response.setSuccess(false);
        // errorCode must not be null, because getCode is called on it directly.
        response.setCode(errorCode.getCode());
        response.setMessage(message);
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
