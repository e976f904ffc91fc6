package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;

/**
 * Floating action button with a fully modifiable {@link Drawable icon} (since it does not inherit
 * from ImageView). This class allows us to modify the elevation.
 * <p></p>
 * The heavy lifting is done via the delegates to interact with pre- and post- Lollipop devices.
 */
public class FloatingActionButton extends View {

    private static final int OPAQUE_ALPHA           = 0xFF;
    private static final int DEFAULT_DIAMETER       = 40;
    private static final int DEFAULT_DISABLED_ALPHA = 0x4C;

    private Rect                         mIconBounds = new Rect();
    private int                          mIconWidth, mIconHeight;
    private int                          mDisabledAlpha = DEFAULT_DISABLED_ALPHA;
    private Drawable                     mIcon;
    private FloatingActionButtonDelegate mFabDelegate;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_floatingActionButtonStyle);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The delegate is created before the styled attributes are read, because every setter
        // below forwards to it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mFabDelegate = new FloatingActionButtonKitKat(this);
        } else {
            mFabDelegate = new FloatingActionButtonLollipop(this);
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.f_FloatingActionButton, defStyle, 0);
        setCircleColor(a.getColor(R.styleable.f_FloatingActionButton_f_circleColor, Color.LTGRAY));
        // The fallback of 40 is used as raw pixels, not dp.
        setDiameter(a.getDimensionPixelSize(R.styleable.f_FloatingActionButton_f_diameter, DEFAULT_DIAMETER));
        setIcon(a.getDrawable(R.styleable.f_FloatingActionButton_android_icon));
        setEnabled(a.getBoolean(R.styleable.f_FloatingActionButton_android_enabled, true));
        setFloatingActionButtonElevation(a.getDimension(R.styleable.f_FloatingActionButton_f_fabElevation, 0));
        // Icon size falls back to 20 by 20 pixels.
        setIconDimensions(a.getDimensionPixelSize(R.styleable.f_FloatingActionButton_f_iconWidth, 20),
                a.getDimensionPixelSize(R.styleable.f_FloatingActionButton_f_iconHeight, 20));
        a.recycle();

        // This resource value replaces the 0x4C default on every construction.
        mDisabledAlpha = context.getResources().getInteger(R.integer.f_fab_disabled_alpha);
    }

    public float getFloatingActionButtonElevation() {
        return mFabDelegate.getElevation();
    }

    public void setFloatingActionButtonElevation(float elevation) {
        mFabDelegate.setElevation(elevation);
    }

    public float getShadowPadding() {
        return mFabDelegate.getShadowPadding();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size comes only from the delegate, which on Lollipop
        // is the diameter and before Lollipop includes the shadow.
        setMeasuredDimension((int) mFabDelegate.getMinWidth(), (int) mFabDelegate.getMinHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mIcon != null) {
            // Half extents centre the icon; for example a 56-pixel view with a 24-pixel icon gives
            // bounds 16 to 40. An odd size loses one pixel to integer division.
            int intrinsicWidth  = mIconWidth / 2;
            int intrinsicHeight = mIconHeight / 2;

            mIconBounds.left = (getWidth() / 2) - intrinsicWidth;
            mIconBounds.top = (getHeight() / 2) - intrinsicHeight;
            mIconBounds.right = (getWidth() / 2) + intrinsicWidth;
            mIconBounds.bottom = (getHeight() / 2) + intrinsicHeight;

            mIcon.setBounds(mIconBounds);

            if (!isEnabled()) {
                // Alpha is set on every draw, which relies on mutate() in setIcon so other users
                // of the same drawable are not dimmed.
                mIcon.setAlpha(mDisabledAlpha);
            } else {
                mIcon.setAlpha(OPAQUE_ALPHA);
            }

            mIcon.draw(canvas);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        mFabDelegate.setBackground(background);
    }

    /**
     * Sets the background for the button. Equivalent to {@link View#setBackgroundDrawable(Drawable)},
     * more useful for the delegate classes.
     */
    void setBackgroundInternal(Drawable background) {
        // The platform setter is called directly because setBackground is overridden to go through
        // the delegate.
        super.setBackgroundDrawable(background);
    }

    /**
     * Sets the drawable icon inside the floating action button.
     */
    public void setIcon(Drawable icon) {
        if (mIcon != null) {
            // The old icon is detached so its invalidations and scheduled frames no longer reach
            // this view.
            mIcon.setCallback(null);
            unscheduleDrawable(mIcon);
            mIcon = null;
        }

        if (icon != null) {
            mIcon = icon.mutate();
        }

        invalidate();

        if (mIcon != null) {
            // The callback is set so an animated icon redraws through invalidateDrawable.
            mIcon.setCallback(this);
        }
    }

    /**
     * Sets the drawable icon inside the floating action button using the drawable id.
     */
    public void setIcon(int icon) {
        setIcon(getContext().getResources().getDrawable(icon));
    }

    /**
     * Returns the drawable icon currently being shown.
     */
    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * Sets the diameter of the button.
     */
    public void setDiameter(int diameter) {
        mFabDelegate.setDiameter(diameter);
    }

    /**
     * Sets the dimensions of the icon.
     *
     * @param size the size of the icon.
     */
    public void setIconSize(int size) {
        if (mIconWidth != size || mIconHeight != size) {
            mIconWidth = size;
            mIconHeight = size;
            invalidate();
        }
    }

    /**
     * Sets the dimensions of the icon.
     *
     * @param iconWidth  the width of the icon.
     * @param iconHeight the height of the icon.
     */
    public void setIconDimensions(int iconWidth, int iconHeight) {
        if (mIconWidth != iconWidth || mIconHeight != iconHeight) {
            mIconWidth = iconWidth;
            mIconHeight = iconHeight;
            invalidate();
        }
    }

    /**
     * Returns the diameter of the button.
     */
    public int getDiameter() {
        return mFabDelegate.getDiameter();
    }

    /**
     * Sets the circle fill color.
     */
    public void setCircleColor(int circleColor) {
        mFabDelegate.setCircleColor(circleColor);
    }

    /**
     * Returns the circle fill color.
     */
    public int getCircleColor() {
        return mFabDelegate.getCircleColor();
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        if (dr == mIcon) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mIcon || super.verifyDrawable(who);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(ImageButton.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ImageButton.class.getName());
    }

    /**
     * Make sure the content description, or a default one, is included for accessibility events.
     */
    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        final CharSequence contentDescription = getContentDescription();
        if (!TextUtils.isEmpty(contentDescription)) {
            event.getText().add(contentDescription);
        } else {
            // A default description is always added so accessibility services never announce an
            // unlabeled button.
            event.getText().add(getContext().getResources()
                    .getString(R.string.f_floating_action_button_default_content_description));
        }
    }
}
