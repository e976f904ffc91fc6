/*
 * Carries the outcome of a failed operation. It holds an ErrorCode, which defaults to
 * FAILED_UNKNOWN_ERROR until set, and optionally the OkHttp Response and the Exception behind the
 * failure; each of these stays null if never set. getErrorCodeFromErrorString turns an error name
 * received as text into an ErrorCode and folds any unknown name into FAILED_UNKNOWN_ERROR.
 */
package com.amazon.multimodal.smarthome.commons.common;

import com.squareup.okhttp.Response;

public class ErrorInfo {

    private ErrorCode mErrorCode = ErrorCode.FAILED_UNKNOWN_ERROR;
    private Response mHttpResponse = null;
    private Exception exception;

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.mErrorCode = errorCode;
    }


    public Response getHttpResponse() {
        return mHttpResponse;
    }

    public void setHttpResponse(Response mHttpResponse) {
        this.mHttpResponse = mHttpResponse;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Matches the exact constant name, case included: "DOOR_OPEN" gives DOOR_OPEN, while
     * "door_open" or "NOT_A_CODE" gives FAILED_UNKNOWN_ERROR. A null string is not caught, because
     * Enum.valueOf throws NullPointerException for it.
     */
    public static ErrorCode getErrorCodeFromErrorString(String errorString){
        ErrorCode errorCode;
        try{
            errorCode = ErrorCode.valueOf(errorString);
        }catch (IllegalArgumentException ilArgEx){
            errorCode = ErrorCode.FAILED_UNKNOWN_ERROR;
        }

        return errorCode;
    }

    /**
     * The constant names are the strings getErrorCodeFromErrorString matches. Renaming one,
     * including the mixed-case ones at the end, changes which incoming strings map to it.
     */
    public enum ErrorCode {
        ALREADY_IN_OPERATION,
        AMAZONBRIDGEOFFLINEEXCEPTION,
        AMZN_BRIDGE_ISSUE,
        APPLIANCEDRIVERHOSTINGSERVICEEXCEPTION,
        APPLIANCEDRIVERHOSTINGSERVICECLIENTEXCEPTION,
        BRIDGE_UNREACHABLE,
        CHILD_LOCK,
        COOK_DURATION_TOO_LONG,
        DOOR_CLOSED_TOO_LONG,
        DOOR_OPEN,
        ENDPOINT_BUSY,
        ENDPOINT_LOW_POWER,
        ENDPOINT_UNREACHABLE,
        EXPIRED_AUTHORIZATION_CREDENTIAL,
        FAILED_CLIENT_ERROR,
        FAILED_NAME_ALREADY_EXISTS,
        FAILED_NAME_EMPTY,
        FAILED_REQUEST_TIMED_OUT,
        FAILED_SERVER_ERROR,
        FAILED_UNKNOWN_ERROR,
        FAILURE_TO_SEND,
        FIRMWARE_OUT_OF_DATE,
        GROUP_BRIDGE_UNREACHABLE,
        GROUP_CONTROL_PARTIALLY_SUCCESSFUL,
        GROUP_ENDPOINT_UNREACHABLE,
        HARDWARE_MALFUNCTION,
        INCOMPATIBLEAPPLIANCEDRIVERRESPONSEEXCEPTION,
        INTERNAL_ERROR,
        INVALID_DIRECTIVE,
        INVALID_VALUE,
        JSONEXCEPTION,
        MISSING_CAPABILITY,
        NO_SUCH_ENDPOINT,
        PREHEAT_REQUIRED,
        PROBE_REQUIRED,
        RATE_LIMIT_EXCEEDED,
        REMOTE_START_NOT_SUPPORTED,
        REMOVE_PROBE,
        REMOTE_START_DISABLED,
        UNWILLING_TO_SET_VALUE,
        CONSENT_NOT_GRANTED,
        TEMPERATURE_VALUE_OUT_OF_RANGE,
        RequestedSetpointsTooCloseException,
        UnsupportedV2DeviceForQueryException,
    }
}
