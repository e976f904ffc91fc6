/*
 * Stand-in for the device speech service client library (outside code): how sending an event went.
 */
package amazon.speech.simclient.event;

public enum EventResult {
    SUCCESS,
    INTERNAL_ERROR;

    /** Whether sending the event again may succeed: every failure here may be passing. */
    public boolean isRetryable() {
        return this != SUCCESS;
    }
}
