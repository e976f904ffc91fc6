/*
 * Stand-in for the device speech service client library (outside code): one device context
 * entry, read from its JSON form {"header":{"namespace":..,"name":..},"payload":{..}}.
 */
package amazon.speech.simclient.context;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceContext {
    private final String mNamespace;
    private final String mName;
    private final String mPayload;

    public DeviceContext(String json) throws JSONException {
        JSONObject context = new JSONObject(json);
        JSONObject header = context.getJSONObject("header");
        mNamespace = header.getString("namespace");
        mName = header.getString("name");
        mPayload = String.valueOf(context.opt("payload"));
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    public String getPayload() {
        return mPayload;
    }
}
