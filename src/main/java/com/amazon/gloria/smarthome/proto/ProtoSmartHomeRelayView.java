/*
 * Builds and binds a SmartHomeRelayView from a JSON template. init reads the entityName and
 * entityType properties from the template, inflate creates the view, and bind copies the resolved
 * values onto it and then broadcasts a usage intent. init must run before bind, because bind reads
 * the two properties that init creates. Script code reaches the view through the nested wrapper,
 * which exposes both values and can send the same usage broadcast on demand.
 */
package com.amazon.gloria.smarthome.proto;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.gloria.Script;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.proto.ProtoView;
import com.amazon.gloria.resources.Ids;
import com.amazon.gloria.smarthome.widget.SmartHomeRelayView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoSmartHomeRelayView extends ProtoView {
    private static final String TAG = ProtoSmartHomeRelayView.class.getSimpleName();

    private StringProperty mEntityName;
    private StringProperty mEntityType;

    /**
     * The GET entries read straight from the view, so they return whatever bind last set, or the
     * empty strings the view starts with.
     */
    @Script.Wrapper(SmartHomeRelayView.class)
    public static class SmartHomeRelayViewWrapper extends ViewWrapper {
        @Script.GET("entityName")
        public static String getEntityName(SmartHomeRelayView view) {
            return view.getEntityName();
        }

        @Script.GET("entityType")
        public static String getEntityType(SmartHomeRelayView view) {
            return view.getEntityType();
        }

        /**
         * Lets script code report an interaction; it goes through the same checks as bind, so
         * nothing is sent while either value is empty.
         */
        @Script.METHOD
        public static void notifyUserInteraction(SmartHomeRelayView smartHomeRelayView) {
            ProtoSmartHomeRelayView.sendUsageIntent(smartHomeRelayView);
        }
    }

    public ProtoSmartHomeRelayView(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }

    public StringProperty getEntityName() {
        return mEntityName;
    }

    public StringProperty getEntityType() {
        return mEntityType;
    }

    @Override
    public void init(Context context, DisplayMetrics dm) throws JSONException {
        super.init(context, dm);

        mEntityName = StringProperty.create(mTemplate, "entityName");
        mEntityType = StringProperty.create(mTemplate, "entityType");
    }

    @Override
    public SmartHomeRelayView inflate(Context context) {
        SmartHomeRelayView result;

        // If layout explicitly set, inflate from layout
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup dummyParent = ensureDummyParent(context);

            // Passing the dummy parent with attachToRoot false lets the inflater build layout
            // params from it without adding the view to that parent.
            result = (SmartHomeRelayView) inflater.inflate(mLayoutResId, dummyParent, false);
        } else {
            // If layout not explicitly set, construct programmatically
            result = new SmartHomeRelayView(context, null, 0, mStyleResId);
        }

        return result;
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener viewFactoryListener) throws JSONException {
        super.bind(view, data, viewFactoryListener);

        if (view instanceof SmartHomeRelayView) {
            SmartHomeRelayView smartHomeRelayView = (SmartHomeRelayView) view;
            // Each value is copied only when its property is ready for this data, so a property
            // that is not ready leaves the view's previous value in place.
            if (ready(mEntityName, data)) {
                smartHomeRelayView.setEntityName(mEntityName.get(data, mAttributes));
            }
            if (ready(mEntityType, data)) {
                smartHomeRelayView.setEntityType(mEntityType.get(data, mAttributes));
            }

            // This runs on every bind, so rebinding the same data broadcasts again.
            sendUsageIntent(smartHomeRelayView);
        }
    }

    public static void sendUsageIntent(SmartHomeRelayView smartHomeRelayView) {
        if (smartHomeRelayView != null) {
            String entityName = smartHomeRelayView.getEntityName();
            String entityType = smartHomeRelayView.getEntityType();
            // Both values must be non-null and non-empty; for example, a name that is set while
            // the type is still the initial empty string sends nothing.
            if (entityName != null && !entityName.isEmpty() && entityType != null && !entityType.isEmpty()) {
                Intent intent = new Intent();
                intent.setAction("com.amazon.gloria.smarthome.Multimodal_Usage");
                intent.putExtra("name", "Usage");
                intent.putExtra("entityName", entityName);
                intent.putExtra("entityType", entityType);
                smartHomeRelayView.getContext().sendBroadcast(intent);
            }
        }
    }
}
