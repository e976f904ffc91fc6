/*
 * Turns one JSON template object into a reusable prototype that builds and configures Android View
 * instances. The static create() picks a prototype class or composite by type and constructs it
 * reflectively; init() must then be called once to parse every supported attribute into typed
 * property objects before any views are bound. For each view, build() inflates it and applies the
 * id and duplicate-parent-state early, after which bind() is called once with null data for
 * template values and again with data for bound values. Event attributes either install listeners
 * that post ViewEvents or are handed to a ViewFactory listener. ViewWrapper exposes a subset of
 * View state to scripts.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.amazon.gloria.R;
import com.amazon.gloria.Script;
import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.AndroidIntent;
import com.amazon.gloria.property.AndroidIntentProperty;
import com.amazon.gloria.property.BindingGroup;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.ColorProperty;
import com.amazon.gloria.property.ColorStateListProperty;
import com.amazon.gloria.property.DrawableProperty;
import com.amazon.gloria.property.FloatProperty;
import com.amazon.gloria.property.IntegerDimensionProperty;
import com.amazon.gloria.property.MappedIntegerProperty;
import com.amazon.gloria.property.MappedProperty;
import com.amazon.gloria.property.Outline;
import com.amazon.gloria.property.OutlineProperty;
import com.amazon.gloria.property.Property;
import com.amazon.gloria.property.ShapeProperty;
import com.amazon.gloria.property.StateListAnimatorBuilder;
import com.amazon.gloria.property.StateListAnimatorProperty;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.property.ViewRefProperty;
import com.amazon.gloria.resources.Ids;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoView extends ProtoBase {
    /**
     * Script type name; the ViewWrapper annotation below registers under this same string.
     */
    public static final String TYPE = "View";
    public static final String ID = "id";
    public static final Class<? extends View> VIEW_CLASS = View.class;
    public static final String PROPERTY_CLICKABLE = "clickable";
    public static final String PROPERTY_ON_CLICK = "onClick";
    public static final String PROPERTY_ON_FOCUS_CHANGE = "onFocusChange";
    public static final String EVENT_CLICK = "Click";
    public static final String EVENT_FOCUS_CHANGE = "FocusChange";
    /**
     * The lookup maps order keys with CASE_INSENSITIVE_ORDER, so a template value such as
     * "NoHideDescendants" or "GONE" resolves to the same constant as the lower-case key.
     */
    private static final Map<String, Integer> sAccessibilityMap =
            new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, Integer> sLayoutDirectionMap =
            new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, Integer> sTextAlignmentMap =
            new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, Integer> sTextDirectionMap =
            new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
    protected static final Map<String, Integer> sVisibilityMap =
            new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
    protected static final Map<String, Integer> sOverScrollMap =
            new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Created lazily by ensureDummyParent() and then reused for every inflation done by this
     * prototype; views are never attached to it.
     */
    private ViewGroup mDummyParent;
    protected final int mId;
    protected final int mStyleResId;
    protected final int mLayoutResId;
    /**
     * mLayoutParams caches the params built from mProtoLayoutParams; bind() creates it on first
     * use and then assigns that one object to every view it binds until setLayoutParams() clears
     * it.
     */
    protected ProtoLayoutParams mProtoLayoutParams;
    protected ViewGroup.LayoutParams mLayoutParams;
    /**
     * Template "id" string; optString makes it empty when the key is missing. It becomes the
     * view's name tag and the payload reported for clickable or focusable views that have no
     * intent.
     */
    protected final String mViewName;
    private StringProperty mAnimationCategory;
    private FloatProperty mAlpha;
    private ColorProperty mBackgroundColor;
    private DrawableProperty mBackgroundDrawable;
    private ShapeProperty mBackgroundShape;
    private ColorStateListProperty mBackgroundTintList;
    private MappedProperty<PorterDuff.Mode> mBackgroundTintMode;
    private BooleanProperty mClickable;
    private StringProperty mContentDescription;
    private BooleanProperty mDuplicateParentState;
    private BooleanProperty mFocusable;
    private BooleanProperty mFocusableInTouchMode;
    private MappedIntegerProperty mImportantForAccessibility;
    private MappedIntegerProperty mLayoutDirection;
    private IntegerDimensionProperty mMinHeight;
    private IntegerDimensionProperty mMinWidth;
    private ViewRefProperty mNextFocusDown;
    private ViewRefProperty mNextFocusForward;
    private ViewRefProperty mNextFocusLeft;
    private ViewRefProperty mNextFocusRight;
    private ViewRefProperty mNextFocusUp;
    private IntegerDimensionProperty mPadding;
    private IntegerDimensionProperty mPaddingBottom;
    private IntegerDimensionProperty mPaddingEnd;
    private IntegerDimensionProperty mPaddingLeft;
    private IntegerDimensionProperty mPaddingRight;
    private IntegerDimensionProperty mPaddingStart;
    private IntegerDimensionProperty mPaddingTop;
    private MappedIntegerProperty mTextAlignment;
    private MappedIntegerProperty mTextDirection;
    private MappedIntegerProperty mVisibility;
    private MappedIntegerProperty mOverScrollMode;
    private AndroidIntentProperty mOnClick;
    private AndroidIntentProperty mOnFocusChange;
    private OutlineProperty mOutline;
    private StateListAnimatorProperty mStateListAnimatorProperty;
    private StringProperty mScrollCategory;
    private StringProperty mViewTag;
    private BooleanProperty mHorizontalFadingEdgeEnabled;
    private BooleanProperty mVerticalFadingEdgeEnabled;
    private IntegerDimensionProperty mFadingEdgeLength;

    static {
        sAccessibilityMap.put("auto", View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        sAccessibilityMap.put("yes", View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        sAccessibilityMap.put("no", View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        sAccessibilityMap.put("noHideDescendants", View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    static {
        sLayoutDirectionMap.put("ltr", View.LAYOUT_DIRECTION_LTR);
        sLayoutDirectionMap.put("rtl", View.LAYOUT_DIRECTION_RTL);
        sLayoutDirectionMap.put("locale", View.LAYOUT_DIRECTION_LOCALE);
        sLayoutDirectionMap.put("inherit", View.LAYOUT_DIRECTION_INHERIT);
    }

    static {
        sTextAlignmentMap.put("inherit", View.TEXT_ALIGNMENT_INHERIT);
        sTextAlignmentMap.put("gravity", View.TEXT_ALIGNMENT_GRAVITY);
        sTextAlignmentMap.put("textStart", View.TEXT_ALIGNMENT_TEXT_START);
        sTextAlignmentMap.put("textEnd", View.TEXT_ALIGNMENT_TEXT_END);
        sTextAlignmentMap.put("center", View.TEXT_ALIGNMENT_CENTER);
        sTextAlignmentMap.put("viewStart", View.TEXT_ALIGNMENT_VIEW_START);
        sTextAlignmentMap.put("viewEnd", View.TEXT_ALIGNMENT_VIEW_END);
    }

    static {
        sTextDirectionMap.put("inherit", View.TEXT_DIRECTION_INHERIT);
        sTextDirectionMap.put("firstStrong", View.TEXT_DIRECTION_FIRST_STRONG);
        sTextDirectionMap.put("anyRtl", View.TEXT_DIRECTION_ANY_RTL);
        sTextDirectionMap.put("ltr", View.TEXT_DIRECTION_LTR);
        sTextDirectionMap.put("rtl", View.TEXT_DIRECTION_RTL);
        sTextDirectionMap.put("locale", View.TEXT_DIRECTION_LOCALE);
    }

    static {
        sVisibilityMap.put("visible", View.VISIBLE);
        sVisibilityMap.put("invisible", View.INVISIBLE);
        sVisibilityMap.put("gone", View.GONE);
    }

    static {
        sOverScrollMap.put("always", View.OVER_SCROLL_ALWAYS);
        sOverScrollMap.put("ifContentScrolls", View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        sOverScrollMap.put("never", View.OVER_SCROLL_NEVER);
    }

    /**
     * Resolves the concrete type by trying three sources in order: the layout resource's declared
     * type, the explicit "type" field, then the type registered for the view id. Returns null when
     * no type is found, when no prototype class is registered, or when reflective construction
     * fails; each of these cases is logged rather than thrown.
     */
    public static ProtoView create(JSONObject templateObject,
                                   Ids ids, IAttributes attributes) {
        ProtoView proto = null;
        // The layout lookup runs first, so a template naming both a layout and a "type" takes the
        // layout's type whenever the layout yields one.
        String layout = templateObject.optString("layout");
        String type = ids.optLayoutType(layout, attributes);
        if (TextUtils.isEmpty(type)) {
            type = templateObject.optString("type");
        }
        // Last fallback: an id registered with a known type, e.g. {"id":"title"} with no layout or
        // type.
        if (TextUtils.isEmpty(type)) {
            String id = templateObject.optString("id");
            type = ids.optIdType(id, attributes);
        }

        // Didn't find a type - give up
        if (TextUtils.isEmpty(type)) {
            Log.d(TAG, "Ignoring view because type cannot be determined: "
                    + templateObject.toString());
            return proto;
        }

        // Check for composite
        CompositeProto composite = ids.optComposite(type);
        // A composite takes precedence over a plain prototype; if building it throws
        // JSONException, the error is logged and the code falls through to the normal prototype
        // lookup for the same type.
        if (composite != null) {
            try {
                return composite.create(templateObject, ids, attributes);
            } catch (JSONException e) {
                Log.wtf(TAG, "Error building composite", e);
            }
        }

        // Check for normal proto
        Constructor<?> protoConstructor = ids.optProto(type);
        if (protoConstructor == null) {
            Log.wtf(TAG, "Unable to find suitable proto class for type=" + type);
            return proto;
        }

        // The registered constructor is expected to take (JSONObject, Ids, IAttributes), matching
        // this class's own constructor; a mismatch or a throwing constructor ends in one of the
        // logged catches, and null is returned.
        try {
            proto = (ProtoView) protoConstructor.newInstance(templateObject, ids, attributes);
        } catch (IllegalAccessException e) {
            Log.wtf(TAG, "Illegal access", e);
        } catch (InstantiationException e) {
            Log.wtf(TAG, "Instantiation", e);
        } catch (InvocationTargetException e) {
            Log.wtf(TAG, "Invocation target exception", e);
        }

        return proto;
    }

    /**
     * Null-safe guard used throughout bind(): an absent property (null field) is never ready, so
     * its setter is skipped.
     */
    public static boolean ready(Property property, JSONObject data) {
        return property != null && property.ready(data);
    }

    public static boolean ready(BindingGroup group, JSONObject data) {
        return group != null && group.ready(data);
    }

    /**
     * Null-safe; an absent property counts as not bound. bindPadding() uses this to choose which
     * pass applies padding.
     */
    public static boolean isBound(Property property) {
        return property != null && property.isBound();
    }

    /**
     * Resolves ids once at construction: the view id, style and layout resource ids are fixed for
     * the prototype's life, and views built later all share them.
     */
    public ProtoView(JSONObject templateObject, Ids ids, IAttributes attributes) {
        super(templateObject, ids, attributes);
        mViewName = templateObject.optString("id");
        mId = ids.getOrCreateId(mViewName, attributes);
        String style = templateObject.optString("style");
        mStyleResId = ids.getStyle(style, attributes);
        String layout = templateObject.optString("layout");
        mLayoutResId = ids.optLayoutId(layout, attributes);
    }

    /**
     * Zero means no layout resource was resolved, which makes inflate() construct a plain View
     * instead.
     */
    public boolean hasLayoutResource() {
        return mLayoutResId != 0;
    }

    /**
     * Dropping the cached params forces the next template bind to rebuild them from the new
     * ProtoLayoutParams.
     */
    public void setLayoutParams(ProtoLayoutParams protoLayoutParams) {
        mProtoLayoutParams = protoLayoutParams;
        mLayoutParams = null;
    }

    /**
     * Base views have no extras to report to the scan listener.
     */
    public void scanExtras(JSONObject data, ViewFactory.ScanListener listener) {
        // do nothing - children should implement this
    }

    /**
     * Must run before build() or bind(): until then every property field is null, so bind() would
     * apply nothing. Each created property may be null, and bind() and bindPadding() treat a null
     * property as absent.
     */
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        // Layout params are initialised with this view's style so that values from the style can
        // feed them.
        if (mProtoLayoutParams != null) {
            mProtoLayoutParams.init(context, metrics, mStyleResId);
        }

        // Dimension-typed properties receive the display metrics here, so any unit conversion is
        // settled at init time rather than at bind time.
        mAlpha = FloatProperty.create(mTemplate, "alpha");
        mAnimationCategory = StringProperty.create(mTemplate, "animationCategory");
        mBackgroundColor = ColorProperty.create(mTemplate, "backgroundColor");
        mBackgroundShape = ShapeProperty.create(mTemplate, "backgroundShape", metrics);
        mBackgroundDrawable = DrawableProperty.create(mTemplate, "background");
        mBackgroundTintList = ColorStateListProperty.create(mTemplate, "backgroundTintList");
        mBackgroundTintMode = MappedProperty.create(mTemplate, "backgroundTintMode",
                ProtoConstants.sTintMode);
        mClickable = BooleanProperty.create(mTemplate, "clickable");
        mContentDescription = StringProperty.create(mTemplate, "contentDescription");
        mDuplicateParentState = BooleanProperty.create(mTemplate, "duplicateParentState");
        mFocusable = BooleanProperty.create(mTemplate, "focusable");
        mFocusableInTouchMode = BooleanProperty.create(mTemplate, "focusableInTouchMode");
        mImportantForAccessibility = MappedIntegerProperty.create(mTemplate,
                "importantForAccessibility", sAccessibilityMap);
        mLayoutDirection = MappedIntegerProperty.create(mTemplate, "layoutDirection", sLayoutDirectionMap);
        mMinHeight = IntegerDimensionProperty.create(mTemplate, "minHeight", metrics);
        mMinWidth = IntegerDimensionProperty.create(mTemplate, "minWidth", metrics);
        mNextFocusDown = ViewRefProperty.create(mTemplate, "nextFocusDown", mIds);
        mNextFocusForward = ViewRefProperty.create(mTemplate, "nextFocusForward", mIds);
        mNextFocusLeft = ViewRefProperty.create(mTemplate, "nextFocusLeft", mIds);
        mNextFocusRight = ViewRefProperty.create(mTemplate, "nextFocusRight", mIds);
        mNextFocusUp = ViewRefProperty.create(mTemplate, "nextFocusUp", mIds);
        mPadding = IntegerDimensionProperty.create(mTemplate, "padding", metrics);
        mPaddingBottom = IntegerDimensionProperty.create(mTemplate, "paddingBottom", metrics);
        mPaddingEnd = IntegerDimensionProperty.create(mTemplate, "paddingEnd", metrics);
        mPaddingLeft = IntegerDimensionProperty.create(mTemplate, "paddingLeft", metrics);
        mPaddingRight = IntegerDimensionProperty.create(mTemplate, "paddingRight", metrics);
        mPaddingStart = IntegerDimensionProperty.create(mTemplate, "paddingStart", metrics);
        mPaddingTop = IntegerDimensionProperty.create(mTemplate, "paddingTop", metrics);
        mScrollCategory = StringProperty.create(mTemplate, "scrollCategory");
        mTextAlignment = MappedIntegerProperty.create(mTemplate, "textAlignment", sTextAlignmentMap);
        mTextDirection = MappedIntegerProperty.create(mTemplate, "textDirection", sTextDirectionMap);
        mVisibility = MappedIntegerProperty.create(mTemplate, "visibility", sVisibilityMap);
        mOverScrollMode = MappedIntegerProperty.create(mTemplate, "overScroll", sOverScrollMap);
        mOnClick = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_CLICK);
        mOnFocusChange = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_FOCUS_CHANGE);
        mOutline = OutlineProperty.create(mTemplate, "outline", metrics);
        mStateListAnimatorProperty = StateListAnimatorProperty.create(mTemplate, "stateListAnimator");
        mViewTag = StringProperty.create(mTemplate, "viewTag");
        mVerticalFadingEdgeEnabled = BooleanProperty.create(mTemplate, "verticalFadingEdgeEnabled");
        mHorizontalFadingEdgeEnabled = BooleanProperty.create(mTemplate, "horizontalFadingEdgeEnabled");
        mFadingEdgeLength = IntegerDimensionProperty.create(mTemplate, "fadingEdgeLength", metrics);
    }

    /**
     * A JSONException from earlyBind() is printed and swallowed, so the caller still gets the
     * inflated view even when early attributes could not be applied.
     */
    public View build(Context context) {
        View view = inflate(context);
        try {
            earlyBind(view);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Picks between inflating the layout resource and constructing a View directly; subclasses can
     * override this to create their own view type.
     */
    protected View inflate(Context context) {
        View view;

        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup parent = ensureDummyParent(context);
            // Inflating against a dummy parent keeps the layout params
            // declared in the layout resource.
            view = inflater.inflate(mLayoutResId, parent, false);
        } else {
            // The four-argument constructor applies mStyleResId as the default style resource, so
            // style attributes reach the view without a layout file.
            view = new View(context, null, 0, mStyleResId);
        }

        return view;
    }

    /**
     * Applied before any bind() pass. Both the id and duplicate-parent-state are read with null
     * data, so only template values can take effect here.
     */
    public void earlyBind(View view) throws JSONException {
        if (mId != 0) {
            view.setId(mId);
        }

        // Only a template value can be ready with null data; a data-bound duplicateParentState is
        // never applied by this step.
        if (ready(mDuplicateParentState, null)) {
            view.setDuplicateParentStateEnabled(mDuplicateParentState.get(null, mAttributes));
        }
    }

    /**
     * Called with null data for the template pass and with a data object for the bound pass. Each
     * attribute is applied only when its property is non-null and ready for the given data, so a
     * property contributes in whichever pass its ready() accepts.
     */
    public void bind(View view, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        // Name tagging and layout params happen only in the template pass, because they do not
        // depend on bound data.
        if (data == null) {
            view.setTag(R.id.view_name_tag, mViewName);
        }

        // The same cached LayoutParams instance is set on every view bound from this prototype, so
        // changing it on one view changes it for all of them.
        if (data == null && mProtoLayoutParams != null) {
            if (mLayoutParams == null) {
                mLayoutParams = mProtoLayoutParams.create();
                mProtoLayoutParams.bind(mLayoutParams);
            }
            view.setLayoutParams(mLayoutParams);
        }

        if (ready(mAlpha, data)) {
            view.setAlpha(mAlpha.get(data, mAttributes));
        }

        if (ready(mAnimationCategory, data)) {
            view.setTag(R.id.animation_category_tag, mAnimationCategory.get(data, mAttributes));
        }

        if (ready(mBackgroundColor, data)) {
            view.setBackgroundColor(mBackgroundColor.get(data, mAttributes));
        }

        // Backgrounds are applied in order color, shape, then drawable; when several are ready,
        // the last setBackground call wins, e.g. a drawable replaces a shape.
        if (ready(mBackgroundShape, data)) {
            view.setBackground(mBackgroundShape.get(data, mAttributes).toDrawable());
        }

        if (ready(mBackgroundDrawable, data)) {
            final Drawable instance = mBackgroundDrawable.get(data, mAttributes).toDrawable(view.getContext());
            view.setBackground(instance);
        }

        if (ready(mBackgroundTintList, data)) {
            view.setBackgroundTintList(mBackgroundTintList.get(data, mAttributes));
        }

        if (ready(mBackgroundTintMode, data)) {
            view.setBackgroundTintMode(mBackgroundTintMode.get(data, mAttributes));
        }

        if (ready(mContentDescription, data)) {
            view.setContentDescription(mContentDescription.get(data, mAttributes));
        }

        if (ready(mImportantForAccessibility, data)) {
            view.setImportantForAccessibility(mImportantForAccessibility.get(data, mAttributes));
        }

        if (ready(mLayoutDirection, data)) {
            view.setLayoutDirection(mLayoutDirection.get(data, mAttributes));
        }

        if (ready(mMinHeight, data)) {
            view.setMinimumHeight(mMinHeight.get(data, mAttributes));
        }

        if (ready(mMinWidth, data)) {
            view.setMinimumWidth(mMinWidth.get(data, mAttributes));
        }

        if (ready(mNextFocusDown, data)) {
            view.setNextFocusDownId(mNextFocusDown.get(data, mAttributes));
        }

        if (ready(mNextFocusForward, data)) {
            view.setNextFocusForwardId(mNextFocusForward.get(data, mAttributes));
        }

        if (ready(mNextFocusLeft, data)) {
            view.setNextFocusLeftId(mNextFocusLeft.get(data, mAttributes));
        }

        if (ready(mNextFocusRight, data)) {
            view.setNextFocusRightId(mNextFocusRight.get(data, mAttributes));
        }

        if (ready(mNextFocusUp, data)) {
            view.setNextFocusUpId(mNextFocusUp.get(data, mAttributes));
        }

        bindPadding(view, data);

        if (ready(mTextAlignment, data)) {
            view.setTextAlignment(mTextAlignment.get(data, mAttributes));
        }

        if (ready(mTextDirection, data)) {
            view.setTextDirection(mTextDirection.get(data, mAttributes));
        }

        if (ready(mVisibility, data)) {
            view.setVisibility(mVisibility.get(data, mAttributes));
        }

        if (ready(mOverScrollMode, data)) {
            view.setOverScrollMode(mOverScrollMode.get(data, mAttributes));
        }

        if (ready(mVerticalFadingEdgeEnabled, data)) {
            view.setVerticalFadingEdgeEnabled(mVerticalFadingEdgeEnabled.get(data, mAttributes));
        }

        if (ready(mHorizontalFadingEdgeEnabled, data)) {
            view.setHorizontalFadingEdgeEnabled(mHorizontalFadingEdgeEnabled.get(data, mAttributes));
        }

        if (ready(mFadingEdgeLength, data)) {
            view.setFadingEdgeLength(mFadingEdgeLength.get(data, mAttributes));
        }

        // With an EventListener the click is wired directly and later posts a Click ViewEvent
        // carrying the intent; any other non-null listener is instead told about the binding
        // through onBind with the property key, and a null listener leaves the view without a
        // click handler.
        if (ready(mOnClick, data)) {
            AndroidIntent androidIntent = mOnClick.get(data, mAttributes);
            if (listener instanceof ViewFactory.EventListener) {
                view.setOnClickListener(new ViewOnClickListener(androidIntent));
            } else if (listener != null) {
                listener.onBind(view, mOnClick.getKey(), androidIntent);
            }
        }

        // setClickable runs before the fallback below, which only fires when there is no onClick
        // property at all and clickable is true.
        if (ready(mClickable, data)) {
            boolean clickable = mClickable.get(data, mAttributes);
            view.setClickable(clickable);
            // A clickable view without an intent still emits Click events, with null data, or
            // reports its view name to a non-EventListener listener so that the listener can
            // handle it.
            if (mOnClick == null && clickable) {
                if (listener instanceof ViewFactory.EventListener) {
                    view.setOnClickListener(new ViewOnClickListener(null));
                } else if (listener != null) {
                    listener.onBind(view, mClickable.getKey(), mViewName);
                }
            }
        }

        // Mirrors the onClick logic for focus changes, posting FocusChange events that carry the
        // intent.
        if (ready(mOnFocusChange, data)) {
            AndroidIntent androidIntent = mOnFocusChange.get(data, mAttributes);
            if (listener instanceof ViewFactory.EventListener) {
                view.setOnFocusChangeListener(new ViewOnFocusChangeListener(androidIntent));
            } else if (listener != null) {
                listener.onBind(view, mOnFocusChange.getKey(), androidIntent);
            }

        }

        // As with clickable, a focusable view without an onFocusChange property gets a focus
        // listener with null data, or its name is reported through onBind.
        if (ready(mFocusable, data)) {
            boolean focusable = mFocusable.get(data, mAttributes);
            view.setFocusable(focusable);
            if (mOnFocusChange == null && focusable) {
                if (listener instanceof ViewFactory.EventListener) {
                    view.setOnFocusChangeListener(new ViewOnFocusChangeListener(null));
                } else if (listener != null) {
                    listener.onBind(view, mFocusable.getKey(), mViewName);
                }
            }
        }

        if (ready(mFocusableInTouchMode, data)) {
            view.setFocusableInTouchMode(mFocusableInTouchMode.get(data, mAttributes));
        }

        if (ready(mOutline, data)) {
            Outline outline = mOutline.get(data, mAttributes);
            // Clipping is enabled together with the provider, so the view's drawing is cut to the
            // outline shape, not just its shadow.
            view.setClipToOutline(true);
            view.setOutlineProvider(outline.getProvider());
        }

        // The builder creates the animator from the view's own context at bind time.
        if(ready(mStateListAnimatorProperty, data)) {
            StateListAnimatorBuilder animator = mStateListAnimatorProperty.get(data, mAttributes);
            view.setStateListAnimator(animator.get(view.getContext()));
        }

        if (ready(mScrollCategory, data)) {
            view.setTag(R.id.scroll_category_tag, mScrollCategory.get(data, mAttributes));
        }

        // Stored under its own tag key, which ViewWrapper.getViewTag later reads back for scripts.
        if (ready(mViewTag, data)) {
            view.setTag(R.id.view_tag, mViewTag.get(data, mAttributes));
        }
    }

    /**
     * Chooses relative padding when paddingStart or paddingEnd exists and absolute padding
     * otherwise; left and right are ignored in relative mode and start and end in absolute mode.
     * Sides without a property are set to 0, replacing whatever padding the view had from its
     * style or layout.
     */
    private void bindPadding(final View view, final JSONObject data) throws JSONException {
        // check if we have padding defined at all
        if (mPadding != null || mPaddingBottom != null || mPaddingEnd != null
                || mPaddingLeft != null || mPaddingRight != null
                || mPaddingStart != null || mPaddingTop != null) {
            // check if we should do normal padding or paddingRelative
            if (mPaddingEnd != null || mPaddingStart != null) {
                // Applies padding in exactly one pass: when none of the relevant properties is
                // bound it runs in the template pass (data == null), and when any is bound it runs
                // only in the data pass. For example, a bound paddingTop with a static padding
                // makes the template pass skip and the data pass set all four sides.
                if ((isBound(mPadding)
                        || isBound(mPaddingBottom)
                        || isBound(mPaddingStart)
                        || isBound(mPaddingEnd)
                        || isBound(mPaddingTop))
                        == (data != null)) {
                    // All sides start at 0; the single padding value seeds all four, and per-side
                    // values then override it.
                    int bottom = 0;
                    int end = bottom;
                    int start = bottom;
                    int top = bottom;
                    // Worked example: padding=8 and paddingStart=4 give start=4, top=8, end=8,
                    // bottom=8.
                    if (mPadding != null) {
                        bottom = mPadding.get(data, mAttributes);
                        end = bottom;
                        start = bottom;
                        top = bottom;
                    }
                    if (mPaddingBottom != null) {
                        bottom = mPaddingBottom.get(data, mAttributes);
                    }
                    if (mPaddingStart != null) {
                        start = mPaddingStart.get(data, mAttributes);
                    }
                    if (mPaddingEnd != null) {
                        end = mPaddingEnd.get(data, mAttributes);
                    }
                    if (mPaddingTop != null) {
                        top = mPaddingTop.get(data, mAttributes);
                    }
                    // Start and end follow layout direction, so they swap sides under
                    // right-to-left layouts.
                    view.setPaddingRelative(start, top, end, bottom);
                }
            } else {
                // regular padding setup
                if ((isBound(mPadding)
                        || isBound(mPaddingBottom)
                        || isBound(mPaddingLeft)
                        || isBound(mPaddingRight)
                        || isBound(mPaddingTop))
                        == (data != null)) {
                    // Same defaulting as the relative branch, e.g. padding=8 with paddingLeft=2
                    // gives left=2, top=8, right=8, bottom=8.
                    int bottom = 0;
                    int left = 0;
                    int right = 0;
                    int top = 0;
                    if (mPadding != null) {
                        bottom = mPadding.get(data, mAttributes);
                        left = bottom;
                        right = bottom;
                        top = bottom;
                    }
                    if (mPaddingBottom != null) {
                        bottom = mPaddingBottom.get(data, mAttributes);
                    }
                    if (mPaddingLeft != null) {
                        left = mPaddingLeft.get(data, mAttributes);
                    }
                    if (mPaddingRight != null) {
                        right = mPaddingRight.get(data, mAttributes);
                    }
                    if (mPaddingTop != null) {
                        top = mPaddingTop.get(data, mAttributes);
                    }
                    view.setPadding(left, top, right, bottom);
                }
            }
        }
    }


    /**
     * The dummy parent only supplies a parent for inflation; its empty onLayout means it never
     * positions children, and it is created once per prototype and reused.
     */
    protected ViewGroup ensureDummyParent(Context context) {
        if (mDummyParent == null) {
            mDummyParent = new ViewGroup(context) {
                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {
                    // nothing should layout at all
                }
            };
        }
        return mDummyParent;
    }

    /**
     * Holds the payload sent with each click: the onClick intent or null for a plain clickable
     * view.
     */
    private static class ViewOnClickListener implements View.OnClickListener {
        private final Object mData;

        public ViewOnClickListener(Object data) {
            mData = data;
        }

        @Override
        public void onClick(final View view) {
            // Each click obtains a new Click event for the clicked view and sends it with the
            // stored payload.
            ViewEvent.obtain(view, EVENT_CLICK)
                    .setData(mData)
                    .send();
        }
    }

    /**
     * Same payload rule as ViewOnClickListener, for FocusChange events.
     */
    private static class ViewOnFocusChangeListener implements View.OnFocusChangeListener {
        private final Object mData;

        private ViewOnFocusChangeListener(Object data) {
            mData = data;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The extra tells the receiver whether focus was gained (true) or lost (false).
            ViewEvent.obtain(v, EVENT_FOCUS_CHANGE)
                    .setData(mData)
                    .setExtra(hasFocus)
                    .send();
        }
    }

    /**
     * Static accessors that scripts reach under the type name "View"; each takes the target view
     * as its first argument instead of being an instance method.
     */
    @Script.Wrapper(name = TYPE, value = View.class)
    public static class ViewWrapper {
        @Script.CONSTANT public static int VISIBLE = View.VISIBLE;
        @Script.CONSTANT public static int INVISIBLE = View.INVISIBLE;
        @Script.CONSTANT public static int GONE = View.GONE;
        @Script.GET("alpha") public static float getAlpha(View view) {
            return view.getAlpha();
        }
        @Script.SET("alpha") public static void setAlpha(View view, float alpha) {
            view.setAlpha(alpha);
        }
        @Script.GET("enabled") public static boolean getEnabled(View view) {
            return view.isEnabled();
        }
        @Script.SET("enabled") public static void setEnabled(View view, boolean enabled) {
            view.setEnabled(enabled);
        }
        @Script.GET("visibility") public static int getVisibility(View view) {
            return view.getVisibility();
        }
        @Script.SET("visibility") public static void setVisibility(View view, int visibility) {
            view.setVisibility(visibility);
        }
        @Script.GET("scrollX") public static int getScrollX(View view) {
            return view.getScrollX();
        }
        @Script.SET("scrollX") public static void setScrollX(View view, int scrollX) {
            view.setScrollX(scrollX);
        }
        @Script.GET("scrollY") public static int getScrollY(View view) {
            return view.getScrollY();
        }
        @Script.SET("scrollY") public static void setScrollY(View view, int scrollY) {
            view.setScrollY(scrollY);
        }
        @Script.GET("width") public static int getWidth(View view) {
            return view.getWidth();
        }
        @Script.GET("height") public static int getHeight(View view) {
            return view.getHeight();
        }
        @Script.GET("id") public static int getId(View view) {
            return view.getId();
        }
        @Script.GET("name") public static String getName(View view) {
            return ViewFactory.findNameOfView(view);
        }
        /**
         * A view's parent may not be a View at the top of the hierarchy; the script then gets null
         * instead of a non-View parent.
         */
        @Script.GET("parent") public static View getParent(View view) {
            ViewParent parent = view.getParent();
            return parent instanceof View ? (View) parent : null;
        }
        @Script.GET("root") public static View getRoot(View view) {
            return view.getRootView();
        }
        @Script.METHOD public static View findViewById(View view, int id) {
            return view.findViewById(id);
        }
        /**
         * An empty or null name returns null without walking the hierarchy.
         */
        @Script.METHOD public static View findViewByName(View view, String name) {
            return TextUtils.isEmpty(name) ? null : findViewByNameInternal(view, name);
        }
        /**
         * Depth-first, pre-order search: the view itself is checked first, then each child subtree
         * in index order, and the first match is returned. For a parent and its child that share a
         * name, the parent is found.
         */
        private static View findViewByNameInternal(View view, String name) {
            if (!name.equals(ViewFactory.findNameOfView(view))) {
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    int count = viewGroup.getChildCount();
                    for (int i = 0; i < count; ++i) {
                        View result = findViewByNameInternal(viewGroup.getChildAt(i), name);
                        if (result != null) {
                            return result;
                        }
                    }
                }
                // No match in this subtree, so null is returned and the caller moves on to the
                // next sibling.
                view = null;
            }
            return view;
        }
        @Script.GET("viewTag") public static String getViewTag(View view) {
            Object tag = view.getTag(R.id.view_tag);
            return tag instanceof String ? (String) tag : null;
        }
    }
}
