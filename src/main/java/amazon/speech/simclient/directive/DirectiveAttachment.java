package amazon.speech.simclient.directive;

import android.os.ParcelFileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * An attachment fetched for a directive's content id: bytes, or a pipe the service writes it to.
 */
public class DirectiveAttachment {
    private final String mContentId;
    private final byte[] mBytes;
    private final ParcelFileDescriptor mPipe;

    public DirectiveAttachment(String contentId, byte[] bytes) {
        mContentId = contentId;
        mBytes = bytes;
        mPipe = null;
    }

    public DirectiveAttachment(String contentId, ParcelFileDescriptor pipe) {
        mContentId = contentId;
        mBytes = null;
        mPipe = pipe;
    }

    public String getContentId() {
        return mContentId;
    }

    /**
     * @return the attachment's content; the caller closes it
     */
    public InputStream openStream() {
        return mPipe != null ? new ParcelFileDescriptor.AutoCloseInputStream(mPipe)
                : new ByteArrayInputStream(mBytes);
    }
}
