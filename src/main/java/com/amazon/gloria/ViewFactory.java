/*
 * Builds Android views from JSON templates and evaluates expression strings against one shared
 * attribute set. The constructor registers the built-in view, layout manager and snap helper
 * prototypes by type name in mIds. It also queues script wrapper classes and installs the version
 * 1 template creator. template() picks a creator by the dict's version and passes it the context,
 * ids, attributes and metrics. The eval methods parse a string and evaluate it against an empty
 * JSON object and mAttributes, so results come only from values, option maps and the scaling
 * factor put into this factory. Wrappers found before a script context exists are kept and
 * registered when setScriptContext is called; release closes that context.
 */
package com.amazon.gloria;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.amazon.gloria.binding.Binding;
import com.amazon.gloria.binding.Dimension;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.binding.IOptMap;
import com.amazon.gloria.binding.Node;
import com.amazon.gloria.binding.Parser;
import com.amazon.gloria.property.DrawableBuilder;
import com.amazon.gloria.property.Evaluate;
import com.amazon.gloria.proto.ProtoButton;
import com.amazon.gloria.proto.ProtoCheckBox;
import com.amazon.gloria.proto.ProtoCompoundButton;
import com.amazon.gloria.proto.ProtoEditText;
import com.amazon.gloria.proto.ProtoFrameLayout;
import com.amazon.gloria.proto.ProtoGridLayoutManager;
import com.amazon.gloria.proto.ProtoHyphenatedTextView;
import com.amazon.gloria.proto.ProtoImageButton;
import com.amazon.gloria.proto.ProtoImageView;
import com.amazon.gloria.proto.ProtoLayoutParams;
import com.amazon.gloria.proto.ProtoLinearLayout;
import com.amazon.gloria.proto.ProtoLinearLayoutManager;
import com.amazon.gloria.proto.ProtoLinearSnapHelper;
import com.amazon.gloria.proto.ProtoPagerSnapHelper;
import com.amazon.gloria.proto.ProtoProgressBar;
import com.amazon.gloria.proto.ProtoRatingBar;
import com.amazon.gloria.proto.ProtoRecyclerView;
import com.amazon.gloria.proto.ProtoRelativeLayout;
import com.amazon.gloria.proto.ProtoScrollView;
import com.amazon.gloria.proto.ProtoSeekBar;
import com.amazon.gloria.proto.ProtoSpace;
import com.amazon.gloria.proto.ProtoSurfaceView;
import com.amazon.gloria.proto.ProtoSwitch;
import com.amazon.gloria.proto.ProtoTextClock;
import com.amazon.gloria.proto.ProtoTextView;
import com.amazon.gloria.proto.ProtoToggleButton;
import com.amazon.gloria.proto.ProtoView;
import com.amazon.gloria.proto.ProtoViewGroup;
import com.amazon.gloria.proto.ProtoViewTemplate;
import com.amazon.gloria.resources.AttributeType;
import com.amazon.gloria.resources.Attributes;
import com.amazon.gloria.resources.ExternalResourceOptMap;
import com.amazon.gloria.resources.Ids;
import com.amazon.gloria.resources.ResourceOptMap;
import com.amazon.gloria.smarthome.proto.ProtoSmartHomeRelayView;
import com.amazon.gloria.smarthome.widget.SmartHomeRelayView;
import com.amazon.gloria.util.GLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ViewFactory builds views from templates.
 */
public class ViewFactory {
    /**
     * Log tag built through GLog.applyPrefix; release() is its only user here.
     */
    private static final String TAG = GLog.applyPrefix(ViewFactory.class.getSimpleName());

    /**
     * Listener that is executed when this view is bound
     */
    public interface Listener {
        /**
         * Handle when a Gloria view is bound with data.
         * @param view The view where data has been bound.
         * @param name The name of view as set in the template view's extra field.
         * @param value The value that the view was bound to.
         */
        void onBind(View view, String name, Object value);
    }

    /**
     * Listener that is executed when a bound view is scanned.
     */
    public interface ScanListener {
        /**
         * Handle when a Gloria view is scanned.
         * @param name The name of view as set in the template view's extra field.
         * @param value The value that the view was bound to.
         */
        void onScan(String name, Object value);
    }
    
    /**
     * Listener that is executed when this view is bound
     */
    public interface ListenerExtra {
        /**
         * Handle when a Gloria view is bound with data.
         * @param view The view to where data has been bound.
         * @param name The name of view as set in the template view's extra field.
         * @param value The value that the view was bound to.
         * @param extra Any extra set in a view's extra field.
         */
        void onBind(View view, String name, Object value, Object extra);
    }

