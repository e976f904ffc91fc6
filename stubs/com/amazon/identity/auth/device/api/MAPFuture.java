/*
 * Stand-in for the device sign-in/account service (outside code): the result of a request. The stand-in
 * answers at once, so the future is done when it is made; the callback, if any, has been told.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

import java.util.concurrent.ExecutionException;

public class MAPFuture<T> {
    static final String KEY_ERROR_MESSAGE = "errorMessage";

    private final T mResult;
    private final Bundle mError;

    private MAPFuture(T result, Bundle error) {
        mResult = result;
        mError = error;
    }

    static MAPFuture<Bundle> answer(Bundle result, String error, Callback callback) {
        Bundle errorBundle = null;
        if (error != null) {
            errorBundle = new Bundle();
            errorBundle.putString(KEY_ERROR_MESSAGE, error);
        }
        if (callback != null) {
            if (errorBundle == null) {
                callback.onSuccess(result);
            } else {
                callback.onError(errorBundle);
            }
        }
        return new MAPFuture<>(result, errorBundle);
    }

    public T get() throws MAPCallbackErrorException, InterruptedException, ExecutionException {
        if (mError != null) {
            throw new MAPCallbackErrorException(mError);
        }
        return mResult;
    }
}
