/*
 * Unchecked exception that session storage wraps its failures in, so callers need not declare or
 * catch it.
 */
package com.amazon.multimodal.smarthome.session;

public class SmartHomeSessionException extends RuntimeException {

    public SmartHomeSessionException() {
        super();
    }

    public SmartHomeSessionException(String cause) {
        super(cause);
    }

    public SmartHomeSessionException(Throwable cause) {
        super(cause);
    }

    public SmartHomeSessionException(String cause, Throwable throwable) {
        super(cause, throwable);
    }
}