    /**
     * Listener that is executed when a bound view is scanned.
     */
    public interface ScanListenerExtra {
        /**
         * Handle when a Gloria view is scanned.
         * @param name The name of view as set in the template view's extra field.
         * @param value The value that the view was bound to.
         * @param extra Any extra set in a view's extra field.
         */
        void onScan(String name, Object value, Object extra);
    }
    
    public interface EventListener {}

    /**
     * Only a weak reference is held, so template(), putResourceMap(String, Class) and evalDrawable
     * dereference it and throw AndroidRuntimeException once the context has been collected.
     */
    protected final WeakReference<Context> mContextRef;
    /**
     * Registry of type names, layout managers, snap helpers, composites and named ids; template
     * creators receive it, and findViewByName and evalViewReferenceId read from it.
     */
    protected final Ids mIds;
    /**
     * Evaluation environment for every template and eval call: named values, option maps, the
     * scaling factor and the current script context all live here.
     */
    protected Attributes mAttributes;
    /**
     * Wrapper classes to register on any script context set later; entries stay after
     * registration, so each new context receives the whole list again.
     */
    private List<Class<?>> mPendingScriptWrappers = new ArrayList<Class<?>>();
    /**
     * Read once from the context resources in the constructor and never refreshed, so every
     * dimension conversion uses the metrics from construction time.
     */
    protected final DisplayMetrics mMetrics;
    /**
     * Keyed by the template's "version" value; the constructor fills version 1 and
     * addTemplateCreator adds or replaces entries.
     */
    protected final Map<Integer, IViewTemplateCreator> mTemplateCreators = new HashMap<Integer, IViewTemplateCreator>();

    /**
     * Turns a whole template dict into a ViewTemplate; a JSONException thrown here passes straight
     * out of template().
     */
    public interface IViewTemplateCreator {
        ViewTemplate create(Context context,
                            Ids ids,
                            IAttributes attributes,
                            DisplayMetrics metrics,
                            JSONObject dict) throws JSONException;
    }

