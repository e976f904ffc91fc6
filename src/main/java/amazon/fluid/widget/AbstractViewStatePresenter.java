package amazon.fluid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

/**
 * Abstract presenter class for managing the state and presentation for states.
 *
 * @param <VIEW> The derived view widget type.
 * @param <STATE> The derived state information type the view will present.
 */
public abstract class AbstractViewStatePresenter<VIEW extends View, STATE extends State> {
    /**
     * Indices into the array returned by getMarginsFromStyle; they match the order of the
     * attribute array passed to obtainStyledAttributes there.
     */
    protected static final int MARGIN_LEFT = 0;
    protected static final int MARGIN_TOP = 1;
    protected static final int MARGIN_RIGHT = 2;
    protected static final int MARGIN_BOTTOM = 3;
    private static final int MARGIN_ARRAY_SIZE = 4;
    /** The presentation for this view.  May be null if no view instance has been created. */
    protected VIEW mStatePresentation;
    /** State set applied to the view. */
    private SparseArray<STATE> mStates = new SparseArray<>();
    /** The object describing the location of the view, or null if not currently anchored. */
    private Object mAnchorPoint;
    /** Resource ID of the style to apply to this view. */
    protected int mStyleResourceId;

    /**
     * Protected for the derived classes to call.
     */
    protected AbstractViewStatePresenter() {}

    /**
     * Sets the style resource ID for this presenter instance.
     *
     * @param styleAttr The style ID for this presenter to apply.
     */
    protected void setStyleResourceId(int styleAttr) {
        // Stores the value as given; zero is not rejected here and simply means no style is set.
        mStyleResourceId = styleAttr;
    }
    
    /**
     * An object describing any anchor point of this instance.
     * @return May be null if the view has never been anchored, or any arbitrary object type
     * describing anchor point set by a hosting view.
     */
    public Object getAnchorPoint() {
        return mAnchorPoint;
    }

    /**
     * Sets the anchor point of this instance which may be any object type.
     * Intended for use by friend classes such as the hosting user interface container.
     *
     * @param anchorPoint
     *          An arbitrary object describing the anchoring of this view on a host surface.
     */
    protected void setAnchorPoint(Object anchorPoint) {
        mAnchorPoint = anchorPoint;
    }
    /**
     * @return The set of states for this view.  The returned value should not be modified by the
     * caller to add or remove states as a side effect of this operation.
     */
    public SparseArray<STATE> getStates() {
        return mStates;
    }

    public int getStateCount() {
        return mStates.size();
    }
    
    public void addState(STATE state) {
        // States are keyed by state ID, so adding a second state with the same ID replaces the
        // first rather than adding another.
        mStates.put(state.getStateId(), state);
    }
   
    public void removeState(STATE state) {
        // Removal goes by ID, so it removes whatever state currently holds that ID, even if it is
        // a different object than the one passed.
        mStates.remove(state.getStateId());
    }
    
    public void clearStates() {
        // Goes through removeState, so a subclass override of removeState sees every state being
        // cleared; an empty set leaves the loop at once.
        while (mStates.size() > 0) {
            removeState(mStates.valueAt(0));
        }
    }
    
    public STATE getState(int stateId) {
        // Returns null when no state with this ID has been added.
        return mStates.get(stateId, null);
    }
    
    public boolean isStateApplied(int stateId) {
        return mStates.get(stateId) != null;
    }
    
    
    /**
     * @return The instantiated view presentation.
     */
    public VIEW getStatePresentation() {
        return mStatePresentation;
    }
    
    /**
     * Instantiates this presenter and its view presentation.
     * 
     * @param context A context for instantiating underlying view presenters.  
     */
    public abstract void create(Context context);
        
    /**
     * Updates the presentation's content description from the current states.
     * 
     * @param context The context of the widget.
     */
    public void update(Context context) {
        // Does nothing until create() has set the presentation, so calling update earlier is
        // harmless.
        if (mStatePresentation != null) {
            CharSequence contentDescription = getContentDescription();
            mStatePresentation.setContentDescription(contentDescription);
        }
    }

