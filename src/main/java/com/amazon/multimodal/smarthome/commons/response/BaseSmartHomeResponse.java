/*
 * The outcome that every response class in this package inherits: a success flag that stays false
 * until set, and an error description that stays null until set.
 */
package com.amazon.multimodal.smarthome.commons.response;

import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;

public class BaseSmartHomeResponse {
    private boolean mIsSuccess;
    private ErrorInfo mErrorInfo;
    public boolean isSuccess() {
        return mIsSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.mIsSuccess = isSuccess;
    }

    public ErrorInfo getErrorInfo() {
        return mErrorInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        mErrorInfo = errorInfo;
    }
}
