// Stand-in for the device speech service's event end (outside code).
package amazon.speech.simclient.event;

import amazon.speech.simclient.event.IEventCallback;

interface ISimClientEventServer {
    void sendEvent(String namespace, String name, String brokerUri, String payload, IEventCallback callback);
}
