/*
 * Creates TextView instances from a JSON template and binds template or data values onto them.
 * init must run before bind, because init creates one typed property per template key and bind
 * reads those fields. inflate builds the view in one of three ways: from a layout resource,
 * through a constructor registered by overrideClass, or through the public four-argument
 * constructor. It then attaches a MarkupTouchHelper. bind copies each property that passes ready
 * onto the view, and the order of those calls decides which setter wins. The constructor and
 * style-attribute caches are static, so every instance shares them.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ExploreByTouchHelper;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.amazon.gloria.R;
import com.amazon.gloria.Script;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.Dimension;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.markup.Markup;
import com.amazon.gloria.markup.MarkupStyle;
import com.amazon.gloria.markup.MarkupTouchHelper;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.ColorProperty;
import com.amazon.gloria.property.ColorStateListProperty;
import com.amazon.gloria.property.DimensionProperty;
import com.amazon.gloria.property.FloatDimensionProperty;
import com.amazon.gloria.property.FloatProperty;
import com.amazon.gloria.property.GravityProperty;
import com.amazon.gloria.property.IntegerDimensionProperty;
import com.amazon.gloria.property.IntegerProperty;
import com.amazon.gloria.property.IntegerUnionMappedProperty;
import com.amazon.gloria.property.MappedIntegerProperty;
import com.amazon.gloria.property.MappedProperty;
import com.amazon.gloria.property.MarkupConfigProperty;
import com.amazon.gloria.property.ResourceIdProperty;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.resources.Attributes;
import com.amazon.gloria.resources.Ids;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proto type used to create a {@link android.widget.TextView}.
 */

public class ProtoTextView extends ProtoView {

    public static final String TYPE = "TextView";
    public static final Class<? extends View> VIEW_CLASS = TextView.class;
    /**
     * Template key for markup text; init reads it into mHtml and bind renders it with
     * Markup.fromMarkup instead of setting it as plain text.
     */
    public static final String PROPERTY_HTML = "html";

    private static final boolean DEBUG = false;

    /**
     * Lookup tables that turn template strings into platform constants. Each is a TreeMap using
     * CASE_INSENSITIVE_ORDER, so "Bold" and "bold" find the same entry. The autoLink and textStyle
     * values are bit flags: a combination such as bold plus italic would be 1 | 2 = 3, which is
     * Typeface.BOLD_ITALIC.
     */
    private static final Map<String, Integer> sAutoLinkMap;
    private static final Map<String, TextUtils.TruncateAt> sEllipsizeMap;
    public static final Map<String, Integer> sTextStyleMap;
    private static final Map<String, Typeface> sTypefaceMap;
    private static final Map<String, Integer> sImeOptions;

    private MappedProperty<Typeface> mTypeface;
    private IntegerUnionMappedProperty mAutoLink;
    private MappedProperty<TextUtils.TruncateAt> mEllipsize;
    private GravityProperty mGravity;
    private StringProperty mFontFamily;
    private StringProperty mFontFeatureSettings;
    private StringProperty mHint;
    private StringProperty mImeActionLabel;
    private MappedIntegerProperty mImeOptions;
    private StringProperty mPrivateImeOptions;
    private BooleanProperty mIncludeFontPadding;
    private FloatProperty mLetterSpacing;
    private FloatDimensionProperty mLineSpacingExtra;
    private FloatProperty mLineSpacingMultiplier;
    private BooleanProperty mLinksClickable;
    private IntegerProperty mMaxEms;
    private IntegerDimensionProperty mMaxHeight;
    private IntegerDimensionProperty mMaxWidth;
    private IntegerProperty mMaxLines;
    private IntegerProperty mMinEms;
    private IntegerDimensionProperty mMinHeight;
    private IntegerDimensionProperty mMinWidth;
    private IntegerProperty mMinLines;
    private BooleanProperty mTextAllCaps;
    private ColorProperty mTextColor;
    private ColorStateListProperty mTextColorStateList;
    private ColorStateListProperty mTextColorHint;
    private ColorProperty mTextColorLink;
    private StringProperty mText;
    private StringProperty mHtml;
    private ResourceIdProperty mTextAppearance;
    private FloatProperty mTextScaleX;
    private DimensionProperty mTextSize;
    private IntegerUnionMappedProperty mTextStyle;
    private IntegerProperty mEms;
    private IntegerProperty mLines;
    private BooleanProperty mSingleLine;
    private StringProperty mTTSUrl;
    private BooleanProperty mCursorVisible;
    private MarkupConfigProperty mMarkupConfig;
    private StringProperty mScrollConfig;

