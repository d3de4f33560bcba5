/*
 * Immutable outcome of a business call. The two factories fix its shape: a success carries data
 * and a null message, and a failure carries a message and null data. isSuccess tells callers which
 * getter holds the useful value.
 */
package kd.sdk.tsc.common.vo;

import java.io.Serializable;

/**
 * 业务处理结果：是否成功、提示信息和返回数据。
 */
public class BizResult<T> implements Serializable {

    private static final long serialVersionUID = -3081744296407310238L;

    private final boolean success;
    private final String message;
    private final T data;

    private BizResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static <T> BizResult<T> success(T data) {
        return new BizResult<>(true, null, data);
    }

    public static <T> BizResult<T> fail(String message) {
        return new BizResult<>(false, message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
