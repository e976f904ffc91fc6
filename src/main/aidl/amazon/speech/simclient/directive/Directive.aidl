package amazon.speech.simclient.directive;

parcelable Directive;
