package amazon.fluid.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sets a stream's volume off the main thread, so a slider dragged fast does not stall the UI:
 * requests that come while one is being applied are folded into the latest. The listener hears,
 * on the main thread, whether the stream took the requested volume.
 */
class AsyncVolumeChanger {
    private static final int NONE = -1;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    interface OnVolumeChangeListener {
        void onVolumeChangeFailed(int requestedVolume, int actualVolume);

        void onVolumeChangeSuccess(int requestedVolume);
    }

    private final AudioManager mAudioManager;
    private final int mStream;
    private final OnVolumeChangeListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mRequested = new AtomicInteger(NONE);

    AsyncVolumeChanger(Context context, int stream, OnVolumeChangeListener listener) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mStream = stream;
        mListener = listener;
    }

    int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(mStream);
    }

    void setVolumeAsync(int volume) {
        if (mRequested.getAndSet(volume) == NONE) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final int requested = mRequested.getAndSet(NONE);
                    mAudioManager.setStreamVolume(mStream, requested, 0);
                    final int actual = mAudioManager.getStreamVolume(mStream);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (actual == requested) {
                                mListener.onVolumeChangeSuccess(requested);
                            } else {
                                mListener.onVolumeChangeFailed(requested, actual);
                            }
                        }
                    });
                }
            });
        }
    }
}