    /**
     * Create the view factory.
     * @param context Host context used for lookups (only a weak reference is kept so the
     *                application is not held in memory).
     */
    public ViewFactory(Context context) {
        super();
        mMetrics = context.getResources().getDisplayMetrics();
        mAttributes = new Attributes();
        mContextRef = new WeakReference<Context>(context);
        mIds = new Ids(context);
        // Each addProto also scans the proto class for Script.Wrapper inner classes, but no script
        // context exists yet, so they only go into mPendingScriptWrappers.
        addProto("ImageView", ProtoImageView.class, ProtoImageView.VIEW_CLASS);
        addProto("TextView", ProtoTextView.class, ProtoTextView.VIEW_CLASS);
        // "Relative" and "RelativeLayout" are two names for the same proto and view class.
        addProto("Relative", ProtoRelativeLayout.class, ProtoRelativeLayout.VIEW_CLASS);
        addProto("RelativeLayout", ProtoRelativeLayout.class, ProtoRelativeLayout.VIEW_CLASS);
        addProto("Button", ProtoButton.class, ProtoButton.VIEW_CLASS);
        addProto("FrameLayout", ProtoFrameLayout.class, ProtoFrameLayout.VIEW_CLASS);
        addProto("ScrollView", ProtoScrollView.class, ProtoScrollView.VIEW_CLASS);
        addProto("Space", ProtoSpace.class, ProtoSpace.VIEW_CLASS);
        addProto("RecyclerView", ProtoRecyclerView.class, ProtoRecyclerView.VIEW_CLASS);
        addProto("View", ProtoView.class, ProtoView.VIEW_CLASS);
        addProto("ViewGroup", ProtoViewGroup.class, ProtoViewGroup.VIEW_CLASS);
        addProto("ProgressBar", ProtoProgressBar.class, ProtoProgressBar.VIEW_CLASS);
        addProto("RatingBar", ProtoRatingBar.class, ProtoRatingBar.VIEW_CLASS);
        addProto("Switch", ProtoSwitch.class, ProtoSwitch.VIEW_CLASS);
        addProto("CheckBox", ProtoCheckBox.class, ProtoCheckBox.VIEW_CLASS);
        addProto("ToggleButton", ProtoToggleButton.class, ProtoToggleButton.VIEW_CLASS);
        addProto("EditText", ProtoEditText.class, ProtoEditText.VIEW_CLASS);
        // These three take their type name from the proto class's TYPE constant instead of a
        // literal.
        addProto(ProtoSeekBar.TYPE, ProtoSeekBar.class, ProtoSeekBar.VIEW_CLASS);
        addProto(ProtoSurfaceView.TYPE, ProtoSurfaceView.class, ProtoSurfaceView.VIEW_CLASS);
        addProto(ProtoImageButton.TYPE, ProtoImageButton.class, ProtoImageButton.VIEW_CLASS);
        addProto("TextClock", ProtoTextClock.class, ProtoTextClock.VIEW_CLASS);
        addProto("HyphenatedTextView", ProtoHyphenatedTextView.class,
                 ProtoHyphenatedTextView.VIEW_CLASS);
        addProto("LinearLayout", ProtoLinearLayout.class, ProtoLinearLayout.VIEW_CLASS);
        addProto("SmartHomeRelayView", ProtoSmartHomeRelayView.class, SmartHomeRelayView.class);
        // Queued directly rather than through registerScriptWrappers, so the list's duplicate
        // check is skipped for these entries.
        mPendingScriptWrappers.add(ViewEvent.ViewEventWrapper.class);
        mPendingScriptWrappers.add(Attributes.ScriptAttributes.class);
        mPendingScriptWrappers.add(ResourceOptMap.ResourceOptMapWrapper.class);
        mPendingScriptWrappers.add(ResourceOptMap.InnerResourceOptMapWrapper.class);
        mPendingScriptWrappers.add(ExternalResourceOptMap.ExternalResourceOptMapWrapper.class);
        mPendingScriptWrappers.add(ExternalResourceOptMap.InternalResourceOptMapWrapper.class);
        mPendingScriptWrappers.add(ProtoCompoundButton.CompoundButtonWrapper.class);
        mPendingScriptWrappers.add(ProtoRecyclerView.LayoutManagerWrapper.class);

        // Built in layout manager(s)
        mIds.addManager("LinearLayoutManager", ProtoLinearLayoutManager.class,
                ProtoLinearLayoutManager.VIEW_CLASS);
        mIds.addManager("GridLayoutManager", ProtoGridLayoutManager.class,
                ProtoGridLayoutManager.VIEW_CLASS);

        // Built in snap helpers
        mIds.addSnapHelper("PagerSnapHelper", ProtoPagerSnapHelper.class, ProtoPagerSnapHelper.VIEW_CLASS);
        mIds.addSnapHelper("LinearSnapHelper", ProtoLinearSnapHelper.class, ProtoLinearSnapHelper.VIEW_CLASS);

        // Creator for version 1 templates; any other version needs its own creator via
        // addTemplateCreator.
        mTemplateCreators.put(1, new IViewTemplateCreator() {
            @Override
            public ViewTemplate create(Context context, Ids ids, IAttributes attributes,
                                       DisplayMetrics metrics,
                                       JSONObject template) throws JSONException {
                // A missing "version" counts as 1, as in template().
                if (template.optInt("version", 1) != 1) {
                    throw new JSONException("Illegal version in template");
                }
                // A null root means the dict could not be turned into a proto, which is reported
                // as a JSONException.
                ProtoView root = ProtoView.create(template, ids, attributes);
                if (root == null) {
                    throw new JSONException("Unable to create top-level protoview");
                }
                // The root takes layout params from the top-level dict only when it has no layout
                // resource of its own.
                if (!root.hasLayoutResource()) {
                    root.setLayoutParams(new ProtoLayoutParams(template, ids, attributes));
                }
                // The root is initialised with the context and display metrics before being
                // wrapped, so the template is ready to create views.
                root.init(context, metrics);
                return new ProtoViewTemplate(root);
            }
        });
    }

    /**
     * Release used resources, most importantly it closes the script context
     */
    public void release() {
        // The script context is closed and then cleared in finally, so it is detached even when
        // close fails; a second call finds null and does nothing.
        IScriptContext scriptContext = mAttributes.getScriptContext();
        if (scriptContext != null) {
            try {
                scriptContext.close();
            } catch (IOException e) {
                Log.wtf(TAG, "script context already closed", e);
            } finally {
                mAttributes.setScriptContext(null);
            }
        }
    }

    /**
     * Save ids into the bundle so they can be restored
     * @param outState
     */
    public void saveInstanceState(Bundle outState) {
        // Only the ids are saved; attributes, option maps and script state are not part of the
        // bundle.
        mIds.saveInstanceState(outState);
    }

