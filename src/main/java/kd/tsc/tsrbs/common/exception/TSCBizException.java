/*
 * Unchecked wrapper that carries a business-processing failure up as its cause.
 */
package kd.tsc.tsrbs.common.exception;

/**
 * 招聘业务异常：包装业务处理中出现的异常，不需要调用方声明。
 */
public class TSCBizException extends RuntimeException {

    private static final long serialVersionUID = -6187301540357254217L;

    public TSCBizException(Throwable cause) {
        super(cause);
    }
}
