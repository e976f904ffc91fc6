/*
 * Checked exception for weblab failures; its four constructors pass the message and cause straight
 * to Exception.
 */
package com.amazon.weblab.mobile.model;

/**
 * Exception class for all weblab related exceptions.
 */
public class MobileWeblabException extends Exception {

    public MobileWeblabException() {
        super();
    }

    public MobileWeblabException(final String detailMessage) {
        super(detailMessage);
    }

    public MobileWeblabException(final Throwable throwable) {
        super(throwable);
    }

    public MobileWeblabException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

}