    /**
     * Restore ids from the bundle.
     * @param savedInstanceState
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        mIds.restoreInstanceState(savedInstanceState);
    }

    /**
     * Adds a template generator
     * @param type the type value in the dict (literal id)
     * @param protoClazz the class to instantiate
     * @return self
     */
    public ViewFactory addProto(
            String type,
            Class<? extends ProtoView> protoClazz,
            Class<? extends View> viewClass) {
        // The type name is registered first, then the proto's inner wrapper classes, which go to
        // the current script context at once if one is set.
        mIds.addProto(type, protoClazz, viewClass);
        registerScriptWrappers(protoClazz);
        return this;
    }

    /**
     * Add a layout manager that can be constructed by name.
     * @param type Name used when building the LayoutManager.
     * @param layoutManager Proto defining the LayoutManager
     * @param layoutManagerClass Class of the LayoutManager this builds.
     * @return The Viewfactory for chaining
     */
    public ViewFactory addManager(
            String type,
            Class<? extends ProtoLinearLayoutManager> layoutManager,
            Class<? extends RecyclerView.LayoutManager> layoutManagerClass) {
        mIds.addManager(type, layoutManager, layoutManagerClass);
        registerScriptWrappers(layoutManager);
        return this;
    }

    /**
     * Register script wrappers to be available in this script environment. They are registered
     * right away if a script context is set, and kept for any script context set later.
     * @param clazz Proto or View whose internal classes should be registered
     */
    public void registerScriptWrappers(Class<? extends Object> clazz) {
        // getDeclaredClasses returns only member classes declared directly in clazz, so wrappers
        // declared in a superclass or nested deeper are not found.
        IScriptContext scriptContext = getScriptContext();
        for (Class<?> inner : clazz.getDeclaredClasses()) {
            Script.Wrapper wrapper = inner.getAnnotation(Script.Wrapper.class);
            if (wrapper != null) {
                // Registered immediately when a context exists, and also queued so that a context
                // set later receives it too.
                if (scriptContext != null) {
                    scriptContext.registerWrapper(inner);
                }
                // Keeps this path from adding the same class twice, for example when one proto
                // class is passed to addProto under two names.
                if (!mPendingScriptWrappers.contains(inner)) {
                    mPendingScriptWrappers.add(inner);
                }
            }
        }
    }

    /**
     * Adds a composite view
     * @param type the type tag it appears with in the JSON template
     * @param json the protoview JSON template
     * @return self
     */
    public ViewFactory addComposite(String type, JSONObject json) {
        // The composite JSON is handed to mIds under the given type tag, where templates can refer
        // to it by that tag.
        mIds.addComposite(type, json);
        return this;
    }

    /**
     * Adds a version specific view template creator (for forward compatibility of the template)
     * @param version the version of the template
     * @param creator an implementation which creates a suitable template
     */
    public ViewFactory addTemplateCreator(int version, IViewTemplateCreator creator) {
        // A later call for the same version, including 1, replaces the existing creator.
        mTemplateCreators.put(version, creator);
        return this;
    }

    /**
     * Sets a script context and registers the pending script wrappers and the attributes with it.
     */
    public ViewFactory setScriptContext(IScriptContext context) {
        // The new context replaces the stored one without the old one being closed here. Passing
        // null only detaches it, and nothing is registered.
        mAttributes.setScriptContext(context);
        if (context != null) {
            // Every queued wrapper is registered, including those already registered on an earlier
            // context.
            for (Class<?> wrapper : mPendingScriptWrappers) {
                context.registerWrapper(wrapper);
            }

            // Scripts reach the factory's attribute set under the name "Attributes".
            context.registerObject("Attributes", mAttributes);
        }
        return this;
    }

    public IScriptContext getScriptContext() {
        return mAttributes.getScriptContext();
    }

    /**
     * Builds a template by the dict's version, using the context this factory still references.
     */
    public ViewTemplate template(JSONObject dict) throws JSONException {
        Context context = mContextRef.get();
        if (context == null) {
            throw new AndroidRuntimeException("Unable to dereference context");
        }
        // A missing "version" counts as 1. A version with no registered creator, for example 2
        // before addTemplateCreator(2, ...), throws a JSONException.
        int version = dict.optInt("version", 1);
        IViewTemplateCreator creator = mTemplateCreators.get(version);
        if (creator == null) {
            throw new JSONException("Illegal version in template");
        }
        return creator.create(context, mIds, mAttributes, mMetrics, dict);
    }