    /**
     * Set only by overrideClass and shared by all instances; inflate sets it back to null after
     * the first failed call.
     */
    private static Constructor<?> sTextViewClassConstructor;
    /**
     * -1 means the lookup has not run yet. getIdentifier returns 0 when the attribute is not
     * found, and that 0 is cached and later passed as "no default style attribute".
     */
    private static int sTextViewStyleAttr = -1;

    static {
        sAutoLinkMap = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        sAutoLinkMap.put("none", 0);
        sAutoLinkMap.put("web", Linkify.WEB_URLS);
        sAutoLinkMap.put("email", Linkify.EMAIL_ADDRESSES);
        sAutoLinkMap.put("phone", Linkify.PHONE_NUMBERS);
        sAutoLinkMap.put("map", Linkify.MAP_ADDRESSES);
        sAutoLinkMap.put("all", Linkify.ALL);

        sEllipsizeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // TreeMap accepts a null value, and TextView.setEllipsize(null) turns ellipsizing off, so
        // "none" maps to null.
        sEllipsizeMap.put("none", null);
        sEllipsizeMap.put("start", TextUtils.TruncateAt.START);
        sEllipsizeMap.put("middle", TextUtils.TruncateAt.MIDDLE);
        sEllipsizeMap.put("end", TextUtils.TruncateAt.END);
        sEllipsizeMap.put("marquee", TextUtils.TruncateAt.MARQUEE);

        sTextStyleMap = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        sTextStyleMap.put("normal", Typeface.NORMAL);
        sTextStyleMap.put("bold", Typeface.BOLD);
        sTextStyleMap.put("italic", Typeface.ITALIC);

        sTypefaceMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        sTypefaceMap.put("normal", Typeface.DEFAULT);
        sTypefaceMap.put("sans", Typeface.SANS_SERIF);
        sTypefaceMap.put("serif", Typeface.SERIF);
        sTypefaceMap.put("monospace", Typeface.MONOSPACE);

        sImeOptions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        sImeOptions.put("actionDone", EditorInfo.IME_ACTION_DONE);
        sImeOptions.put("actionGo", EditorInfo.IME_ACTION_GO);
        sImeOptions.put("actionNext", EditorInfo.IME_ACTION_NEXT);
        sImeOptions.put("actionNone", EditorInfo.IME_ACTION_NONE);
        sImeOptions.put("actionPrevious", EditorInfo.IME_ACTION_PREVIOUS);
        sImeOptions.put("actionSearch", EditorInfo.IME_ACTION_SEARCH);
        sImeOptions.put("actionSend", EditorInfo.IME_ACTION_SEND);
    }

    /**
     * Looks up the (Context, AttributeSet, defStyleAttr, defStyleRes) constructor. If the class
     * has no such public constructor, the exception is swallowed and any constructor registered
     * earlier stays in place.
     */
    public static void overrideClass(Class textViewClass) {
        try {
            sTextViewClassConstructor =
                    textViewClass.getConstructor(Context.class, AttributeSet.class, int.class,
                            int.class);
        }
        catch (NoSuchMethodException ex) {
            // Ignore
        }
    }

