/*
 * Sends directive requests from this app to the directive service through
 * ISimClientDirectiveServer and reports each outcome as an InvocationStatus. Every public method
 * checks its arguments first, and a null or malformed argument returns INVALID_INPUT without
 * contacting the service. Direct calls map a RemoteException to REMOTE_EXCEPTION. The
 * sequence-routing and exception-event methods instead queue a one-time connection callback with
 * the service connection manager, so the SUCCESS they return only means the request was queued.
 * Attachment results arrive on a binder callback and are re-posted through mHandler to the
 * caller's DirectiveAttachmentCallback.
 */
package amazon.speech.simclient.directive;

import amazon.speech.simclient.common.AsyncServiceConnectionManager;
import amazon.speech.simclient.common.BaseClient;
import amazon.speech.simclient.common.HandlerWrapper;
import amazon.speech.simclient.common.InvocationStatus;
import amazon.speech.simclient.common.ServiceConnectionManager;
import amazon.speech.simclient.event.EventResult;
import amazon.speech.simclient.event.IEventCallback;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class DirectiveClient extends BaseClient<ISimClientDirectiveServer> {
    private static final String TAG = "SPCH-" + DirectiveClient.class.getSimpleName();

    /**
     * Used both for the availability check and as the bind intent given to BaseClient, so the two
     * always agree on which service is meant.
     */
    static final Intent BIND_INTENT = new Intent("amazon.speech.simclient.directive.BIND");
    public static final DirectiveClientHandle HANDLE = new DirectiveClientHandle();
    /**
     * Every attachment result and error is delivered through this handler; the public constructor
     * wraps the main looper, so callbacks then run on the main thread.
     */
    private final HandlerWrapper mHandler;

    public static boolean isDirectiveServiceAvailable(Context context) {
        return serviceExists(context, BIND_INTENT, "amazon.speech.permission.SEND_DATA_TO_ALEXA");
    }

    public DirectiveClient(Context context) {
        this(context, new HandlerWrapper(new Handler(Looper.getMainLooper())), new AsyncServiceConnectionManager());
    }

    /**
     * Package-visible so the handler and connection manager can be supplied from outside. A new
     * Binder is attached to the service during construction, and a RemoteException there is only
     * logged, so the object is still created.
     */
    DirectiveClient(Context context, HandlerWrapper handler, ServiceConnectionManager serviceConnectionManager) {
        super(ISimClientDirectiveServer.class, context, BIND_INTENT, "amazon.speech.permission.SEND_DATA_TO_ALEXA",
                serviceConnectionManager);
        mHandler = handler;
        try {
            getService().attachClientInstance(new Binder());
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException attachingClientInstance to DirectiveServer", e);
        }
    }

    public InvocationStatus acknowledgeDirective(Directive directive) {
        InvocationStatus status = InvocationStatus.SUCCESS;

        if (directive == null || directive.getDirectiveId() == null) {
            Log.e(TAG, "Directive or its ID is null");
            status = InvocationStatus.INVALID_INPUT;
        } else if (directive.getKeys() == null || !directive.getKeys().isBlocking()) {
            Log.w(TAG, "This directive is not a blocking directive, ignoring acknowledgement");
        } else {
            try {
                getService().acknowledgeDirective(directive.getDirectiveId());
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException acknowledging directive", e);
                status = InvocationStatus.REMOTE_EXCEPTION;
            }
        }
        return status;
    }

    public InvocationStatus cancelDirectiveSequence(Directive directive) {
        InvocationStatus status = InvocationStatus.SUCCESS;

        if (directive == null || directive.getSequenceId() == null) {
            Log.e(TAG, "Directive or its sequence ID is null");
            status = InvocationStatus.INVALID_INPUT;
        } else {
            try {
                getService().cancelDirectiveSequence(directive.getSequenceId());
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException cancelling directive sequence", e);
                status = InvocationStatus.REMOTE_EXCEPTION;
            }
        }
        return status;
    }

    public InvocationStatus cancelCurrentVoiceInteraction() {
        InvocationStatus status = InvocationStatus.SUCCESS;

        try {
            getService().cancelCurrentVoiceInteraction();
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException cancelling voice interaction", e);
            status = InvocationStatus.REMOTE_EXCEPTION;
        }
        return status;
    }

    public InvocationStatus fetchAttachment(String contentId, final DirectiveAttachmentCallback callback) {
        InvocationStatus status = InvocationStatus.SUCCESS;

        // Both arguments are required because the callback is the only way the attachment is
        // delivered.
        if (contentId == null || callback == null) {
            Log.e(TAG, "ContentId or callback is null");
            status = InvocationStatus.INVALID_INPUT;
        } else {
            try {
                // The caller's callback is wrapped in a binder stub that carries contentId, so
                // each delivered DirectiveAttachment is tagged with the ID that was requested.
                getService().fetchAttachment(contentId, createAIDLCallback(contentId, callback));
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException fetching attachment", e);
                status = InvocationStatus.REMOTE_EXCEPTION;
                // On a failed call the caller learns of it twice: through the returned
                // REMOTE_EXCEPTION and through an asynchronous onError(SERVICE_EXCEPTION) posted
                // to mHandler.
                postError(callback, AttachmentError.SERVICE_EXCEPTION);
            }
        }
        return status;
    }

    public InvocationStatus routeProxy(final Directive directive) {
        InvocationStatus status = InvocationStatus.SUCCESS;

        // Name and namespace are required. Unlike the sequence variants, this is sent directly and
        // does not wait on a connection callback.
        if (directive == null || directive.getName() == null || directive.getNamespace() == null) {
            Log.e(TAG, "Directive input incorrect");
            status = InvocationStatus.INVALID_INPUT;
        } else {
            try {
                getService().routeProxy(directive);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException proxying directive", e);
                status = InvocationStatus.REMOTE_EXCEPTION;
            }
        }
        return status;
    }

    public InvocationStatus routeProxySequence(final List<Directive> directives, final IProxyCallback callback) {
        InvocationStatus status = InvocationStatus.SUCCESS;

        // An empty list is rejected the same way as null, so the service is never sent an empty
        // sequence.
        if (directives == null || directives.isEmpty()) {
            Log.e(TAG, "Directive input incorrect");
            status = InvocationStatus.INVALID_INPUT;
        } else {
            // The service call happens later, inside the one-time connection callback, so SUCCESS
            // is returned before anything is sent. A RemoteException there is only logged and does
            // not reach the caller or the IProxyCallback.
            this.getServiceConnectionManager().addCallback(new ServiceConnectionManager.AutoDisconnectCallback() {
                @Override
                public void onOneTimeServiceConnected(int serverParcelVersion) {
                    Log.d(TAG, "onServiceConnected: " + serverParcelVersion);
                    for (Directive directive : directives) {
                        // Every directive in the list is stamped with the parcel version the
                        // connected server reported before the list is passed to the service.
                        directive.setServerParcelVersion(serverParcelVersion);
                    }

                    try {
                        getService().routeProxySequence(directives, callback);
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException proxying directive sequence", e);
                    }
                }
            });
        }
        return status;
    }

    public InvocationStatus routeConcurrentProxySequence(final List<Directive> directives, final IProxyCallback callback) {
        InvocationStatus status = InvocationStatus.SUCCESS;

        if (directives == null || directives.isEmpty()) {
            Log.e(TAG, "Directive input incorrect");
            status = InvocationStatus.INVALID_INPUT;
        } else {
            // Follows the same queued path as routeProxySequence, but calls the service's
            // concurrent-sequence method.
            this.getServiceConnectionManager().addCallback(new ServiceConnectionManager.AutoDisconnectCallback() {
                @Override
                public void onOneTimeServiceConnected(int serverParcelVersion) {
                    Log.d(TAG, "onServiceConnected: " + serverParcelVersion);
                    for (Directive directive : directives) {
                        directive.setServerParcelVersion(serverParcelVersion);
                    }

                    try {
                        getService().routeConcurrentProxySequence(directives, callback);
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException proxying directive sequence", e);
                    }
                }
            });
        }
        return status;
    }

    /**
     * Converts the intent with DirectiveIntent.fromIntent and delegates with an empty error
     * message. Its result is whatever the Directive overload returns.
     */
    public InvocationStatus sendExceptionEvent(Intent intent, ErrorCode errorCode, IEventCallback eventCallback) {
        InvocationStatus status = InvocationStatus.SUCCESS;
        if (intent == null) {
            Log.e(TAG, "sendExceptionEvent failed on null intent");
            status = InvocationStatus.INVALID_INPUT;
        } else {
        status = sendExceptionEvent(DirectiveIntent.fromIntent(intent), errorCode, "", eventCallback);
        }
        return status;
    }

    /**
     * Same as the overload above, except the caller's error message is passed through.
     */
    public InvocationStatus sendExceptionEvent(Intent intent, ErrorCode errorCode, String errorMessage, IEventCallback eventCallback) {
        InvocationStatus status = InvocationStatus.SUCCESS;
        if (intent == null) {
            Log.e(TAG, "sendExceptionEvent failed on null intent");
            status = InvocationStatus.INVALID_INPUT;
        } else {
        status = sendExceptionEvent(DirectiveIntent.fromIntent(intent), errorCode, errorMessage, eventCallback);
        }
        return status;
    }

    /**
     * Delegates with a null callback, so the caller gets no result from the service and no report
     * of a failed send.
     */
    public InvocationStatus sendExceptionEvent(final Directive directive, final ErrorCode errorCode, final String errorMessage) {
        return sendExceptionEvent(directive, errorCode, errorMessage, null);
    }

    /**
     * The directive and the error code are required; errorMessage and eventCallback are passed
     * through as given, including null.
     */
    public InvocationStatus sendExceptionEvent(final Directive directive, final ErrorCode errorCode, final String errorMessage, final IEventCallback eventCallback) {
        InvocationStatus status = InvocationStatus.SUCCESS;
        if (directive == null) {
            Log.e(TAG, "sendExceptionEvent failed on null directive");
            status = InvocationStatus.INVALID_INPUT;
        } else if (errorCode == null) {
            Log.e(TAG, "sendExceptionEvent failed on null ErrorCode");
            status = InvocationStatus.INVALID_INPUT;
        } else {
            getServiceConnectionManager().addCallback(new ServiceConnectionManager.AutoDisconnectCallback() {
                @Override
                public void onOneTimeServiceConnected(int serverParcelVersion) {
                    Log.d(TAG, "onServiceConnected: " + serverParcelVersion);
                    // Only this one directive is stamped with the server's parcel version before
                    // it is sent.
                    directive.setServerParcelVersion(serverParcelVersion);
                    try {
                        // The numeric value from errorCode.getValue() is what crosses the binder,
                        // not the enum itself.
                        getService().sendExceptionEvent(directive, errorCode.getValue(), errorMessage, eventCallback);
                    } catch(RuntimeException e) {
                        Log.e(TAG, "Internal error sending ExceptionEncountered event", e);
                        try {
                            if (eventCallback != null) {
                                eventCallback.onResult(EventResult.INTERNAL_ERROR.toString());
                            }
                        } catch (RemoteException e2) {
                            Log.e(TAG, "Failed reaching out to client");
                        }
                    } catch(RemoteException e) {
                        Log.e(TAG, "RemoteException sending ExceptionEncountered event", e);
                        try {
                            if (eventCallback != null) {
                                eventCallback.onResult(EventResult.INTERNAL_ERROR.toString());
                            }
                        } catch (RemoteException e2) {
                            Log.e(TAG, "Failed reaching out to client");
                        }
                    }
                }
            });
        }
        return status;
    }

    @Override
    protected BaseClientServiceConnection createServiceConnection() {
        return new BaseClientServiceConnection() {
            @Override
            protected ISimClientDirectiveServer convertIBinderToService(IBinder binder) {
                // Stub.asInterface turns the raw binder into the typed interface that getService()
                // hands back to the methods above.
                return ISimClientDirectiveServer.Stub.asInterface(binder);
            }
        };
    }

    /**
     * Wraps each of the three binder outcomes (pipe, bytes, error) into a post on mHandler, so the
     * caller's callback never runs on the binder thread.
     */
    private IAttachmentCallback createAIDLCallback(final String contentId, final DirectiveAttachmentCallback callback) {
        return new IAttachmentCallback.Stub() {
            @Override
            public void onAttachmentPipe(ParcelFileDescriptor attachmentPipe) throws RemoteException {
                postAttachment(callback, createDirectiveAttachment(contentId, attachmentPipe));
            }

            @Override
            public void onAttachmentBytes(byte[] attachmentBytes) throws RemoteException {
                postAttachment(callback, new DirectiveAttachment(contentId, attachmentBytes));
            }

            @Override
            public void onError(String errorEnum) throws RemoteException {
                AttachmentError error = AttachmentError.UNKNOWN;
                try {
                    // valueOf throws for null or for a name with no matching AttachmentError
                    // constant. The catch then leaves UNKNOWN, so any string the service sends
                    // still produces an onError call.
                    error = AttachmentError.valueOf(errorEnum);
                } catch (Exception e) {
                    Log.e(TAG, "Exception converting error to enum " + errorEnum, e);
                }
                postError(callback, error);
            }
        };
    }

    private void postAttachment(final DirectiveAttachmentCallback callback, final DirectiveAttachment attachment) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAttachment(attachment);
            }
        });
    }

    private void postError(final DirectiveAttachmentCallback callback, final AttachmentError error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    /**
     * The pipe case builds its attachment through this package-visible method, while the byte case
     * calls the constructor directly.
     */
    DirectiveAttachment createDirectiveAttachment(String contentId, ParcelFileDescriptor pfd) {
        return new DirectiveAttachment(contentId, pfd);
    }
}
