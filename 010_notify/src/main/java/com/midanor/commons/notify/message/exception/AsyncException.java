/*
 * Unchecked exception for the notify messaging layer, so callers need not declare it. Its four
 * constructors mirror RuntimeException's forms.
 */
package com.midanor.commons.notify.message.exception;

public class AsyncException extends RuntimeException {
    public AsyncException() {
    }

    public AsyncException(String message) {
        super(message);
    }

    public AsyncException(Throwable cause) {
        super(cause);
    }

    public AsyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
