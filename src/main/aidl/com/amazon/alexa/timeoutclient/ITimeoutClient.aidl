package com.amazon.alexa.timeoutclient;

/** What the timeout service asks of a registered client. */
interface ITimeoutClient {
    void launch();
    void resetTimeout();
    void stopTimeout();
    void dismiss();
}
