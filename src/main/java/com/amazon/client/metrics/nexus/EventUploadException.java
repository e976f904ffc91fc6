package com.amazon.client.metrics.nexus;

/**
 * Exception thrown when uploading events fails.
 */
class EventUploadException extends Exception {

    /**
     * Enum describing each different type of error code.
     */
    public enum UploadFailureType {
        /**
         * The type is kept with the exception so that callers can tell the kinds of upload failure
         * apart.
         */
        IO_EXCEPTION,
        CLIENT_ERROR,
        SERVER_ERROR,
        CLIENT_CONFIGURATION,
        @SuppressWarnings("unused")
        UNKNOWN;
    }

    private final UploadFailureType mUploadFailureType;

    EventUploadException(final String detailMessage, final UploadFailureType failureType) {
        super(detailMessage);
        mUploadFailureType = failureType;
    }

    /**
     * This constructor keeps the underlying cause for the stack trace.
     */
    EventUploadException(final String detailMessage, final UploadFailureType failureType,
                         final Throwable throwable) {
        super(detailMessage, throwable);
        mUploadFailureType = failureType;
    }

    /**
     * @return {@link UploadFailureType} for the corresponding exception
     */
    public UploadFailureType getFailureType() {
        return mUploadFailureType;
    }
}
