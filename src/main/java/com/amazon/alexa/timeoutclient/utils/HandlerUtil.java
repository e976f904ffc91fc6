/*
 * Starts a background-priority HandlerThread and returns it with a Handler bound to its Looper, so
 * posted work runs off the caller's thread; the caller keeps the thread so it can quit it.
 */
package com.amazon.alexa.timeoutclient.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Pair;

/**
 * A utility to start a HandlerThread to be used for background tasks.
 */
public final class HandlerUtil {

    /**
     * Helper method to return a handler and its thread for running background tasks.
     *
     * @param handlerThreadName - name of the started thread
     * @return a handler together with the thread it runs on
     */
    public static Pair<Handler, HandlerThread> startHandlerThread(String handlerThreadName) {
        final HandlerThread handlerThread = new HandlerThread(handlerThreadName,
                Process.THREAD_PRIORITY_BACKGROUND);
        // start() must come first, because getLooper waits until the started thread has prepared
        // its looper.
        handlerThread.start();
        final Looper looper = handlerThread.getLooper();
        handlerThread.getLooper();
        return new Pair<>(new Handler(looper), handlerThread);
    }
}
