package amazon.speech.simclient.directive;

/**
 * The error types of an ExceptionEncountered event sent for a directive the app could not handle.
 */
public enum ErrorCode {
    UNEXPECTED_INFORMATION_RECEIVED,
    UNSUPPORTED_OPERATION,
    INTERNAL_ERROR;

    public String getValue() {
        return name();
    }
}