    public View findViewByName(String name, View view) {
        // The name is resolved through mIds together with the attributes; findViewById then
        // searches the given view and its descendants.
        int id = mIds.optId(name, mAttributes);
        return view.findViewById(id);
    }

    public static String findNameOfView(View view) {
        // Reads the name tag stored on the view; the cast throws ClassCastException if that tag
        // holds a non-String, and the result is null when no tag is set.
        return (String) view.getTag(R.id.view_name_tag);
    }

    /**
     * This method is DEPRECATED, consider it slightly radioactive to work with.
     */
    @Deprecated
    public ViewFactory putId(String name, int id, String tag) {
        // Maps the name to the id and tag directly in mIds.
        mIds.putId(name, id, tag);
        return this;
    }

    /**
     * This method is DEPRECATED, consider it slightly radioactive to work with.

     * Puts a layout from a string lookup to resource name
     * @param name the id used in the JSON
     * @return self for invocation sequencers
     */
    @Deprecated
    public ViewFactory putLayout(String name, int id, String tag) {
        mIds.putLayout(name, id, tag);
        return this;
    }

    /**
     * This method is DEPRECATED, consider it slightly radioactive to work with.
     */
    @Deprecated
    public ViewFactory putStyle(String name, int id) {
        mIds.putStyle(name, id);
        return this;
    }

    /**
     * This method is DEPRECATED, consider it slightly radioactive to work with.
     */
    @Deprecated
    public ViewFactory putColor(Context context, String name, int id) {
        // The color is stored in the attribute set, resolved with the given context rather than
        // the factory's.
        mAttributes.putColor(context, name, id);
        return this;
    }

    /**
     * Maps a name to a class with R.layout.* and R.color.* resources for lookup.
     * @param name the name under which they are looked up
     * @param res the R.* resources e.g. R.color, R.layout
     * @return self
     */
    public ViewFactory putResourceMap(String name, Class res) {
        // Wraps the R class in a ResourceOptMap built with the factory's context, then stores it
        // like any other option map.
        Context context = mContextRef.get();
        if (context == null) {
            throw new AndroidRuntimeException("Missing context in view factory");
        }
        return putResourceMap(name, new ResourceOptMap(context, res));
    }

    /**
     * Sets an optmap for the factory
     * @param name
     * @param map
     * @return self
     */
    public ViewFactory putResourceMap(String name, IOptMap map) {
        // Stored under the name in the attribute set, where expressions evaluated by this factory
        // can look it up.
        mAttributes.putOptMap(name, map);
        return this;
    }

    /**
     * Puts a name to a value, this value will be used during evaluation
     * @param name the name of the attribute
     * @param object an object to be mapped onto
     * @return self for view factory
     */
    public ViewFactory put(String name, Object object) {
        // Values put here are visible to every later template and eval call, since all of them
        // share mAttributes.
        mAttributes.put(name, object);
        return this;
    }

    /**
     * This method is DEPRECATED, consider it slightly radioactive to work with.
     */
    @Deprecated
    public void addAttributes(Context context, String[] names, int[] attrs, AttributeType[] types) {
        // All three arrays must have the same length: for example, 3 names, 3 attrs and 2 types
        // throws before anything is added.
        if (attrs.length != types.length || types.length != names.length) {
            throw new AndroidRuntimeException("Array lengths must be equal");
        }
        mAttributes.add(context, names, attrs, types);
    }

    /**
     * This method is DEPRECATED, consider it less radioactive than the evaluator methods but still handle
     * with caution.
     */
    @Deprecated
    public int evalInt(String str) {
        // Same as evalInt(str, 0), so failures and unsupported result types yield 0.
        return evalInt(str, 0);
    }

    @Deprecated
    public int evalInt(String str, int def) {
        // Unlike eval(), the string always goes through Parser.parse, and the result is converted
        // here instead of by Evaluate.
        Object root = Parser.parse(str);
        Object result = null;
        try {
            // Evaluated against an empty data object, mostly used for sizes.
            result = Node.evaluateObject(new JSONObject(), mAttributes, root);
        } catch (JSONException ignore) {
            // Evaluation failed, fall back to the default value
        }
        // def survives when evaluation failed, returned null or produced a type not listed below.
        int value = def;
        if (result != null) {
            if (result instanceof Number) {
                // intValue truncates toward zero: 2.7 gives 2, -2.7 gives -2.
                value = ((Number) result).intValue();
            } else if (result instanceof String) {
                // Integer.parseInt is not guarded, so a result like "12px" or "abc" throws
                // NumberFormatException out of this method.
                value = Integer.parseInt((String) result);
            } else if (result instanceof Boolean) {
                // Booleans map to 1 for true and 0 for false.
                value = ((Boolean) result).booleanValue() ? 1 : 0;
            } else if (result instanceof Dimension) {
                // Dimensions are converted to whole pixels with the metrics captured at
                // construction.
                value = ((Dimension) result).toPixelSize(mMetrics);
            }
        }
        return value;
    }

