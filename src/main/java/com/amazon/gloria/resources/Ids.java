/*
 * Resolves names found in layout JSON to integer ids, then caches each result. View ids are looked
 * up in order: the fixed map, then an Integer value in the IAttributes passed in, then the dynamic
 * map; a counter makes new ids when all three miss. Layout names resolve the same way. The first
 * time a layout resolves, LayoutParser reads its XML and fills the root type and the view id types
 * into the shared mViewIdToType. Style and transition names go through Evaluate. Inflation names
 * map to prototype constructors through three ProtoClassMap instances. Only the dynamic map and
 * its counter are saved to and restored from a Bundle.
 */
package com.amazon.gloria.resources;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.Evaluate;
import com.amazon.gloria.proto.CompositeProto;
import com.amazon.gloria.proto.ProtoLinearLayoutManager;
import com.amazon.gloria.proto.ProtoSnapHelper;
import com.amazon.gloria.proto.ProtoView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * When \@+id/... keys are encountered in the JSON, a one-to-one map is maintained between that key and the resulting id value.
 * That id value can be fixed if present in the attributes or dynamic if not.
 */
public class Ids {
    // Cache of parsed layouts
    private final SparseArray<String> mLayoutIdToType;
    /**
     * Holds layout name to id; a value of 0 marks a name that failed to resolve, so it is never
     * resolved again. mLayoutIdToType holds the root view type for each resolved layout id.
     */
    private final Map<String, Integer> mLayoutNameToId;

    // Map of style ids
    private final Map<String, Integer> mStyleMap;

    // Map of transition ids
    private final Map<String, Integer> mTransitionMap;

    // Maps of inflation names to prototype classes
    private final ProtoClassMap<ProtoView, View> mProtoResourceMap;
    /**
     * Unlike the View map, these two registries try only the support-library widget package as a
     * prefix for names they don't know.
     */
    private final ProtoClassMap<ProtoLinearLayoutManager, RecyclerView.LayoutManager> mProtoManagerMap;
    private final ProtoClassMap<ProtoSnapHelper, SnapHelper> mProtoSnapHelperMap;
    /**
     * addComposite with null props stores a null value, so optComposite returns null for that
     * name, just as for an unknown name.
     */
    private final Map<String, CompositeProto> mCompositeMap;

    // Cache of real ID values, both fixed ones and dynamic IDs (dynamically assigned, but referenced by the initial JSONObject
    // many times. These are stored in mDynamicNameToId as the app is run-time dependent).
    private final SparseArray<String> mViewIdToType;
    /**
     * Holds fixed ids from putId or from Integer attribute values. mViewIdToType is filled both by
     * putId and by LayoutParser while it walks a layout.
     */
    private final Map<String, Integer> mViewNameToId;
    /**
     * Not final because restoreInstanceState swaps in the map read from the Bundle.
     */
    private HashMap<String, Integer> mDynamicNameToId;
    /**
     * The last dynamic id handed out. It starts at 0 and is pre-incremented, so dynamic ids begin
     * at 1 and 0 stays free to mean "not found".
     */
    private int mIdCount;

    /**
     * Bundle keys shared by saveInstanceState and restoreInstanceState; both must use the same
     * pair.
     */
    private static final String VIEW_FACTORY_IDS_VALUES_KEY = "ViewFactory.ids.values";
    private static final String VIEW_FACTORY_IDS_COUNT_KEY = "ViewFactory.ids.count";

    /**
     * Held weakly. Once the Context is collected, testInflateLayout can no longer read layout XML
     * and records a miss.
     */
    private final WeakReference<Context> mContextRef;

    public Ids(Context context) {
        mStyleMap = new HashMap<>();

        mLayoutNameToId = new HashMap<>();
        mTransitionMap = new HashMap<>();
        mLayoutIdToType = new SparseArray<>();

        mViewNameToId = new HashMap<>();
        mViewIdToType = new SparseArray<>();
        // With these prefixes, a bare name such as "TextView" is tried as "android.view.TextView"
        // and then "android.widget.TextView" when the name alone doesn't load.
        mProtoResourceMap = new ProtoClassMap<>(ProtoView.class, View.class,
                "android.view.",
                "android.widget.");
        mProtoManagerMap = new ProtoClassMap<>(ProtoLinearLayoutManager.class, RecyclerView.LayoutManager.class,
                "android.support.v7.widget.");
        mCompositeMap = new HashMap<>();

        mDynamicNameToId = new HashMap<>();

        mProtoSnapHelperMap = new ProtoClassMap<>(ProtoSnapHelper.class, SnapHelper.class,
                        "android.support.v7.widget.");

        mContextRef = new WeakReference<>(context);
    }

