/*
 * A View with no drawing or layout of its own that only carries an entity name and type, both
 * starting as empty strings; ProtoSmartHomeRelayView fills them during bind and reads them to
 * decide whether to broadcast usage.
 */
package com.amazon.gloria.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SmartHomeRelayView extends View {
    private static final String TAG = SmartHomeRelayView.class.getSimpleName();

    private String mName = "";
    private String mType = "";

    public SmartHomeRelayView(Context context) {
        this(context, (AttributeSet) null);
    }

    public SmartHomeRelayView(Context context, AttributeSet attrs) {
        this(context, attrs,  0);
    }

    public SmartHomeRelayView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains here, passing zero for each missing style argument.
     */
    public SmartHomeRelayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRef) {
        super(context, attrs, defStyleAttr, defStyleRef);
    }

    public String getEntityName() {
        return mName;
    }

    /**
     * A null name is stored as given, and sendUsageIntent then sends nothing.
     */
    public void setEntityName(String name) {
        mName = name;
    }

    public String getEntityType() {
        return mType;
    }

    public void setEntityType(String type) {
        mType = type;
    }

}
