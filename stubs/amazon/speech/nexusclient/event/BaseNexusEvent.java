/*
 * Stand-in for the speech platform's nexus event base class: an event of a schema from a
 * producer, stamped with a time, that serialises itself to JSON. Subclasses add their fields.
 */
package amazon.speech.nexusclient.event;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNexusEvent {

    private final String mSchemaId;
    private final String mProducerId;
    private long mTimestamp;

    protected BaseNexusEvent(String schemaId, String producerId) {
        mSchemaId = schemaId;
        mProducerId = producerId;
    }

    public String getSchemaId() {
        return mSchemaId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public BaseNexusEvent setTimestamp(long timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("schemaId", mSchemaId);
        json.put("producerId", mProducerId);
        json.put("timestamp", mTimestamp);
        return json;
    }
}
