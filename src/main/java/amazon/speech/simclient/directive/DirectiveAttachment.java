package amazon.speech.simclient.directive;

import android.os.ParcelFileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * An attachment fetched for a directive's content id: bytes, or a pipe the service writes it to.
 */
public class DirectiveAttachment {
    private final byte[] mBytes;
    private final ParcelFileDescriptor mPipe;

    public DirectiveAttachment(String contentId, byte[] bytes) {
        mBytes = bytes;
        mPipe = null;
    }

    public DirectiveAttachment(String contentId, ParcelFileDescriptor pipe) {
        mBytes = null;
        mPipe = pipe;
    }

    /**
     * @return the attachment's content; the caller closes it
     */
    public InputStream openStream() {
        return mPipe != null ? new ParcelFileDescriptor.AutoCloseInputStream(mPipe)
                : new ByteArrayInputStream(mBytes);
    }
}