    /**
     * Only stores the JSON through the superclass; the property fields stay null until init runs.
     */
    public ProtoTextView(JSONObject json, Ids ids, IAttributes attributes) {
        super(json, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics dm) throws JSONException {
        // Must run first, because every property below is created from mTemplate.
        super.init(context, dm);

        mAutoLink = IntegerUnionMappedProperty.create(mTemplate, "autoLink", sAutoLinkMap);
        mEllipsize = MappedProperty.create(mTemplate, "ellipsize", sEllipsizeMap);
        mEms = IntegerProperty.create(mTemplate, "ems");
        mFontFamily = StringProperty.create(mTemplate, "fontFamily");
        mFontFeatureSettings = StringProperty.create(mTemplate, "fontFeatureSettings");
        mGravity = GravityProperty.create(mTemplate, "gravity");
        mHint = StringProperty.create(mTemplate, "hint");
        mImeActionLabel = StringProperty.create(mTemplate, "imeActionLabel");
        mImeOptions = MappedIntegerProperty.create(mTemplate, "imeOptions", sImeOptions);
        mIncludeFontPadding = BooleanProperty.create(mTemplate, "includeFontPadding");
        mLetterSpacing = FloatProperty.create(mTemplate, "letterSpacing");
        // The dimension-typed properties receive the display metrics so they can convert template
        // values; bindTypeface and bindLineSpacing treat a null property as absent.
        mLineSpacingExtra = FloatDimensionProperty.create(mTemplate, "lineSpacingExtra", dm);
        mLineSpacingMultiplier = FloatProperty.create(mTemplate, "lineSpacingMultiplier");
        mLines = IntegerProperty.create(mTemplate, "lines");
        mLinksClickable = BooleanProperty.create(mTemplate, "linksClickable");
        mMaxEms = IntegerProperty.create(mTemplate, "maxEms");
        mMaxHeight = IntegerDimensionProperty.create(mTemplate, "maxHeight", dm);
        mMaxLines = IntegerProperty.create(mTemplate, "maxLines");
        mMaxWidth = IntegerDimensionProperty.create(mTemplate, "maxWidth", dm);
        mMinEms = IntegerProperty.create(mTemplate, "minEms");
        mMinHeight = IntegerDimensionProperty.create(mTemplate, "minHeight", dm);
        mMinLines = IntegerProperty.create(mTemplate, "minLines");
        mMinWidth = IntegerDimensionProperty.create(mTemplate, "minWidth", dm);
        mPrivateImeOptions = StringProperty.create(mTemplate, "privateImeOptions");
        mSingleLine = BooleanProperty.create(mTemplate, "singleLine");
        mText = StringProperty.create(mTemplate, "text");
        mHtml = StringProperty.create(mTemplate, PROPERTY_HTML);
        mTextAppearance = ResourceIdProperty.create(mTemplate, "textAppearance");
        mTextAllCaps = BooleanProperty.create(mTemplate, "textAllCaps");
        mTextColor = ColorProperty.create(mTemplate, "textColor");
        mTextColorStateList = ColorStateListProperty.create(mTemplate, "textColorStateList");
        mTextColorHint = ColorStateListProperty.create(mTemplate, "textColorHint");
        mTextColorLink = ColorProperty.create(mTemplate, "textColorLink");
        mTextScaleX = FloatProperty.create(mTemplate, "textScaleX");
        // SP is passed as the unit argument; bind later forwards the unit and value carried by the
        // resulting Dimension to setTextSize.
        mTextSize = DimensionProperty.create(mTemplate, "textSize", TypedValue.COMPLEX_UNIT_SP);
        mTextStyle = IntegerUnionMappedProperty.create(mTemplate, "textStyle", sTextStyleMap);
        mTypeface = MappedProperty.create(mTemplate, "typeface", sTypefaceMap);
        mMarkupConfig = MarkupConfigProperty.create(mTemplate, "markupConfig", dm);
        mTTSUrl = StringProperty.create(mTemplate, "ttsUrl");
        mCursorVisible = BooleanProperty.create(mTemplate, "cursorVisible");
        mScrollConfig = StringProperty.create(mTemplate, "scrollConfig");
    }

    @Override
    public TextView inflate(Context context) {
        TextView view = null;

        //
        // Create the view from layout, if specified. Otherwise if the
        // internal constructor is available then use that. Otherwise
        // create using the public TextView constructor.
        //
        if (mLayoutResId != 0) {
            // The dummy parent gives the inflater a ViewGroup to build layout params from, while
            // attachToRoot false keeps the view detached. The cast fails if the layout's root is
            // not a TextView.
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup parent = ensureDummyParent(context);
            view = (TextView) inflater.inflate(mLayoutResId, parent, false);
        }
        else {

            //
            // Look up the default "textViewStyle" attribute only once and
            // cache it for later use.
            //
            if (sTextViewStyleAttr == -1) {
                sTextViewStyleAttr =
                        Resources.getSystem().getIdentifier("textViewStyle", "attr", "android");
            }

            //
            // Try to create the view with the internal constructor, if
            // available. Otherwise or if an exception occurs then create
            // the view with the public constructor.
            //
            if (sTextViewClassConstructor != null) {
                try {
                    // When an explicit style resource is set, defStyleAttr is 0 so only that style
                    // applies. For example, mStyleResId 0 uses the theme's textViewStyle, and any
                    // non-zero mStyleResId ignores it.
                    view = (TextView) sTextViewClassConstructor
                            .newInstance(context, null,
                                    mStyleResId != 0 ? 0 : sTextViewStyleAttr, mStyleResId);
                }
                catch (InstantiationException | IllegalAccessException
                        | InvocationTargetException ex) {

                    //
                    // The internal constructor failed so don't try again.
                    //
                    sTextViewClassConstructor = null;
                }
            }

            //
            // Create with the public constructor if everything else failed.
            //
            if (view == null) {
                // Uses the same style-argument choice as the overriding constructor, so both paths
                // style the view alike.
                view = new TextView(context, null, mStyleResId != 0 ? 0 : sTextViewStyleAttr,
                        mStyleResId);
            }
        }

        // Runs for every creation path, including layout-inflated views.
        assignExploreByTouch(view);

        return view;
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener)
            throws JSONException {

        // The superclass bindings run first, so any TextView settings below override what they
        // set.
        super.bind(view, data, listener);

        //
        // Support TextView and all view subclasses.
        //
        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            // Each block runs only when ready approves the property for this data; otherwise the
            // view keeps its current value.
            if (ready(mAutoLink, data)) {
                textView.setAutoLinkMask(mAutoLink.get(data, mAttributes));
            }

            if (ready(mEllipsize, data)) {
                textView.setEllipsize(mEllipsize.get(data, mAttributes));
            }

            if (ready(mFontFeatureSettings, data)) {
                textView.setFontFeatureSettings(mFontFeatureSettings.get(data, mAttributes));
            }

            if (ready(mGravity, data)) {
                textView.setGravity(mGravity.get(data, mAttributes));
            }

            if (ready(mHint, data)) {
                textView.setHint(mHint.get(data, mAttributes));
            }

            if (ready(mImeActionLabel, data)) {
                // The label is always registered with IME_ACTION_DONE as its action id, whatever
                // imeOptions holds.
                textView.setImeActionLabel(mImeActionLabel.get(data, mAttributes),
                        EditorInfo.IME_ACTION_DONE);
            }

            if (ready(mImeOptions, data)) {
                textView.setImeOptions(mImeOptions.get(data, mAttributes));
            }

            if (ready(mPrivateImeOptions, data)) {
                textView.setPrivateImeOptions(mPrivateImeOptions.get(data, mAttributes));
            }

            if (ready(mIncludeFontPadding, data)) {
                textView.setIncludeFontPadding(mIncludeFontPadding.get(data, mAttributes));
            }

            if (ready(mLetterSpacing, data)) {
                textView.setLetterSpacing(mLetterSpacing.get(data, mAttributes));
            }

            // Extra spacing and the multiplier go through one setLineSpacing call, so they are
            // combined in bindLineSpacing instead of being set separately.
            bindLineSpacing(textView, data);

            if (ready(mLinksClickable, data)) {
                textView.setLinksClickable(mLinksClickable.get(data, mAttributes));
            }

            if (ready(mMaxEms, data)) {
                textView.setMaxEms(mMaxEms.get(data, mAttributes));
            }

            if (ready(mMaxHeight, data)) {
                textView.setMaxHeight(mMaxHeight.get(data, mAttributes));
            }

            if (ready(mMaxLines, data)) {
                textView.setMaxLines(mMaxLines.get(data, mAttributes));
            }

            if (ready(mMaxWidth, data)) {
                textView.setMaxWidth(mMaxWidth.get(data, mAttributes));
            }

            if (ready(mMinEms, data)) {
                textView.setMinEms(mMinEms.get(data, mAttributes));
            }

            if (ready(mMinHeight, data)) {
                textView.setMinHeight(mMinHeight.get(data, mAttributes));
            }

            if (ready(mMinLines, data)) {
                textView.setMinLines(mMinLines.get(data, mAttributes));
            }

            if (ready(mMinWidth, data)) {
                textView.setMinWidth(mMinWidth.get(data, mAttributes));
            }

            // If both text and html are ready, the html block below runs later and replaces this
            // text.
            if (ready(mText, data)) {
                textView.setText(mText.get(data, mAttributes));
            }

            //
            // Set the markup config
            //
            if (ready(mMarkupConfig, data)) {
                // Stored in a view tag before the html block runs, so the config is already on the
                // view when the markup is built from it.
                textView.setTag(R.id.markup_config_tag, mMarkupConfig.get(data, mAttributes));
            }

            // Parse the html property as markup and set it as the text
            if (ready(mHtml, data)) {
                // The style is built from the view as it stands at this point in bind, before
                // textAppearance, textColor, textSize and the typeface are applied below.
                final MarkupStyle style = new MarkupStyle.Builder(textView).build();
                final Spanned markup = Markup.fromMarkup(mHtml.get(data, mAttributes),
                        style, mAttributes);
                textView.setText(markup);
                // With no listener, the markup is shown but Markup.bind is never called for it.
                if (listener != null) {
                    Markup.bind(textView, mHtml.getKey(), markup, listener);
                }
            }

            if (ready(mTextAppearance, data)) {
                // setTextAppearance resets color, size and style from the appearance resource, so
                // it runs before the explicit color, size and typeface setters that follow it.
                textView.setTextAppearance(textView.getContext(), mTextAppearance.get(data,
                    mAttributes));
            }

            if (ready(mTextAllCaps, data)) {
                textView.setAllCaps(mTextAllCaps.get(data, mAttributes));
            }

            if (ready(mTextColor, data)) {
                textView.setTextColor(mTextColor.get(data, mAttributes));
            }

            if (ready(mTextColorStateList, data)) {
                // Runs after the plain textColor, so a state list wins when both are given.
                textView.setTextColor(mTextColorStateList.get(data, mAttributes));
            }

            if (ready(mTextColorHint, data)) {
                textView.setHintTextColor(mTextColorHint.get(data, mAttributes));
            }

            if (ready(mTextColorLink, data)) {
                textView.setLinkTextColor(mTextColorLink.get(data, mAttributes));
            }

            if (ready(mTextScaleX, data)) {
                textView.setTextScaleX(mTextScaleX.get(data, mAttributes));
            }

            if (ready(mTextSize, data)) {
                // The Dimension carries its own unit. For example, unit SP with value 16 becomes
                // setTextSize(COMPLEX_UNIT_SP, 16), which the view scales by density and font
                // scale.
                Dimension dimension = mTextSize.get(data, mAttributes);
                textView.setTextSize(dimension.unit, dimension.value);
            }

	    if (ready(mScrollConfig,data)) {
		textView.setTag(R.id.scroll_config_tag,
				mScrollConfig.get(data, mAttributes));
	    }

            // Placed after textAppearance so the resolved typeface is not overwritten by the
            // appearance's style.
            bindTypeface(textView, data);

            if (ready(mEms, data)) {
                textView.setEms(mEms.get(data, mAttributes));
            }

            if (ready(mLines, data)) {
                textView.setLines(mLines.get(data, mAttributes));
            }

            if (ready(mSingleLine, data)) {
                // setSingleLine(true) forces one line and setSingleLine(false) lifts the maximum
                // line count, so it runs after maxLines and lines and overrides them.
                textView.setSingleLine(mSingleLine.get(data, mAttributes));
            }

            if (ready(mTTSUrl,data)) {
                textView.setTag(R.id.tts_url_tag,mTTSUrl.get(data,mAttributes));
            }
            if (ready(mCursorVisible,data)) {
                textView.setCursorVisible(mCursorVisible.get(data,mAttributes));
            }

            // Runs last so the helper reflects the final text and spans.
            invalidateExploreByTouch(textView);
        }
    }

