/*
 * Describes an ImageView from a JSON template and binds image settings, a static drawable, an
 * animated background and a remote image URL to it. init turns template keys into property
 * objects, and inflate creates the view, optionally through a globally registered ImageView
 * subclass. bind applies ready properties and then hands the URL to the listener so it can load
 * the image. scanExtras walks the same URL ahead of binding, reporting it with transform, scale
 * type and expected size so the image can be fetched early. init must run before scanExtras or
 * bind.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.BindingGroup;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.ColorStateListProperty;
import com.amazon.gloria.property.DrawableBuilder;
import com.amazon.gloria.property.DrawableProperty;
import com.amazon.gloria.property.IntegerDimensionProperty;
import com.amazon.gloria.property.MappedProperty;
import com.amazon.gloria.property.Property;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.resources.Ids;
import com.amazon.gloria.util.GLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a proto-type for an {@link android.widget.ImageView}.
 */
public class ProtoImageView extends ProtoView {

    private static final boolean DEBUG = false;

    public static final Class<? extends View> VIEW_CLASS = ImageView.class;
    public static final String TYPE = ImageView.class.getSimpleName();

    public static final String PROPERTY_URL = "url";

    /**
     * Shared by every instance; null means inflate falls back to a plain ImageView. overrideClass
     * replaces it, and inflate clears it after a failed construction.
     */
    private static Constructor<?> sImageViewClassConstructor = null;

    /**
     * Registers a class whose public (Context, AttributeSet, int, int) constructor inflate will
     * use. If no such constructor exists, the previously registered one, if any, stays in effect.
     * The class must be non-null and extend ImageView, since inflate casts the new instance
     * without catching a ClassCastException.
     */
    public static void overrideClass(Class imageViewClass) {
        try {
            sImageViewClassConstructor = imageViewClass.getConstructor(Context.class,
                    AttributeSet.class, int.class, int.class);
        } catch (NoSuchMethodException e) {
            // No matching constructor; keep using the plain ImageView.
        }
    }

