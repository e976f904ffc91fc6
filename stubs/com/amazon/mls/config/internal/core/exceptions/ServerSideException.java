/*
 * Stand-in for the MLS core library's failure on the server's side (rejection, no reply).
 */
package com.amazon.mls.config.internal.core.exceptions;

public class ServerSideException extends Exception {
    public ServerSideException(String message) {
        super(message);
    }

    public ServerSideException(String message, Throwable cause) {
        super(message, cause);
    }
}
