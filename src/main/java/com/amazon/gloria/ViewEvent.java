/*
 * An event raised by a view built from a template (click, focus, check, text change, keys, rating,
 * scroll, action spans). obtain names it, the setters fill it and send hands it to the listener
 * that the view's template was created with (ViewTemplate.create), found on the view or its
 * nearest ancestor: that listener receives it as onBind(view, name, event). Between block and
 * unblock a view sends nothing, so setters run during bind raise no events.
 */
package com.amazon.gloria;

import android.view.View;

public class ViewEvent {
    private final View mView;
    private final String mName;
    private Object mData;
    private Object mExtra;
    private boolean mInternalOnly;
    private boolean mUserGenerated = true;

    public static ViewEvent obtain(View view, String name) {
        return new ViewEvent(view, name);
    }

    /**
     * Marks the listener that events of view and its descendants go to.
     */
    public static void setListener(View view, ViewFactory.Listener listener) {
        view.setTag(R.id.view_event_listener_tag, listener);
    }

    /**
     * Stops the view's events until unblock; returns the state to hand back to unblock, so nested
     * blocks restore correctly.
     */
    public static Object block(View view) {
        Object previous = view.getTag(R.id.view_event_block_tag);
        view.setTag(R.id.view_event_block_tag, Boolean.TRUE);
        return previous;
    }

    public static void unblock(View view, Object holder) {
        view.setTag(R.id.view_event_block_tag, holder);
    }

    private ViewEvent(View view, String name) {
        mView = view;
        mName = name;
    }

    public ViewEvent setData(Object data) {
        mData = data;
        return this;
    }

    public ViewEvent setExtra(Object extra) {
        mExtra = extra;
        return this;
    }

    public ViewEvent setIsInternalOnly(boolean internalOnly) {
        mInternalOnly = internalOnly;
        return this;
    }

    public ViewEvent setIsUserGenerated(boolean userGenerated) {
        mUserGenerated = userGenerated;
        return this;
    }

    public View getView() {
        return mView;
    }

    public String getName() {
        return mName;
    }

    public Object getData() {
        return mData;
    }

    public Object getExtra() {
        return mExtra;
    }

    public boolean isInternalOnly() {
        return mInternalOnly;
    }

    public boolean isUserGenerated() {
        return mUserGenerated;
    }

    /**
     * Returns whether a listener received the event.
     */
    public boolean send() {
        if (mView.getTag(R.id.view_event_block_tag) != null) {
            return false;
        }
        Object listener = null;
        Object node = mView;
        while (listener == null && node instanceof View) {
            listener = ((View) node).getTag(R.id.view_event_listener_tag);
            node = ((View) node).getParent();
        }
        if (listener instanceof ViewFactory.Listener) {
            ((ViewFactory.Listener) listener).onBind(mView, mName, this);
            return true;
        }
        return false;
    }

    /**
     * Event fields as scripts read them.
     */
    @Script.Wrapper(ViewEvent.class)
    public static class ViewEventWrapper {
        @Script.GET("view") public static View getView(ViewEvent event) {
            return event.getView();
        }
        @Script.GET("name") public static String getName(ViewEvent event) {
            return event.getName();
        }
        @Script.GET("data") public static Object getData(ViewEvent event) {
            return event.getData();
        }
        @Script.GET("extra") public static Object getExtra(ViewEvent event) {
            return event.getExtra();
        }
        @Script.GET("internalOnly") public static boolean isInternalOnly(ViewEvent event) {
            return event.isInternalOnly();
        }
        @Script.GET("userGenerated") public static boolean isUserGenerated(ViewEvent event) {
            return event.isUserGenerated();
        }
    }
}
