package amazon.speech.simclient.directive;

/** Receives an attachment that was asked for, or the name of an AttachmentError. */
interface IAttachmentCallback {
    void onAttachmentPipe(in ParcelFileDescriptor attachmentPipe);
    void onAttachmentBytes(in byte[] attachmentBytes);
    void onError(String errorEnum);
}
