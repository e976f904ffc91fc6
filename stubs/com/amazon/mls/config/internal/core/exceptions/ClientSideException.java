/*
 * Stand-in for the MLS core library's failure on this side (bad input, local I/O).
 */
package com.amazon.mls.config.internal.core.exceptions;

public class ClientSideException extends Exception {
    public ClientSideException(String message) {
        super(message);
    }

    public ClientSideException(String message, Throwable cause) {
        super(message, cause);
    }
}
