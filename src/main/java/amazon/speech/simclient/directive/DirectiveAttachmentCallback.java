package amazon.speech.simclient.directive;

/**
 * Receives, on the client's handler, the attachment asked for with
 * DirectiveClient.fetchAttachment, or the error that kept it from coming.
 */
public interface DirectiveAttachmentCallback {
    void onAttachment(DirectiveAttachment attachment);

    void onError(AttachmentError error);
}
