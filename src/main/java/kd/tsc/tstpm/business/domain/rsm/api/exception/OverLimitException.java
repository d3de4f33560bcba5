/*
 * Unchecked exception that carries only a message and adds no other state.
 */
package kd.tsc.tstpm.business.domain.rsm.api.exception;

public class OverLimitException extends RuntimeException{
    private static final long serialVersionUID = 1L;

    public OverLimitException(String message) {
        super(message);
    }
}
