package amazon.speech.simclient.directive;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The keys of a directive, given as the JSON object text the sender builds (for example
 * {"isBlocking":false,"channel":"visual",...}). Text that is not a JSON object gives no keys, so
 * the directive is not blocking.
 */
public class DirectiveKeys {
    private static final String TAG = "SPCH-" + DirectiveKeys.class.getSimpleName();
    private static final String KEY_IS_BLOCKING = "isBlocking";

    private final String mKeys;
    private final JSONObject mJson;

    public DirectiveKeys(String keys) {
        mKeys = keys;
        JSONObject json = new JSONObject();
        if (keys != null && !keys.isEmpty()) {
            try {
                json = new JSONObject(keys);
            } catch (JSONException e) {
                Log.e(TAG, "Directive keys are not a JSON object", e);
            }
        }
        mJson = json;
    }

    public boolean isBlocking() {
        return mJson.optBoolean(KEY_IS_BLOCKING, false);
    }

    @Override
    public String toString() {
        return mKeys;
    }
}
