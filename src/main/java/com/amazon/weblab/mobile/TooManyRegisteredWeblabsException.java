/*
 * Unchecked IllegalStateException subtype that addWeblab declares when too many weblabs are
 * registered.
 */
package com.amazon.weblab.mobile;

public class TooManyRegisteredWeblabsException extends IllegalStateException {
    public TooManyRegisteredWeblabsException(String detailMessage) {
        super(detailMessage);
    }
}
