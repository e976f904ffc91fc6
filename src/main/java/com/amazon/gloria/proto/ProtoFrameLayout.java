/*
 * Describes a FrameLayout from a JSON template. init reads the foreground, tint and measuring
 * properties from the template, and inflate builds the view either from a layout resource or
 * directly with its proto children. bind then applies whichever properties are ready for a given
 * data object. Children get ProtoFrameLayoutParams so their gravity can be set. init must run
 * before bind, because bind reads the property fields that init fills.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.ColorProperty;
import com.amazon.gloria.property.ColorStateListProperty;
import com.amazon.gloria.property.DrawableProperty;
import com.amazon.gloria.property.GravityProperty;
import com.amazon.gloria.property.MappedProperty;
import com.amazon.gloria.property.ShapeProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a proto-type for a {@link android.widget.FrameLayout}.
 */
public class ProtoFrameLayout extends ProtoViewGroup {
    /**
     * TYPE is the simple class name, so it reads "FrameLayout".
     */
    public static final String TYPE = FrameLayout.class.getSimpleName();
    public static final Class<? extends View> VIEW_CLASS = FrameLayout.class;

    /**
     * Each property field stays unset until init creates it from the template, and bind only
     * touches each one through a ready check.
     */
    private ColorProperty mForegroundColor;
    private DrawableProperty mForegroundDrawable;
    private GravityProperty mForegroundGravity;
    private ShapeProperty mForegroundShape;
    private MappedProperty<PorterDuff.Mode> mForegroundTintMode;
    private ColorStateListProperty mForegroundTintList;
    private BooleanProperty mMeasureAllChildren;

    public ProtoFrameLayout(JSONObject protoTemplate, Ids ids, IAttributes attributes)
            throws JSONException {
        super(protoTemplate, ids, attributes);
    }

    @Override
    public ProtoLayoutParams makeLayoutParams(JSONObject childTemplate) {
        // Every child of this layout gets FrameLayout-specific params built from its own template,
        // sharing this proto's ids and attributes.
        return new ProtoFrameLayoutParams(childTemplate, mIds, mAttributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        // The base init runs first, so the inherited view properties are in place before the
        // foreground ones are read.
        super.init(context, metrics);
        mForegroundColor = ColorProperty.create(mTemplate, "foregroundColor");
        mForegroundShape = ShapeProperty.create(mTemplate, "foregroundShape", metrics);
        mForegroundDrawable = DrawableProperty.create(mTemplate, "foreground");
        mForegroundGravity = GravityProperty.create(mTemplate, "foregroundGravity");

        mForegroundTintList = ColorStateListProperty.create(mTemplate, "foregroundTintList");
        mForegroundTintMode = MappedProperty.create(mTemplate, "foregroundTintMode",
                ProtoConstants.sTintMode);
        mMeasureAllChildren = BooleanProperty.create(mTemplate, "measureAllChildren");
    }

    @Override
    public FrameLayout inflate(Context context) {
        // A nonzero layout resource wins: the view comes from that XML, and the dummy parent lets
        // the inflater build the root's layout params without attaching it. Proto children are not
        // created on this path, and the cast fails if the resource's root is not a FrameLayout.
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup dummyParent = ensureDummyParent(context);
            return (FrameLayout) inflater.inflate(mLayoutResId, dummyParent, false);
        } else {
            // Without a layout resource the view is built in code with defStyleAttr 0, so
            // mStyleResId is the only default style. The view is then filled with children from
            // the proto.
            FrameLayout inst = new FrameLayout(context, null, 0, mStyleResId);
            createChildrenFromProto(context, inst);
            return inst;
        }
    }

    @Override
    public void bind(View v, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        super.bind(v, data, listener);
        // Views of any other type get only the inherited binding.
        if (v instanceof FrameLayout) {

            FrameLayout thisView = (FrameLayout) v;

            // Color, shape and drawable all go to the same foreground slot, so when several are
            // ready the later call wins: a ready drawable replaces a shape, which replaces a
            // color.
            if (ready(mForegroundColor, data)) {
                thisView.setForeground(new ColorDrawable(mForegroundColor.get(data, mAttributes)));
            }
            if (ready(mForegroundShape, data)) {
                thisView.setForeground(mForegroundShape.get(data, mAttributes).toDrawable());
            }
            if (ready(mForegroundDrawable, data)) {
                thisView.setForeground(mForegroundDrawable.get(data, mAttributes)
                        .toDrawable(thisView.getContext()));
            }
            if (ready(mForegroundGravity, data)) {
                thisView.setForegroundGravity(mForegroundGravity.get(data, mAttributes));
            }
            if (ready(mForegroundTintList, data)) {
                thisView.setForegroundTintList(mForegroundTintList.get(data, mAttributes));
            }
            if (ready(mForegroundTintMode, data)) {
                thisView.setForegroundTintMode(mForegroundTintMode.get(data, mAttributes));
            }
            if (ready(mMeasureAllChildren, data)) {
                thisView.setMeasureAllChildren(mMeasureAllChildren.get(data, mAttributes));
            }
        }
    }
}