    /**
     * Returns this so registrations can be chained. A second call with the same name replaces the
     * first. ProtoClassMap.put throws IllegalArgumentException on an empty name, null classes, a
     * class outside ProtoView, or a prototype without the expected constructor.
     */
    public Ids addProto(String inflationName, Class<? extends ProtoView> protoClass, Class<? extends View> viewClass) {
        mProtoResourceMap.put(inflationName, protoClass, viewClass);
        return this;
    }

    public Ids addManager(String inflationName, Class<? extends ProtoLinearLayoutManager> protoClass,
                          Class<? extends RecyclerView.LayoutManager> managerClass) {
        mProtoManagerMap.put(inflationName, protoClass, managerClass);
        return this;
    }

    public Ids addComposite(String name, JSONObject props) {
        CompositeProto composite = props != null ? new CompositeProto(props) : null;
        mCompositeMap.put(name, composite);
        return this;
    }

    public Ids addSnapHelper(String inflationName, Class<? extends ProtoSnapHelper> protoClass,
                          Class<? extends SnapHelper> managerClass) {
        mProtoSnapHelperMap.put(inflationName, protoClass, managerClass);
        return this;
    }

    /**
     * Unregistered names are resolved lazily by ProtoClassMap to the closest registered View
     * superclass; the result may be null.
     */
    public Constructor<? extends ProtoView> optProto(String name) {
        return mProtoResourceMap.opt(name);
    }

    public Constructor<? extends ProtoLinearLayoutManager> optManager(String name) {
        return mProtoManagerMap.opt(name);
    }

    public CompositeProto optComposite(String name) {
        return mCompositeMap.get(name);
    }

    public Constructor<?> optSnapHelper(String name) {
        return mProtoSnapHelperMap.opt(name);
    }

    /**
     * Registers a fixed layout id and the type of its root view
     * @param key the value encountered in the layout or main json file
     * @param typename Expected type (android.view, android.widget, etc.)
     * @return this
     */
    @Deprecated
    public Ids putLayout(String key, int id, String typename) {
        mLayoutNameToId.put(key, id);
        mLayoutIdToType.put(id, typename);
        return this;
    }

    /**
     * Get the view inflation type from the layout
     * @param key the value encountered in the layout or main json file
     * @return View creation type
     */
    public String optLayoutType(String key, IAttributes attributes) {
        int id = optLayoutId(key, attributes);
        // An id of 0 means the layout never resolved, so null is returned without consulting the
        // type cache.
        return (id == 0) ? null : mLayoutIdToType.get(id);
    }

    public int optLayoutId(String key, IAttributes attributes) {
        int fixed;
        // Cached misses (stored as 0) are returned here as well, so a name that failed once keeps
        // returning 0 even if later attributes would resolve it.
        Integer boxed = mLayoutNameToId.get(key);
        if (boxed != null) {
            fixed = boxed;
        } else {
            fixed = testInflateLayout(key, attributes);
        }
        return fixed;
    }

    /**
     * Needs both an Integer attribute and a live Context. Example: the attributes map the name to
     * 42 and the layout's root element is LinearLayout. Then 42 is cached for the name,
     * mLayoutIdToType[42] becomes "LinearLayout", and the ids of views inside that layout land in
     * mViewIdToType.
     */
    private int testInflateLayout(String name, IAttributes attributes) {
        int ret_id = 0;
        Object value = attributes.get(name);
        if (value instanceof Integer) {
            Context context = mContextRef.get();
            if (context != null) {
                ret_id = (Integer) value;
                mLayoutNameToId.put(name, ret_id);
                // Cache the types of the ids
                String type_name = LayoutParser.parse(context, ret_id, mViewIdToType);
                mLayoutIdToType.put(ret_id, type_name);
                return ret_id;
            }
        }
        // Remember this mismatch
        mLayoutNameToId.put(name, 0);
        return ret_id;
    }

    /**
     * Adds a fixed id and its view type for a name (e.g. @+id/button)
     * @param key the value encountered in the layout or main json file
     * @return this
     */
    @Deprecated
    public Ids putId(String key, int id, String typename) {
        mViewNameToId.put(key, id);
        mViewIdToType.put(id, typename);
        return this;
    }

