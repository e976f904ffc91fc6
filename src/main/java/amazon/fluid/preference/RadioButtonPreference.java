/*
 * Turns the support-library checkbox preference into a radio-style preference. It keeps the
 * checked-state behavior and swaps only the widget layout shown beside the title, in all three
 * constructors.
 */
package amazon.fluid.preference;

import amazon.fluid.alexa.R;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * A Preference with a RadioButton accessory.
 */
public class RadioButtonPreference extends CheckBoxPreference {

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.f_preference_radiobutton);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.f_preference_radiobutton);
    }

    public RadioButtonPreference(Context context) {
        // Delegates to the two-argument constructor, which applies the radio button widget layout.
        this(context, null);
    }
}
