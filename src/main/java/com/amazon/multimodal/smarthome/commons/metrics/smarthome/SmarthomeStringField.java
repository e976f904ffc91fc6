/*
 * A string metric field that keeps its own value and writes it into an event's JSON through the
 * base StringField.
 */
package com.amazon.multimodal.smarthome.commons.metrics.smarthome;

import amazon.speech.nexusclient.event.NexusEventField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents a string field to be used in SH Metrics.
 */
public class SmarthomeStringField extends NexusEventField.StringField implements SmarthomeField {

    /**
     * Value held until setValue is called, and written as-is if it never is.
     */
    private static final String UNDEFINED_STRING_VALUE = "UNDEF";

    private String mValue;

    /**
     * @param name     name
     * @param nullable nullable
     */
    public SmarthomeStringField(String name, boolean nullable) {
        // Delegates with UNDEF as the starting value.
        this(name, nullable, UNDEFINED_STRING_VALUE);
    }

    /**
     * @param name         name
     * @param nullable     nullable
     * @param defaultValue default value
     */
    public SmarthomeStringField(String name, boolean nullable, String defaultValue) {
        super(name, nullable);
        // Any default is accepted, null included; nothing is validated here.
        setValue(defaultValue);
    }

    /**
     * @param value value
     */
    public void setValue(String value) {
        // Plain overwrite with no empty check; SmarthomeEvent applies the UNDEF fallback before
        // calling this.
        this.mValue = value;
    }

    /**
     * @return value
     */
    public String getValue() {
        return mValue;
    }

    @Override
    public void addToJson(JSONObject jsonObject) throws JSONException {
        // Writes the value held here, not one kept by the base class, under this field's name.
        super.addToJson(jsonObject, mValue);
    }
}
