/*
 * Stand-in for the speech platform's nexus event fields: a named field that writes its value into
 * an event's JSON, refusing a missing value unless the field is nullable.
 */
package amazon.speech.nexusclient.event;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NexusEventField {

    private final String mName;
    private final boolean mNullable;

    protected NexusEventField(String name, boolean nullable) {
        mName = name;
        mNullable = nullable;
    }

    protected void put(JSONObject jsonObject, Object value) throws JSONException {
        if (value == null && !mNullable) {
            throw new JSONException("Field " + mName + " cannot be null");
        }
        jsonObject.put(mName, value == null ? JSONObject.NULL : value);
    }

    /** A field holding a string. */
    public abstract static class StringField extends NexusEventField {

        protected StringField(String name, boolean nullable) {
            super(name, nullable);
        }

        public void addToJson(JSONObject jsonObject, String value) throws JSONException {
            put(jsonObject, value);
        }
    }
}