    public float evalFloat(String str) {
        // Defaults to 0f when the string yields nothing usable.
        return evalFloat(str, 0f);
    }

    public float evalFloat(String str, float def) {
        // eval() does the parsing; Evaluate.asFloat converts the result and falls back to def.
        return Evaluate.asFloat(eval(str), mAttributes, def);
    }

    public String evalString(String str) {
        // An empty string is the fallback here, not null.
        return Evaluate.asString(eval(str), mAttributes, "");
    }

    public String evalString(String str, String def) {
        return Evaluate.asString(eval(str), mAttributes, def);
    }

    public boolean evalBoolean(String str) {
        return evalBoolean(str, false);
    }

    public boolean evalBoolean(String str, boolean def) {
        return Evaluate.asBoolean(eval(str), mAttributes, def);
    }

    public int evalInteger(String str, int def) {
        // Converts through Evaluate.asInteger, unlike the deprecated evalInt, which converts
        // itself.
        return Evaluate.asInteger(eval(str), mAttributes, def);
    }

    public long evalLong(String str, long def) {
        return Evaluate.asLong(eval(str), mAttributes, def);
    }

    public int evalIntegerDimension(String str, int def) {
        // Dimension results are converted with the metrics captured at construction;
        // evalFloatDimension does the same without rounding to an int.
        return Evaluate.asIntegerDimension(eval(str), mAttributes, mMetrics, def);
    }

    public float evalFloatDimension(String str, float def) {
        return Evaluate.asFloatDimension(eval(str), mAttributes, mMetrics, def);
    }

    public int evalColor(String str, int def) {
        return Evaluate.asColor(eval(str), mAttributes, def);
    }

    public ColorStateList evalColorStateList(Object o, int def) {
        // Takes an already-evaluated object and skips eval(), so a raw expression string is not
        // evaluated here.
        return Evaluate.asColorStateList(o, mAttributes, def);
    }

    public int evalResourceId(String str, int def) {
        return Evaluate.asResourceId(eval(str), mAttributes, def);
    }

    public int evalViewReferenceId(String str) {
        // No default is taken; the conversion uses mIds to turn the result into a view id.
        return Evaluate.asViewReferenceId(eval(str), mAttributes, mIds);
    }

    public Drawable evalDrawable(String str) {
        // The drawable is built with the factory's context, so this throws once that context has
        // been collected.
        Context context = mContextRef.get();
        if (context == null) {
            throw new AndroidRuntimeException("Unable to dereference context");
        }
        DrawableBuilder builder = Evaluate.asDrawable(eval(str), mAttributes);
        // A null builder, for example from an empty or failed expression, yields a null drawable.
        return builder != null ? builder.toDrawable(context) : null;
    }

    /**
     * This method is DEPRECATED, consider it slightly radioactive to work with.
     */
    @Deprecated
    public Object eval(String str) {
        Object result;
        // Null or empty input yields null without any parsing, so the typed evaluators receive
        // null.
        if (str == null || str.length() == 0) { // NULL strings are allowed
            str = null;
            result = null;
        } else {
            try {
                // Binding.create returns null for text that is not a binding, and that text comes
                // back unchanged as a literal: "hello" gives "hello".
                Binding binding = Binding.create(str);
                if (binding != null) {
                    // Evaluated against an empty JSON object, so only attributes, option maps and
                    // script values can resolve.
                    result = binding.get(new JSONObject(), mAttributes);
                } else {
                    result = str;
                }
            } catch (JSONException e) {
                str = null;
                result = null;
            }
        }
        return result;
    }

    public float getScalingFactor() {
        // The scaling factor lives in the attribute set and is shared with every template and
        // evaluation of this factory.
        return mAttributes.getScalingFactor();
    }

    public void setScalingFactor(float sf) {
        mAttributes.setScalingFactor(sf);
    }
}
