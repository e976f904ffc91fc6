/*
 * Receives one outcome of a cookie load: success, or failure with a message.
 */
package com.amazon.multimodal.smarthome.capabilities.accounts;

public interface ICookiesLoadedCallback {
    void onSuccess();
    void onFailure(String errorMessage);
}
