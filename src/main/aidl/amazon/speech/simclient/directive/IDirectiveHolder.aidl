package amazon.speech.simclient.directive;

import amazon.speech.simclient.directive.Directive;

/** Hands a directive to a receiver through a binder extra. */
interface IDirectiveHolder {
    Directive getDirective();
}
