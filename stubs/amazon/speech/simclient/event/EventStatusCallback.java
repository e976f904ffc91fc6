/*
 * Stand-in for the device speech service client library (outside code): receives the result of a
 * sent event; the service answers with the EventResult's name.
 */
package amazon.speech.simclient.event;

public abstract class EventStatusCallback extends IEventCallback.Stub {
    public abstract void onResult(EventResult result);

    @Override
    public final void onResult(String result) {
        EventResult eventResult = EventResult.INTERNAL_ERROR;
        for (EventResult value : EventResult.values()) {
            if (value.name().equals(result)) {
                eventResult = value;
            }
        }
        onResult(eventResult);
    }
}
