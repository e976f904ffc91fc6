package amazon.speech.simclient.directive;

import amazon.speech.simclient.directive.Directive;
import amazon.speech.simclient.directive.IAttachmentCallback;
import amazon.speech.simclient.directive.IProxyCallback;
import amazon.speech.simclient.event.IEventCallback;

/** The speech service's directive end, as DirectiveClient calls it. */
interface ISimClientDirectiveServer {
    void attachClientInstance(IBinder clientToken);
    void acknowledgeDirective(String directiveId);
    void cancelDirectiveSequence(String sequenceId);
    void cancelCurrentVoiceInteraction();
    void fetchAttachment(String contentId, IAttachmentCallback callback);
    void routeProxy(in Directive directive);
    void routeProxySequence(in List<Directive> directives, IProxyCallback callback);
    void routeConcurrentProxySequence(in List<Directive> directives, IProxyCallback callback);
    void sendExceptionEvent(in Directive directive, String errorCode, String errorMessage, IEventCallback callback);
}
