/*
 * A view group that shows a cover image and overlays state presentations (badges) on it. The cover
 * image is measured first, and the container then takes exactly the cover's measured size. State
 * changes go through a StateTransactionManager, which is built with this container and is flushed
 * before measure, layout, attach and detach. anchorPresenter and removePresenter add, reorder and
 * remove the presenter views. Once the view becomes focusable, clickable or long-clickable, it
 * loads a selectable background. That background is drawn over the cover bounds, and its pressed
 * state, hotspot, visibility and drawable state follow the view's.
 */
package amazon.fluid.widget;

import amazon.fluid.R;
import amazon.fluid.util.MultipleFocusableOnClickListener;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

abstract class AbstractCoverStateContainer extends AnchorLayout implements AnchoringDelegate, CoverHolder,
        StateContainer<ContentStateFactory> {
    private static final String                                     LOG_TAG              =
                                                                                       AbstractCoverStateContainer.class
                                                                                           .getName();
    /**
     * Maps each state resource id to its 1-based position in R.array.f_badgeZOrder. It is static,
     * so all instances share it, and the first constructor fills it. Ids not in the array read as
     * 0 (the SparseIntArray default), so they sort before every listed id.
     */
    private static final SparseIntArray                             STATE_WEIGHTS        = new SparseIntArray();
    /**
     * Orders states by ascending weight: with weights 3 and 1, the weight-1 state comes first.
     */
    private static final Comparator<State>                          STATE_WEIGHT_COMPARATOR;
    /**
     * A single cache policy, passed to every container's transaction manager.
     */
    static final PresenterCachePolicy                               CACHE_POLICY         =
                                                                                       new PresenterCachePolicy();

    private final ImageView                                         mCoverImage;
    /**
     * Reused on each measure; it is only applied when the cover's scale type is MATRIX.
     */
    private final Matrix                                            mCoverImageMatrix    = new Matrix();

    private final ContentStateFactory mStateFactory;
    private final AbstractStatePresenterFactory mStatePresenterFactory;
    /**
     * A context themed with the style resource that the defStyle attribute resolves to.
     */
    private Context                                             mPresentationContext;
    private final StateTransactionManager<AbstractCoverStateContainer>
                                                                    mStateTransactionManager;

    private Drawable                                                mSelectableItemBackground;

    static {
        STATE_WEIGHT_COMPARATOR = new Comparator<State>() {

            @Override
            public int compare(State lhs, State rhs) {
                int lw = STATE_WEIGHTS.get(lhs.getStateId());
                int rw = STATE_WEIGHTS.get(rhs.getStateId());
                return lw < rw ? -1 : lw == rw ? 0 : 1;
            }
        };
    }

    @SuppressLint("ResourceType")
    public AbstractCoverStateContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // These init methods are overridable and run inside the super constructor chain, so an
        // override runs before the subclass's own field initializers and must not depend on them.
        mStateFactory = initStateFactory();
        mStateTransactionManager = initTransactionManager();
        mStatePresenterFactory = initStatePresenterFactory(context);
        
        //@formatter:off
        int[] ia = new int[] {
                android.R.attr.scaleType,
                defStyle,
                };
        //@formatter:on
        TypedArray a = context.obtainStyledAttributes(attrs, ia, defStyle, R.style.Widget_Fluid_CoverStateContainer);
        // Index 1 is the value of the defStyle attribute, read as a resource id for the
        // presentation theme; it is -1 when unset.
        int resourceId = a.getResourceId(1, -1);
        // Index 0 is the android scaleType enum value, or -1 when absent.
        int scaleTypeIndex = a.getInt(0, -1);
        a.recycle();

        mPresentationContext = new ContextThemeWrapper(context, resourceId);

        // Guards the one-time fill of the shared weight table. For example, an array of three
        // state ids gives them weights 1, 2 and 3.
        if (STATE_WEIGHTS.size() == 0) {
            TypedArray weightArray = context.getResources().obtainTypedArray(R.array.f_badgeZOrder);
            final int count = weightArray.length();
            for (int i = 0; i < count; i++) {
                int id = weightArray.getResourceId(i, -1);
                STATE_WEIGHTS.put(id, i + 1);
            }
            weightArray.recycle();
        }

        mCoverImage = new ImageView(context);
        mCoverImage.setAdjustViewBounds(true);
        if (scaleTypeIndex != -1) {
            // Relies on the attribute's integer matching the ScaleType enum ordinal.
            ImageView.ScaleType scaleType = ImageView.ScaleType.values()[scaleTypeIndex];
            mCoverImage.setScaleType(scaleType);
        } else {
            mCoverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // The cover is added first and centered, so any presenter views added later sit above it
        // in drawing order.
        addView(mCoverImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.Horizontal.MIDDLE, LayoutParams.Vertical.MIDDLE));
    }

    public AbstractCoverStateContainer(Context context) {
        this(context, null);
    }

    public AbstractCoverStateContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected abstract AbstractStatePresenterFactory initStatePresenterFactory(Context context);

    public ImageView getCoverImageView() {
        return mCoverImage;
    }

    public void setCoverImageScaleType(ImageView.ScaleType scaleType) {
        mCoverImage.setScaleType(scaleType);
    }

    public ImageView.ScaleType getCoverImageScaleType() {
        return mCoverImage.getScaleType();
    }

    /**
     * Scales to fit inside the measured size, centers horizontally and aligns to the bottom, and
     * post-composes onto the given matrix. Example: a 200x100 drawable in a 300x300 image gives
     * scale min(1.5, 3) = 1.5 and a 300x150 result, translated by (0, 150). A drawable with no
     * intrinsic size is not special-cased.
     */
    protected void updateCoverImageMatrix(Matrix matrix, ImageView coverImage) {
        if (coverImage.getDrawable() != null) {
            int drawableWidth = coverImage.getDrawable().getIntrinsicWidth();
            int drawableHeight = coverImage.getDrawable().getIntrinsicHeight();
            int imageWidth = coverImage.getMeasuredWidth();
            int imageHeight = coverImage.getMeasuredHeight();

            float scale = Math.min((1.0f * imageWidth / drawableWidth), (1.0f * imageHeight / drawableHeight));
            matrix.postScale(scale, scale);
            matrix.postTranslate((imageWidth - (drawableWidth * scale)) / 2F, imageHeight - (drawableHeight * scale));
        }
    }

    /**
     * Copies the container's width and height onto the cover, so the cover measures against the
     * same constraints.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        ViewGroup.LayoutParams coverLayoutParams = mCoverImage.getLayoutParams();
        coverLayoutParams.width = params.width;
        coverLayoutParams.height = params.height;
        mCoverImage.setLayoutParams(coverLayoutParams);
    }

    @Override
    public Context getPresentationContext() {
        return mPresentationContext;
    }

    protected ContentStateFactory initStateFactory() {
        return new ContentStateFactory();
    }

    /**
     * The manager receives this container twice (in two roles) plus the shared cache policy.
     */
    StateTransactionManager<AbstractCoverStateContainer> initTransactionManager() {
        return new StateTransactionManager<AbstractCoverStateContainer>(this, this, CACHE_POLICY);
    }

    @Override
    public void clearStates() {
        mStateTransactionManager.clearStates();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Pending state transactions are completed first, so the children being laid out include
        // any presenter views they add or remove.
        mStateTransactionManager.ensureStateTransactionsComplete();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        mStateTransactionManager.ensureStateTransactionsComplete();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mStateTransactionManager.ensureStateTransactionsComplete();
        super.onDetachedFromWindow();
    }

    @Override
    public void applyState(State state) {
        mStateTransactionManager.applyState(state);
    }

    @Override
    public void removeState(State state) {
        mStateTransactionManager.removeState(state);
    }

    @Override
    public List<State> getStates() {
        return mStateTransactionManager.getStates();
    }

    public ContentStateFactory getStateFactory() {
        return mStateFactory;
    }

    @Override
    public AbstractStatePresenterFactory getStatePresenterFactory() {
        return mStatePresenterFactory;
    }

    /**
     * Sorts the list returned by getStates in place, lowest weight first. The cast assumes that
     * list is an ArrayList, and the passed sets are not read here.
     */
    @Override
    public void beginUpdate(Set<State> toRemove, ArrayList<State> toApply) {
        ArrayList<State> appliedstates = (ArrayList<State>) getStates();
        Collections.sort(appliedstates, STATE_WEIGHT_COMPARATOR);
    }

    @Override
    public void endUpdate() {
    }

    /**
     * Three cases. An unparented presentation is added with its anchor params. One owned by
     * another parent throws. One already owned here is brought to front, and its params are
     * replaced only when they are a different object. A non-LayoutParams anchor only logs a
     * warning, and a null presentation does nothing.
     */
    @Override
    public void anchorPresenter(AbstractViewStatePresenter presenter) {
        View presentation = presenter.getStatePresentation();

        Object anchorLayoutParamsObj = presenter.getAnchorPoint();
        if (presentation != null && anchorLayoutParamsObj instanceof AnchorLayout.LayoutParams) {
            LayoutParams anchorLayoutParams = (LayoutParams) anchorLayoutParamsObj;

            final View presentationView = presentation;
            ViewParent parent = presentationView.getParent();
            if (parent == null) {
                addView(presentationView, anchorLayoutParams);
            } else if (parent != this) {
                throw new IllegalStateException("Was not the parent during anchor, parent was: " + parent
                        + ", we are: " + this + ", presenter: " + presentation);
            } else {
                // Moves the view to the end of the child list, so the most recently anchored
                // presenter draws on top.
                presentationView.bringToFront();
                LayoutParams layoutParams = (LayoutParams) presentationView.getLayoutParams();
                if (layoutParams != anchorLayoutParams) {
                    presentationView.setLayoutParams(anchorLayoutParams);
                }
            }

        } else if (presentation != null) {
            Log.w(LOG_TAG, "Could not anchor state presentation: " + presenter + ", anchor: " + anchorLayoutParamsObj);
        }
    }

    @Override
    public void removePresenter(AbstractViewStatePresenter presenter) {
        View presentation = presenter.getStatePresentation();
        // Detaches from whatever parent holds the view, not only from this container.
        if (presentation != null && presentation.getParent() != null) {
            final View presentationView = presentation;
            ((ViewGroup) presentationView.getParent()).removeView(presentationView);
        }
    }

    public void setCover(int resourceId) {
        mCoverImage.setImageResource(resourceId);
    }

    public void setCover(Drawable drawable) {
        mCoverImage.setImageDrawable(drawable);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (mSelectableItemBackground != null) {
            // Read before super.setPressed, because isPressed still returns the old state here;
            // the transition only changes when the state actually flips.
            final boolean wasPressed = isPressed();
            if (wasPressed != pressed) {
                Drawable d = mSelectableItemBackground.getCurrent();
                if (d != null && d instanceof TransitionDrawable) {
                    TransitionDrawable td = (TransitionDrawable) d;
                    if (pressed) {
                        if (isLongClickable()) {
                            // When long-clickable, the transition runs over the long-press
                            // timeout, so it completes roughly when a long press would fire.
                            // Releasing the press resets it.
                            td.startTransition(ViewConfiguration.getLongPressTimeout());
                        } else {
                            td.resetTransition();
                        }
                    } else {
                        td.resetTransition();
                    }

                }
            }
        }
        super.setPressed(pressed);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        setupItemBackground();
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        super.setLongClickable(longClickable);
        setupItemBackground();
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        setupItemBackground();
    }

    /**
     * Loads the background at most once, the first time any of the three flags is on. After that
     * it stays in place even if the flags later turn off.
     */
    private void setupItemBackground() {
        if (mSelectableItemBackground == null) {
            if (isFocusable() || isClickable() || isLongClickable()) {
                //@formatter:off
                int[] backgroundAttr = new int[] {
                        R.attr.f_selectableGridItemBackground,
                        };
                //@formatter:on
                TypedArray ta = getContext().obtainStyledAttributes(backgroundAttr);
                mSelectableItemBackground = ta.getDrawable(0);

                if (mSelectableItemBackground != null) {
                    // The callback, together with verifyDrawable accepting this drawable, lets the
                    // drawable's invalidations redraw this view.
                    mSelectableItemBackground.setCallback(this);
                    mSelectableItemBackground.setVisible(true, false);
                }
                ta.recycle();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the background overlays both the cover and the presenters.
        // Its bounds are reset on every draw to follow the cover's current position.
        super.dispatchDraw(canvas);

        // Draw the selectable background over the cover image bounds
        if (mSelectableItemBackground != null) {
            mSelectableItemBackground.setBounds(mCoverImage.getLeft(), mCoverImage.getTop(), mCoverImage.getRight(),
                    mCoverImage.getBottom());
            mSelectableItemBackground.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this match, invalidation and animation callbacks from the selectable background
        // would be ignored.
        return super.verifyDrawable(who) || who == mSelectableItemBackground;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        // setHotspot only exists from Lollipop on, so the call is version-gated even though the
        // override is annotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mSelectableItemBackground != null) {
                mSelectableItemBackground.setHotspot(x, y);
            }
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mSelectableItemBackground != null && mSelectableItemBackground.isStateful()) {
            mSelectableItemBackground.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (mSelectableItemBackground != null && mSelectableItemBackground.isStateful()) {
            mSelectableItemBackground.setState(getDrawableState());
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (mSelectableItemBackground != null) {
            // Toggling visibility with restart=true restarts the background's animations on each
            // focus change.
            mSelectableItemBackground.setVisible(false, true);
            mSelectableItemBackground.setVisible(true, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cover is measured with the parent's specs before anything else, because its measured
        // size drives both the matrix and the container size.
        mCoverImage.measure(widthMeasureSpec, heightMeasureSpec);

        if (mCoverImage.getScaleType() == ImageView.ScaleType.MATRIX) {
            // The matrix is reset before each recompute, because updateCoverImageMatrix
            // post-concatenates onto it.
            mCoverImageMatrix.reset();
            updateCoverImageMatrix(mCoverImageMatrix, mCoverImage);
            mCoverImage.setImageMatrix(mCoverImageMatrix);
        }

        int maxWidth = mCoverImage.getMeasuredWidth();
        int maxHeight = mCoverImage.getMeasuredHeight();
        mStateTransactionManager.ensureStateTransactionsComplete();
        // Children are measured at exactly the cover's size. For example, a cover measured at
        // 200x300 makes the container exactly 200x300, so presenters are laid out within the
        // cover's bounds.
        super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Adds the applied states' accessibility information to this node.
        StateContainerAccessibility.mergeIntoAccessibilityNodeInfo(info, this);
    }

    // We wrap an onClickListener so we can add an a11y organizer for different stateViews with different onClick handlers
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Null listeners and listeners that are already wrapped pass through unchanged, so
        // repeated calls do not nest wrappers.
        if (l != null && !(l instanceof MultipleFocusableOnClickListener)) {
            super.setOnClickListener(new MultipleFocusableOnClickListener(l, getContext().getString(
                    R.string.f_multiple_focusable_select_item)));
        } else {
            super.setOnClickListener(l);
        }
    }
}
