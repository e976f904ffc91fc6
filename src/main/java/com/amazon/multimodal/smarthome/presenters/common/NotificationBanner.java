/*
 * Banner toast whose view is the notification_layout inflated in the constructor. The static
 * makeText helpers resolve the text, build a banner, and set its text and duration, leaving the
 * caller to show it.
 */
package com.amazon.multimodal.smarthome.presenters.common;

import amazon.fluid.widget.FluidToast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.multimodal.smarthome.presenters.R;

public class NotificationBanner extends FluidToast.Banner {

    public NotificationBanner(Context context) {
        super(context);
        // Inflated with no parent, so layout_* attributes on the layout's root are ignored.
        View v = LayoutInflater.from(context).inflate(R.layout.notification_layout, null);
        setView(v);
    }

    /**
     * Resolves resId through the context before delegating, so an unknown id throws instead of
     * showing blank text.
     */
    public static NotificationBanner makeText(Context context, int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }

    public static NotificationBanner makeText(Context context, CharSequence text, int duration) {
        NotificationBanner result = new NotificationBanner(context);
        result.setText(text);
        result.setDuration(duration);
        return result;
    }
}
