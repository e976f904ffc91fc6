/*
 * Plain holder for an entity error's code, message and data strings. Each starts empty, and the
 * setters store whatever they are given, null included.
 */
package com.amazon.multimodal.smarthome.commons.error;

public class EntityErrorInfo {
    private String mCode = "";
    private String mMessage = "";
    private String mData = "";

    public void setCode(final String code) {
        this.mCode = code;
    }

    public void setData(final String data) {
        this.mData = data;
    }

    public void setMessage(final String message) {
        this.mMessage = message;
    }

    public String getCode() {
        return this.mCode;
    }

    public String getData() {
        return this.mData;
    }

    public String getMessage() {
        return this.mMessage;
    }

    @Override
    public String toString() {
        // For code "E1", message "m" and data "d" this gives " Code:E1 Message:m mData:d",
        // including the leading space.
        return " Code:" + this.mCode + " Message:" + this.mMessage + " mData:" + this.mData;
    }
}