    /**
     * Records the @id/+ name if it's not already there, otherwise, it just returns its value
     * @param key id/+ name
     * @return integer for the id
     */
    public int getOrCreateId(String key, IAttributes attributes) {
        // A null or empty key yields 0 and stores nothing. Example of the dynamic branch: unknown
        // "@+id/a" gets 1, then unknown "@+id/b" gets 2, and "@+id/a" again returns 1.
        int id;
        if (TextUtils.isEmpty(key)) {
            id = 0;
        } else {
            Integer boxed = mViewNameToId.get(key);
            if (boxed != null) {
                id = boxed;
            } else {
                // Otherwise scan the attribute list
                Object value = attributes.get(key);
                if (value instanceof Integer) {
                    // If there's a Integer value in that list (e.g. @+id/foo), then put it in the fixed map
                    mViewNameToId.put(key, (Integer)value);
                    id = (Integer)value;
                } else {
                    // Finally check the dynamic map
                    boxed = mDynamicNameToId.get(key);
                    if (boxed != null) {
                        id = boxed;
                    } else {
                        // Pre-increment keeps 0 reserved; the stored value and the returned id are
                        // the same number.
                        mDynamicNameToId.put(key, ++mIdCount);
                        id = mIdCount;
                    }
                }
            }
        }
        return id;
    }

    /**
     * Returns the id value if present, first in the mViewNameToId map, then in the attribute list,
     * then in the dynamic map.
     * @param key the value encountered in the layout or main json file
     * @return integer for the id. Note: it returns 0 when not found
     */
    public int optId(String key, IAttributes attributes) {
        // Same lookup order as getOrCreateId, but it never creates or caches. An attribute hit is
        // not promoted here, so only getOrCreateId fills the fixed map from attributes.
        int id = 0;
        if (!TextUtils.isEmpty(key)) {
            Integer boxed = mViewNameToId.get(key);
            if (boxed != null) {
                id = boxed;
            } else {
                // Otherwise scan the attribute list
                Object value = attributes.get(key);
                if (value instanceof Integer) {
                     id = (Integer) value;
                } else {
                    boxed = mDynamicNameToId.get(key);
                    if (boxed != null) {
                        id = boxed;
                    }
                }
            }
        }
        return id;
    }

    /**
     * Returns the type mapped to the key
     * @param key value encountered in the layout or main json file
     * @return String giving the android class associated with that key
     */
    public String optIdType(String key, IAttributes attributes) {
        int id_integer = optId(key, attributes);
        // A missing entry yields the empty string rather than null, which covers dynamic ids with
        // no registered type.
        return mViewIdToType.get(id_integer, "");
    }

    /**
     * Check if the id map contains this key
     * @param key the value encountered in the layout or main json file
     * @return boolean whether the key is found in the map
     */
    public boolean containsId(String key) {
        // Attributes are not consulted, so a key known only from attributes and never passed to
        // getOrCreateId reports false.
        boolean scanned = mViewNameToId.containsKey(key);
        return scanned || mDynamicNameToId.containsKey(key);
    }

    /**
     * We store the auto generated IDs in case the activity is killed.
     * By saving the IDs Array we make sure the ID are not re-generated.
     *
     * @param savedInstanceState The bundle holding all the saved data.
     */
    public void saveInstanceState(Bundle savedInstanceState) {
        // The HashMap itself is stored as Serializable. The counter is saved with it so ids
        // created after a restore continue past the restored ones instead of reusing them.
        savedInstanceState.putSerializable(VIEW_FACTORY_IDS_VALUES_KEY, mDynamicNameToId);
        savedInstanceState.putInt(VIEW_FACTORY_IDS_COUNT_KEY, mIdCount);
    }

    /**
     * Used to restore the synthetic IDs that were last used before the activity was killed.
     *
     * @param savedInstanceState The bundle holding all the saved data.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        // Replaces the dynamic map and counter wholesale; dynamic ids made before this call are
        // dropped, while fixed ids and layout caches stay.
        mDynamicNameToId = (HashMap<String, Integer>) savedInstanceState.getSerializable(VIEW_FACTORY_IDS_VALUES_KEY);
        mIdCount = savedInstanceState.getInt(VIEW_FACTORY_IDS_COUNT_KEY);
    }

    public int getStyle(String key, IAttributes attributes) {
        Integer value = mStyleMap.get(key);
        if (value != null) {
            return value;
        } else {
            // Use the Evaluate class to convert the name into a resource id
            int resource_id = Evaluate.asResourceId(key, attributes, 0);
            mStyleMap.put(key, resource_id);
            return resource_id;
        }
    }

    public int getTransition(String key, IAttributes attributes) {
        Integer value = mTransitionMap.get(key);
        if (value != null) {
            return value;
        } else {
            // @transition/<name> holds a transition_id value
            int transition_id = Evaluate.asResourceId(key, attributes, 0);
            mTransitionMap.put(key, transition_id);
            return transition_id;
        }
    }

    @Deprecated
    public Ids putStyle(String key, int id) {
        // Overwrites any cached value, including one computed earlier by getStyle.
        mStyleMap.put(key, id);
        return this;
    }
}