    /**
     * Returns the content description for this presenter's presentation, joining the
     * descriptions of all states.
     * @return content description for this presenter
     */
    public  CharSequence getContentDescription() {
        StringBuilder stringBuffer = new StringBuilder();
        boolean firstState = true;
        // SparseArray iterates in ascending state ID order, so descriptions are joined in that
        // order, not the order states were added.
        for (int i = 0, count = mStates.size(); i < count; ++i) {
            STATE state = mStates.valueAt(i);
            CharSequence description = state.getContentDescription();
            // A literal description takes precedence; the resource ID is only consulted when the
            // literal one is null.
            if (description == null) {
                Integer resourceId = state.getContentDescriptionResourceId();
                // Resource descriptions need the presentation's context, so before create() they
                // are skipped and the result may be shorter.
                if (resourceId != null && mStatePresentation != null) {
                    Context context = mStatePresentation.getContext();
                    description = context.getString(resourceId);
                }
            }
            // Null and empty descriptions are skipped without a separator, so "A", "", "B" gives
            // "A, B"; with no usable states the result is "".
            if (!TextUtils.isEmpty(description)) {
                if (!firstState) {
                    stringBuffer.append(", ");
                }
                stringBuffer.append(description);
                firstState = false;
            }
       }
       return stringBuffer.toString();
    }

    /**
     * Helper to obtain a drawable from a themed style resource using an observed attribute.
     * 
     * @param context The context of the drawable.
     * @param styleAttr
     *          The resource ID of the custom style.
     * @param attr
     *          The observed attribute of the return drawable found in the style.
     * @return A drawable instance, or null if the attribute is not present.
     */
    protected static Drawable getDrawableFromStyle(Context context, int styleAttr, int attr) {
        int[] sourceAttributes = new int[] {attr};
        // A null AttributeSet and zero default attribute mean values come only from the given
        // style and the theme.
        final TypedArray array = context.obtainStyledAttributes(null, sourceAttributes, styleAttr, 0);
        // Read before recycle, since the TypedArray must not be used once it has been returned to
        // the pool.
        final Drawable drawable = array.getDrawable(0);
        array.recycle();
        return drawable;
    }

    /**
     * Helper to obtain all of the margin values from a style resource.
     * 
     * @param context A context for obtaining type arrays.
     * @param styleAttr Resource ID of the custom style.
     * 
     * @return Margin array in left, top, right, bottom order.
     */
    protected static int[] getMarginsFromStyle(Context context, int styleAttr) {
        final int[] margins = new int[MARGIN_ARRAY_SIZE];
        int[] leftTopRightBottom = new int[] {
                android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginTop,
                android.R.attr.layout_marginRight,
                android.R.attr.layout_marginBottom
        };
        // This routine only returns information for the Android margin attributes.
        final TypedArray array = context.obtainStyledAttributes(null, leftTopRightBottom, styleAttr, 0);
        // The finally block makes sure the TypedArray is recycled even if reading a dimension
        // throws.
        try {
            // Missing attributes default to 0 pixels, so a style with no margins yields {0, 0, 0,
            // 0}.
            margins[MARGIN_LEFT] = array.getDimensionPixelSize(0, 0);
            margins[MARGIN_TOP] = array.getDimensionPixelSize(1, 0);
            margins[MARGIN_RIGHT] = array.getDimensionPixelSize(2, 0);
            margins[MARGIN_BOTTOM] = array.getDimensionPixelSize(3, 0);
        } finally {
            array.recycle();
        }
        return margins;
    }
    
    /**
     * Helper to obtain a resource ID from from a themed style using an observed attribute.
     * 
     * @param context The context of the drawable.
     * @param styleAttr Resource ID of the custom style.
     * @param attr
     *          The observed attribute of the return drawable found in the style.
     * @return A resource, or zero if not described in the style.
     */
    protected static int getResourceIdFromStyle(Context context, int styleAttr, int attr) {
        int[] sourceAttributes = new int[] {attr};
        final TypedArray array = context.obtainStyledAttributes(null, sourceAttributes, styleAttr, 0);
        // Zero is returned when the attribute is absent or is not a resource reference.
        final int resourceId = array.getResourceId(0, 0);
        array.recycle();
        return resourceId;
    }

    /**
    * Helper to obtain a color value from a themed style for an observed attribute.
    * 
    * @param context The context of the drawable.
    * @param styleAttr Resource ID of the custom style.
    * @param attr
    *          The observed attribute of the color found in style, or zero if the attribute is not
    *          present in the style.
    * @return The observed color value.
    */
    protected static int getColorFromStyle(Context context, int styleAttr, int attr) {
        int[] sourceAttributes = new int[] {attr};
        final TypedArray array = context.obtainStyledAttributes(null, sourceAttributes, styleAttr, 0);
        // An absent attribute yields 0, which is fully transparent black and cannot be told apart
        // from an explicit transparent color.
        final int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    @Override
    public String toString() {
        return "AbstractViewStatePresenter{" +
                "mStyleResourceId=" + mStyleResourceId +
                ", mStatePresentation=" + mStatePresentation +
                ", mStates=" + mStates +
                ", mAnchorPoint=" + mAnchorPoint +
                '}';
    }
}
