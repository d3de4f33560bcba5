// Stand-in for the host platform's business exception: unchecked, carrying an error code.
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(message(errorCode, args));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String message(ErrorCode errorCode, Object... args) {
        if (errorCode == null) {
            return null;
        }
        String message = errorCode.getMessage();
        return message != null && args != null && args.length > 0 ? MessageFormat.format(message, args) : message;
    }
}
