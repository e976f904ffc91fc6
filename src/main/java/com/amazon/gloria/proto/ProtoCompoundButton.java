/*
 * Binds checked state, button tint list and mode, button drawable and a checked-change event onto
 * compound buttons. init reads these properties from the template. bind runs after the text and
 * button binding and applies its own setters between ViewEvent.block and ViewEvent.unblock. When
 * the caller passes an EventListener, the change event gets an Android listener that sends a
 * ViewEvent. Any other non-null listener receives the key and intent through onBind to wire
 * itself. CompoundButtonWrapper exposes "checked" to scripts.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;

import com.amazon.gloria.Script;
import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.AndroidIntent;
import com.amazon.gloria.property.AndroidIntentProperty;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.ColorStateListProperty;
import com.amazon.gloria.property.DrawableProperty;
import com.amazon.gloria.property.MappedProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON key:
 * <p>
 * CompoundButton:
 * <h3>Content</h3>
 * <ul>
 * <li>onCheckedChanged</li>
 * </ul>
 * </p>
 * <p>{@inheritDoc}</p>
 */
public abstract class ProtoCompoundButton extends ProtoButton {

    /**
     * Event name sent to ViewEvent when the checked state changes.
     */
    public static final String EVENT_CHECKED_CHANGED = "CheckedChanged";
    /**
     * Template key whose intent is attached to that event.
     */
    public static final String PROPERTY_ON_CHECKED_CHANGED = "onCheckedChanged";

    private BooleanProperty mChecked;
    private ColorStateListProperty mButtonTintList;
    private MappedProperty<PorterDuff.Mode> mButtonTintMode;
    private DrawableProperty mButtonDrawable;
    private AndroidIntentProperty mCheckedChanged;

    public ProtoCompoundButton(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        super.init(context, metrics);
        mChecked = BooleanProperty.create(mTemplate, "checked");
        mButtonTintList = ColorStateListProperty.create(mTemplate, "buttonTintList");
        mButtonTintMode = MappedProperty.create(mTemplate, "buttonTintMode", ProtoConstants.sTintMode);
        // The template key "button" holds the check-mark drawable.
        mButtonDrawable = DrawableProperty.create(mTemplate, "button");
        mCheckedChanged = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_CHECKED_CHANGED);
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener) throws
            JSONException {
        super.bind(view, data, listener);
        if (view instanceof CompoundButton) {
            CompoundButton compoundButton = (CompoundButton) view;

            // The returned token must be handed back to ViewEvent.unblock at the end; every setter
            // below runs between the two calls.
            Object block = ViewEvent.block(view);
            try {

            if (ready(mButtonTintList, data)) {
                compoundButton.setButtonTintList(mButtonTintList.get(data, mAttributes));
            }
            if (ready(mButtonTintMode, data)) {
                compoundButton.setButtonTintMode(mButtonTintMode.get(data, mAttributes));
            }
            // setChecked runs before the new checked-change listener is attached further down, so
            // on a first bind that listener does not see this initial state.
            if (ready(mChecked, data)) {
                compoundButton.setChecked(mChecked.get(data, mAttributes));
            }
            if (ready(mCheckedChanged, data)) {
                AndroidIntent checkedData = mCheckedChanged.get(data, mAttributes);
                // An EventListener caller gets a framework listener installed on the view. Any
                // other non-null listener is told the key and intent through onBind. A null
                // listener leaves the event unwired.
                if (listener instanceof ViewFactory.EventListener) {
                    compoundButton.setOnCheckedChangeListener(new OnCheckedChangedListener(checkedData));
                } else if (listener != null) {
                    listener.onBind(view, mCheckedChanged.getKey(), checkedData);
                }
            }
            if (ready(mButtonDrawable, data)) {
                // toDrawable needs the view's context to build the drawable from the bound value.
                compoundButton.setButtonDrawable(
                        mButtonDrawable.get(data, mAttributes).toDrawable(view.getContext()));
            }

            } finally {
                // Unblocks with the same token taken above, also when a property read throws;
                // views that are not CompoundButton never block.
                ViewEvent.unblock(view, block);
            }
        }
    }

    /**
     * @hide
     */
    @Script.Wrapper(android.widget.CompoundButton.class)
    public static class CompoundButtonWrapper extends ProtoTextView.TextViewWrapper {

        @Script.GET("checked")
        public static boolean getChecked(CompoundButton compoundButton) {
            return compoundButton.isChecked();
        }

        @Script.SET("checked")
        public static void setChecked(CompoundButton compoundButton, boolean checked) {
            compoundButton.setChecked(checked);
        }
    }

    /**
     * Sends a "CheckedChanged" ViewEvent carrying the template's intent as data and the new
     * checked state as the extra.
     */
    private static class OnCheckedChangedListener implements CompoundButton
            .OnCheckedChangeListener {

        private final Object mData;

        public OnCheckedChangedListener(Object data) {
            mData = data;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            ViewEvent.obtain(compoundButton, EVENT_CHECKED_CHANGED)
                    .setData(mData)
                    .setExtra(b)
                    .send();
        }
    }
}