    /**
     * Works out one Typeface from fontFamily, typeface and textStyle, because TextView has a
     * single setter for all three. fontFamily takes priority over typeface; with neither, the
     * style is applied to the current typeface. textStyle defaults to NORMAL.
     */
    private void bindTypeface(TextView view, JSONObject data) throws JSONException {
        if (mFontFamily == null && mTextStyle == null && mTypeface == null) {
            return;
        }

        // textAppearance counts as a binding here, even though it cannot get past the early return
        // above on its own.
        boolean hasBinding = isBound(mFontFamily) || isBound(mTextStyle) ||
                isBound(mTypeface) || isBound(mTextAppearance);

        // Only proceed if we have a populated dynamic block
        if (hasBinding != (data != null)) {
            return;
        }

        int textStyle = (mTextStyle != null) ? mTextStyle.get(data, mAttributes) : Typeface.NORMAL;

        if (mFontFamily != null) {
            String fontFamily = mFontFamily.get(data, mAttributes);
            view.setTypeface(Typeface.create(fontFamily, textStyle));
        }
        else if (mTypeface != null) {
            Typeface typeface = mTypeface.get(data, mAttributes);
            view.setTypeface(Typeface.create(typeface, textStyle));
        }
        else {
            // When only textStyle is set, it is applied to whatever typeface the view already has,
            // such as one from textAppearance.
            view.setTypeface(view.getTypeface(), textStyle);
        }
    }

