/*
 * Runs an HttpRequest on a background thread through CommonUtils.runOnBGThread and reports the
 * result to an HttpCallback. execute records whether it was called on the main thread. The
 * background run reads that flag to decide whether handleResponse runs back on the UI thread or
 * stays on the background thread. On failure, the Status is first mapped to an ErrorInfo. When
 * that mapping gives FAILED_UNKNOWN_ERROR and a raw Response exists, the error is mapped again
 * from the HTTP status code.
 */
package com.amazon.multimodal.smarthome.capabilities.httpmanager;

import android.os.Looper;
import android.util.Pair;

import com.amazon.multimodal.smarthome.capabilities.utils.HttpUtils;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.CommonUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.util.Locale;

/**
 * Dispatches the HTTP request and the specified callbacks. Handles the routing of http requests.
 */

public class HttpTask {

    private static final SHLogger logger =
            new SHLogger("SMARTHOMECAPABILITIES: ", HttpTask.class.getSimpleName());


    /* HTTP-REQUEST */
    private final HttpRequest mRequest;
    /**
     * Never null; the constructor rejects a null callback.
     */
    private final HttpCallback mCallback;
    /**
     * Forwarded to makeRequest, which uses it only for PUT and POST.
     */
    private final byte[] mRequestBodyBytes;
    /**
     * A null value makes makeRequest send its fixed English Accept-Language.
     */
    private final Locale mRequestLocale;

    private final OkHttpClient mHttpClient;

    /* True if caller of execute() has UI thread origin */
    private boolean mIsCallerOnMainThread = false;

    /**
     * Creates an HttpTask to execute the HTTP request. Provide a callback
     * to indicate whether the requests completed successfully, and if not, why.
     *
     * @param request  an: {@link HttpRequest}), which defines the request URI and HTTP method.
     * @param callback a {@link HttpCallback}.  Description of callback return parameters is
     *                 specified above in @{@link HttpCallback}
     */
    public HttpTask(HttpRequest request, HttpCallback callback, OkHttpClient client, byte[] requestBodyBytes,
                    Locale locale) {
        if (callback == null) {
            throw new IllegalArgumentException("HttpTask callback must not be null");
        }

        mHttpClient = client;
        mRequest = request;
        mCallback = callback;
        mRequestBodyBytes = requestBodyBytes;
        mRequestLocale = locale;
    }

