// Stand-in for the device speech service's event callback interface (outside code).
package amazon.speech.simclient.event;

interface IEventCallback {
    void onResult(String result);
}