    private static final String TAG = GLog.applyPrefix(ProtoImageView.class.getSimpleName());
    /**
     * Case-insensitive keys let a template write the scale type in any case: "FITXY", "fitxy" and
     * "fitXY" all look up FIT_XY.
     */
    private static final Map<String, ImageView.ScaleType> sScaleTypeMap =
            new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        sScaleTypeMap.put("matrix", ImageView.ScaleType.MATRIX);
        sScaleTypeMap.put("fitXY", ImageView.ScaleType.FIT_XY);
        sScaleTypeMap.put("fitStart", ImageView.ScaleType.FIT_START);
        sScaleTypeMap.put("fitCenter", ImageView.ScaleType.FIT_CENTER);
        sScaleTypeMap.put("fitEnd", ImageView.ScaleType.FIT_END);
        sScaleTypeMap.put("center", ImageView.ScaleType.CENTER);
        sScaleTypeMap.put("centerCrop", ImageView.ScaleType.CENTER_CROP);
        sScaleTypeMap.put("centerInside", ImageView.ScaleType.CENTER_INSIDE);
    }

    // Properties

    private BooleanProperty mAdjustViewBounds;
    private IntegerDimensionProperty mBaseline;
    private BooleanProperty mBaselineAlignBottom;
    private BooleanProperty mCropToPadding;
    private DrawableProperty mImageDrawable;
    private BindingGroup mImageGroup;
    private StringProperty mImageTransform;
    private IntegerDimensionProperty mMaxHeight;
    private IntegerDimensionProperty mMaxWidth;
    private MappedProperty<ImageView.ScaleType> mScaleType;
    private StringProperty mUrl;
    private ColorStateListProperty mTint;
    private MappedProperty<PorterDuff.Mode> mTintMode;

    DrawableProperty mAnimationBackgroundProperty;

    public ProtoImageView(JSONObject protoTemplate, Ids ids, IAttributes attributes) {
        super(protoTemplate, ids, attributes);
    }

    @Override
    public void scanExtras(JSONObject data, ViewFactory.ScanListener listener) {
        // Nothing is reported without a listener or a url key in the template, or until every
        // property in the image group is ready for this data.
        if (listener != null && mUrl != null && isReady(mImageGroup, data)) {
            try {
                String url = mUrl.get(data, mAttributes);
                String key = mUrl.getKey();

                if (listener instanceof ViewFactory.ScanListenerExtra) {

                    String imageTransform = null;
                    ImageView.ScaleType scaleType = null;

                    if (mImageTransform != null) {
                        imageTransform = mImageTransform.get(data, mAttributes);
                    }

                    // Width and height stay -1 when neither real layout params nor proto params
                    // exist. Otherwise the real params win over the proto defaults, which can be
                    // the WRAP_CONTENT or MATCH_PARENT constants rather than pixel sizes.
                    int width = -1;
                    int height = -1;

                    if (mLayoutParams != null) {
                        width = mLayoutParams.width;
                        height = mLayoutParams.height;
                    } else if (mProtoLayoutParams != null) {
                        width = mProtoLayoutParams.mDefaultWidth;
                        height = mProtoLayoutParams.mDefaultHeight;
                    }

                    // org.json drops a key put with a null value, so "transform" is missing when
                    // there is no image transform and "scaleType" is missing when the template has
                    // no scaleType. The scale type is stored as the ScaleType enum itself.
                    JSONObject extras = new JSONObject()
                            .put("transform", imageTransform)
                            .put("scaleType", (mScaleType != null ? mScaleType.get(data, mAttributes) : scaleType))
                            .put("width", width)
                            .put("height", height);

                    ((ViewFactory.ScanListenerExtra) listener).onScan(key, url, extras);
                } else {
                    // Plain scan listeners get only the key and the url.
                    listener.onScan(key, url);
                }
            } catch (JSONException e) {
                // A JSON failure while reading values or building the extras is logged, and the
                // scan for this view is skipped instead of being passed to the caller.
                Log.d(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        super.init(context, metrics);

        mAdjustViewBounds = BooleanProperty.create(mTemplate, "adjustViewBounds");
        mBaseline = IntegerDimensionProperty.create(mTemplate, "baseline", metrics);
        mBaselineAlignBottom = BooleanProperty.create(mTemplate, "baselineAlignBottom");
        mCropToPadding = BooleanProperty.create(mTemplate, "cropToPadding");
        mImageDrawable = DrawableProperty.create(mTemplate, "imageResource");
        mImageTransform = StringProperty.create(mTemplate, "imageTransform");
        mMaxHeight = IntegerDimensionProperty.create(mTemplate, "maxHeight", metrics);
        mMaxWidth = IntegerDimensionProperty.create(mTemplate, "maxWidth", metrics);
        mScaleType = MappedProperty.create(mTemplate, "scaleType", sScaleTypeMap);
        mUrl = StringProperty.create(mTemplate, PROPERTY_URL);
        mTint = ColorStateListProperty.create(mTemplate, "tint");
        mTintMode = MappedProperty.create(mTemplate, "tintMode", ProtoConstants.sTintMode);
        mAnimationBackgroundProperty = DrawableProperty.create(mTemplate, "animationBackground");

        // This binding group is made with mUrl
        // so when scanning extras we can ensure all params are ready
        mImageGroup = BindingGroup.create(mUrl, mImageTransform);
    }

    @Override
    public ImageView inflate(Context context) {
        ImageView v;
        // A layout resource takes precedence over any override class, and the cast fails if the
        // resource's root is not an ImageView.
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup dummyParent = ensureDummyParent(context);
            v = (ImageView) inflater.inflate(mLayoutResId, dummyParent, false);
        } else {

            if (null != sImageViewClassConstructor) {
                try {
                    // Returns at once with the override instance, passing the style resource as
                    // defStyleRes with defStyleAttr 0.
                    return (ImageView) sImageViewClassConstructor.newInstance(context, null, 0, mStyleResId);
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    // Something is wrong with the override class. Stop using it.
                    sImageViewClassConstructor = null;
                }
            }

            // Reached when no override is registered or it has just failed. A failure clears the
            // shared constructor, so all later inflations by every instance go straight to
            // ImageView.
            v = new ImageView(context, null, 0, mStyleResId);
        }

        return v;
    }

    @Override
    public void bind(final View v, final JSONObject data, final ViewFactory.Listener listener)
            throws JSONException {
        // Inherited view properties are applied before the image ones, and a view that is not an
        // ImageView gets only those.
        super.bind(v, data, listener);
        if (v instanceof ImageView) {

            ImageView thisView = (ImageView) v;

            if (isReady(mAdjustViewBounds, data)) {
                thisView.setAdjustViewBounds(mAdjustViewBounds.get(data, mAttributes));
            }
            if (isReady(mBaseline, data)) {
                thisView.setBaseline(mBaseline.get(data, mAttributes));
            }
            if (isReady(mBaselineAlignBottom, data)) {
                thisView.setBaselineAlignBottom(mBaselineAlignBottom.get(data, mAttributes));
            }
            if (isReady(mCropToPadding, data)) {
                thisView.setCropToPadding(mCropToPadding.get(data, mAttributes));
            }
            if (isReady(mMaxHeight, data)) {
                thisView.setMaxHeight(mMaxHeight.get(data, mAttributes));
            }
            if (isReady(mMaxWidth, data)) {
                thisView.setMaxWidth(mMaxWidth.get(data, mAttributes));
            }
            if (isReady(mScaleType, data)) {
                thisView.setScaleType(mScaleType.get(data, mAttributes));
            }
            if (isReady(mTint, data)) {
                thisView.setImageTintList(mTint.get(data, mAttributes));
            }
            if (isReady(mTintMode, data)) {
                thisView.setImageTintMode(mTintMode.get(data, mAttributes));
            }
            // A null builder leaves the current image in place rather than clearing it.
            if (isReady(mImageDrawable, data)) {
                DrawableBuilder imageBuilder = mImageDrawable.get(data, mAttributes);
                if (imageBuilder != null) {
                    Drawable drawable = imageBuilder.toDrawable(v.getContext());
                    thisView.setImageDrawable(drawable);
                }
            }

            // Extended listeners also receive the image transform.
            if (listener != null && mUrl != null && ready(mImageGroup, data)) {
                String url = mUrl.get(data, mAttributes);
                String key = mUrl.getKey();

                if (listener instanceof ViewFactory.ListenerExtra) {

                    String imageTransform = null;

                    if (mImageTransform != null) {
                        imageTransform = mImageTransform.get(data, mAttributes);
                    }

                    ((ViewFactory.ListenerExtra) listener).onBind(v, key, url, imageTransform);
                } else {
                    listener.onBind(v, key, url);
                }
            }
            // Only an AnimationDrawable is accepted: it replaces the view's background and is
            // started at once. A missing builder, a drawable that fails to load or any other
            // drawable type is logged and leaves the background as it was.
            if (isReady(mAnimationBackgroundProperty, data)) {
                DrawableBuilder builder = mAnimationBackgroundProperty.get(data, mAttributes);

                if (DEBUG) Log.d(TAG, "animationBackground property, builder: " + builder);

                if (builder == null) {
                    Log.w(TAG, "could not get drawable builder for animationBackground property");
                } else {
                    Drawable drawable = builder.toDrawable(v.getContext());

                    if (DEBUG) Log.d(TAG, "animationBackground drawable: " + drawable);

                    if (drawable != null) {
                        if (!(drawable instanceof AnimationDrawable)) {
                            Log.w(TAG, "ImageView animationBackground drawables must be animation drawables");
                        } else {
                            thisView.setBackground(drawable);
                            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                            animationDrawable.start();
                        }
                    } else {
                        Log.e(TAG, "Animation background drawable could not be loaded");
                    }
                }
            }
        }
    }

    /**
     * Hooks for subclasses to change the readiness test: this one covers each property in bind,
     * and the group overload covers the image group in scanExtras. Both defer to ready by default.
     */
    protected boolean isReady(Property property, JSONObject data) {
        return ready(property, data);
    }

    protected boolean isReady(BindingGroup group, JSONObject data) {
        return ready(group, data);
    }
}
