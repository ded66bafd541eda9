package com.midanor.commons.utils.env;

/**
 * Exception denoting that the specified class has no default constructor.
 */
public class NoDefaultConstructorException extends RuntimeException {
    /**
     * Keeps the cause. The message is fixed and names no class.
     */
    public NoDefaultConstructorException(Throwable throwable) {
        super("No default constructor defined in class", throwable);
    }
}
