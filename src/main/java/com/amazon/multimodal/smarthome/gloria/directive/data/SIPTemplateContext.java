/*
 * Holds the options for a SIP template as a chainable builder: navigation type, header text and
 * EventSource. Until set, they default to the RECENTS navigation type, an empty header and a null
 * event source.
 */
package com.amazon.multimodal.smarthome.gloria.directive.data;

import android.content.Context;

import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;

public class SIPTemplateContext {
    private Context mContext;
    private SIPNavigationType mNavigationType = SIPNavigationType.NAVIGATION_TYPE_RECENTS;
    private String mHeaderText = "";
    private EventSource mEventSource;

    public SIPTemplateContext(Context context) {
        this.mContext = context;
    }
    public SIPTemplateContext() {
    }

    public SIPTemplateContext withNavigationType(SIPNavigationType navigationType) {
        this.mNavigationType = navigationType;
        // setMaxItems is called only when the instance was built with a context and the type is
        // non-null. The initial RECENTS default gets no such call unless it is passed in here.
        if (mContext != null && mNavigationType != null) {
            mNavigationType.setMaxItems(mContext);
        }
        return this;
    }

    public SIPNavigationType getNavigationType() {
        return mNavigationType;
    }

    public SIPTemplateContext withEventSource(EventSource eventSource) {
        this.mEventSource = eventSource;
        return this;
    }

    public SIPTemplateContext withHeaderText(String headerText) {
        this.mHeaderText = headerText;
        return this;
    }

    public EventSource getEventSource() {
        return mEventSource;
    }

    public String getHeaderText() {
        return mHeaderText;
    }
}
