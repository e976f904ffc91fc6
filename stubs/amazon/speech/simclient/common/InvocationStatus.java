/*
 * Stand-in for the device speech service client library (outside code): how a client call went.
 */
package amazon.speech.simclient.common;

public enum InvocationStatus {
    SUCCESS,
    INVALID_INPUT,
    REMOTE_EXCEPTION
}
