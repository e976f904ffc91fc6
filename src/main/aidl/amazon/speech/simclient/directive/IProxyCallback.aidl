package amazon.speech.simclient.directive;

/** Told how a routed directive sequence ended (an EventResult name). */
interface IProxyCallback {
    void onResult(String result);
}