    /**
     * Uses the same bound-versus-data rule as bindTypeface. A missing value falls back to
     * TextView's default of 0 extra and 1 multiplier, so giving only lineSpacingExtra calls
     * setLineSpacing(extra, 1).
     */
    private void bindLineSpacing(TextView view, JSONObject data) throws JSONException {
        if (mLineSpacingExtra == null && mLineSpacingMultiplier == null) {
            return;
        }

        boolean hasBinding = isBound(mLineSpacingExtra) || isBound(mLineSpacingMultiplier);

        // Only proceed if we have a populated dynamic block
        if (hasBinding != (data != null)) {
            return;
        }

        // Whichever of the two values is missing keeps its default here; only an absent pair makes
        // the method return early.
        float add = (mLineSpacingExtra != null) ? mLineSpacingExtra.get(data, mAttributes) : 0;
        float mult = (mLineSpacingMultiplier != null) ?
                mLineSpacingMultiplier.get(data, mAttributes) : 1;

        view.setLineSpacing(add, mult);
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    private static void assignExploreByTouch(TextView textView) {

        //
        // Assign an ExploreByTouchHelper for rendering and accessibility support.
        //
        MarkupTouchHelper exploreByTouchHelper = new MarkupTouchHelper(textView);
        // Every view gets the helper as its accessibility delegate, whether or not the call below
        // succeeds.
        ViewCompat.setAccessibilityDelegate(textView, exploreByTouchHelper);

        //
        // If the view class offers setExploreByTouchHelper, hand it the
        // helper and remember the helper in a tag.
        //
        try {
            // getMethod finds only public methods, inherited ones included, on the runtime class.
            Method method = textView.getClass().getMethod("setExploreByTouchHelper",
                    ExploreByTouchHelper.class);
            method.invoke(textView, exploreByTouchHelper);
            // The tag is stored only when the call succeeds, so invalidateExploreByTouch resets
            // helpers only for views that accepted one.
            textView.setTag(R.id.explore_by_touch_helper, exploreByTouchHelper);
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {

            //
            // The view class doesn't support it, so keep only the
            // accessibility delegate.
            //
        }
    }

    /**
     * Resets the helper so its state follows the newly bound text; it does nothing when the tag is
     * missing or is not a MarkupTouchHelper.
     */
    private void invalidateExploreByTouch(TextView textView) {

        //
        // Reset the helper assigned to the view, if any.
        //
        Object tag = textView.getTag(R.id.explore_by_touch_helper);

        if (tag instanceof MarkupTouchHelper) {
            ((MarkupTouchHelper) tag).reset();
        }
    }

    /**
     * Wrapper class used by the script engine to automatically forward calls
     * on properties to their appropriate handlers on the TextView class.
     */
    @Script.Wrapper(TextView.class)
    public static class TextViewWrapper extends ProtoView.ViewWrapper {

        @Script.GET("text")
        public static String getText(TextView v) {
            // toString drops any spans, so script code reads plain characters even when markup was
            // set.
            return v.getText().toString();
        }

        @Script.SET("text")
        public static void setText(TextView v, String value) {
            v.setText(value);
        }


        @Script.SET("html")
        public static void setMarkup(TextView v, String value) {
          final MarkupStyle style = new MarkupStyle.Builder(v).build();
            // An empty attribute set: the view's own is not at hand. It also skips Markup.bind, so
            // markup set from a script has no listener attached.
            final Spanned markup = Markup.fromMarkup(value, style, new Attributes());
            v.setText(markup);
        }
    }
}