    private void setIsCallerOnMainThread() {
        // On a thread without a Looper, myLooper returns null, which never equals the main looper,
        // so the flag is false.
        this.mIsCallerOnMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    private boolean isCallerOnMainThread() {
        return mIsCallerOnMainThread;
    }

    /**
     * Executes the request. Not Thread-safe.
     * It is the caller's responsibility to ensure that only one execute() is invoked at once.
     *
     * @param requestProperties string key-value pairs defining request headers. If none, this argument may be omitted.
     */
    public void execute(final Pair<String, String>... requestProperties) {
        // Must be recorded here, before the hop, because inside the runnable the current thread is
        // the background one.
        setIsCallerOnMainThread();

        CommonUtils.runOnBGThread(new Runnable() {
            @Override
            public void run() {
                getNetworkResponse(requestProperties);
            }
        });
    }

    private void getNetworkResponse(final Pair<String, String>... requestProperties) {
        logger.methodEntry("getNetworkResponse");
        // The blocking network call runs here, on the background thread.
        final HttpRequest.Status status = mRequest.makeRequest(mHttpClient, requestProperties, mRequestBodyBytes,
                mRequestLocale);

        // Callers on the main thread get their callback on the UI thread. Other callers get it on
        // this background thread.
        if (isCallerOnMainThread()) {
            CommonUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    handleResponse(status);
                }
            });
        } else {
            handleResponse(status);
        }
    }

    /**
     * Performs a callback on the appropriate result.
     */
    protected void handleResponse(HttpRequest.Status status) {
        if (mCallback != null) {
            if (status == HttpRequest.Status.SUCCESS) {
                logger.logi("handleResponse", "Successful response");
                // On success the body string is passed as is. It may be empty but is not null
                // after SUCCESS.
                mCallback.onSuccess(mRequest.getResponse());
            } else {
                logger.loge("handleResponse",
                        "Failure in making DWCS request. Error:" + status);
                BaseSmartHomeResponse response = handleFailureResponse(status);
                // Example: a 404 makes makeRequest return FAILED_CLIENT_ERROR. That Status maps to
                // FAILED_UNKNOWN_ERROR, and the stored Response is non-null, so code 404 remaps it
                // to FAILED_CLIENT_ERROR with the Response attached. If the connection failed, no
                // Response exists and the error stays unknown.
                if(response.getErrorInfo().getErrorCode().equals(ErrorInfo.ErrorCode.FAILED_UNKNOWN_ERROR) && mRequest.getHttpResponse() != null) {
                    response = handleFailureResponse(mRequest.getHttpResponse());
                }
                final BaseSmartHomeResponse baseSmartHomeResponse = response;
                mCallback.onFailure(baseSmartHomeResponse);
            }
        }
    }

    /**
     * Used only for the remap. It keeps the raw Response inside the ErrorInfo.
     */
    private BaseSmartHomeResponse handleFailureResponse(Response httpResponse) {

        BaseSmartHomeResponse baseSmartHomeResponse = new BaseSmartHomeResponse();
        baseSmartHomeResponse.setIsSuccess(false);
        baseSmartHomeResponse.setErrorInfo(getErrorInfoFromHttpResponse(httpResponse));

        return baseSmartHomeResponse;

    }

    /**
     * First mapping, based only on the Status and with no HTTP details.
     */
    private BaseSmartHomeResponse handleFailureResponse(HttpRequest.Status status) {

        BaseSmartHomeResponse baseSmartHomeResponse = new BaseSmartHomeResponse();
        baseSmartHomeResponse.setIsSuccess(false);
        baseSmartHomeResponse.setErrorInfo(getErrorInfoFromHttpStatus(status));

        return baseSmartHomeResponse;

    }

    /**
     * Converts the status obtained from the HTTP request into the appropriate Error Code
     * @param status
     * @return error code
     */

    private ErrorInfo getErrorInfoFromHttpStatus(HttpRequest.Status status) {

        ErrorInfo errorInfo = new ErrorInfo();

        switch (status) {

            // A failed call or connection is reported to callers as a timeout.
            case FAILED_SERVER_IS_DOWN:
                errorInfo.setErrorCode(ErrorInfo.ErrorCode.FAILED_REQUEST_TIMED_OUT);
                break;
            /* These cases fall through to FAILED_UNKNOWN_ERROR, so the caller maps them from the HTTP response */
            case FAILED_CLIENT_ERROR:
            case FAILED_SENDING_DATA:
            case FAILED_RETRIEVING_DATA:
                errorInfo.setErrorCode(ErrorInfo.ErrorCode.FAILED_CLIENT_ERROR);
            case FAILED_TOO_MANY_REDIRECTS:
            case FAILED_SERVER_ERROR:
                errorInfo.setErrorCode(ErrorInfo.ErrorCode.FAILED_SERVER_ERROR);
            default:
                errorInfo.setErrorCode(ErrorInfo.ErrorCode.FAILED_UNKNOWN_ERROR);
                break;
        }

        // Logs the final mapped code, which is what handleResponse compares against
        // FAILED_UNKNOWN_ERROR.
        logger.logd("getErrorInfoFromHttpStatus", "Converted error code:" + errorInfo.getErrorCode().name());

        return errorInfo;
    }

    /**
     * Converts the status obtained from the HttpResponse into the appropriate Error Code
     * @param httpResponse
     * @return error code
     */

    private ErrorInfo getErrorInfoFromHttpResponse(Response httpResponse) {

        ErrorInfo errorInfo = new ErrorInfo();
        // Attaches the raw Response so consumers can read its code and headers.
        errorInfo.setHttpResponse(httpResponse);

        // Only 4xx and 5xx get specific codes, so a 302 here still gives FAILED_UNKNOWN_ERROR.
        if(HttpUtils.isClientError(httpResponse.code())) {
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.FAILED_CLIENT_ERROR);
        } else if(HttpUtils.isServerError(httpResponse.code())){
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.FAILED_SERVER_ERROR);
        } else { // HTTP Response is neither a client nor a server error
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.FAILED_UNKNOWN_ERROR);
        }

        // Logs the Response, which includes its status code and URL.
        logger.loge("getErrorInfoFromHttpResponse", "getErrorInfo: HTTP Response" + httpResponse.toString());

        return errorInfo;

    }

}
