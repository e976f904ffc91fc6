package amazon.speech.simclient.directive;

/**
 * Why an attachment could not be fetched; the service sends the constant's name.
 */
public enum AttachmentError {
    NOT_FOUND,
    SERVICE_EXCEPTION,
    UNKNOWN
}
