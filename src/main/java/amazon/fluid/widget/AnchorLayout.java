/*
 * Measures itself to fit its largest visible child plus margins and padding, and lays each child
 * out on its own at the anchor chosen in its LayoutParams, so children may overlap. Layout params
 * that are not this class's are converted, keeping size and margins and anchoring at the middle on
 * both axes. Children inflated from XML therefore start centred, and code can change their
 * anchors.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays each child out at one of nine anchor points of its area (left, middle or right; top,
 * middle or bottom), inset by the child's margins.
 */
public class AnchorLayout extends ViewGroup {

    public AnchorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // Children are not summed, since each child is placed alone. For example, 100x40
                // with 8px side margins and 60x80 give 116 by 80.
                width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        // Padding is added and resolveSize fits the result to the spec. With 10px padding, 136x100
        // becomes 200 under EXACTLY 200, and 120 under AT_MOST 120.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Edges are relative to this view, because children are laid out in its own coordinates.
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x;
            switch (lp.horizontal) {
                case LEFT:
                    x = left + lp.leftMargin;
                    break;
                case RIGHT:
                    // The right margin pulls the child in from the right edge; the left margin is
                    // ignored here.
                    x = right - lp.rightMargin - w;
                    break;
                default:
                    // The child is centred, then shifted by the difference of its margins. In a
                    // 300px area, a 100px child with a 20px left margin gets x = 0 + 100 + 20 =
                    // 120. Odd leftovers round down, and a child wider than the area gets a
                    // negative start.
                    x = left + (right - left - w) / 2 + lp.leftMargin - lp.rightMargin;
                    break;
            }
            int y;
            switch (lp.vertical) {
                case TOP:
                    y = top + lp.topMargin;
                    break;
                case BOTTOM:
                    y = bottom - lp.bottomMargin - h;
                    break;
                default:
                    y = top + (bottom - top - h) / 2 + lp.topMargin - lp.bottomMargin;
                    break;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // ViewGroup passes any params that fail this check to
        // generateLayoutParams(ViewGroup.LayoutParams), which is what makes the casts in onMeasure
        // and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.Horizontal.MIDDLE, LayoutParams.Vertical.MIDDLE);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Size is kept, anchors are reset to middle, and margins are copied only if the source has
        // them.
        LayoutParams lp = new LayoutParams(p.width, p.height, LayoutParams.Horizontal.MIDDLE,
                LayoutParams.Vertical.MIDDLE);
        if (p instanceof MarginLayoutParams) {
            MarginLayoutParams mp = (MarginLayoutParams) p;
            lp.setMargins(mp.leftMargin, mp.topMargin, mp.rightMargin, mp.bottomMargin);
        }
        return lp;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Only standard width, height and margin attributes are read from XML; anchors come out as
        // middle and must be set in code.
        return generateLayoutParams(new MarginLayoutParams(getContext(), attrs));
    }

    public static class LayoutParams extends MarginLayoutParams {
        public enum Horizontal { LEFT, MIDDLE, RIGHT }

        public enum Vertical { TOP, MIDDLE, BOTTOM }

        /**
         * LEFT and RIGHT stick to that edge; MIDDLE centres within the padded area.
         */
        public Horizontal horizontal;
        public Vertical vertical;

        public LayoutParams(int width, int height, Horizontal horizontal, Vertical vertical) {
            super(width, height);
            this.horizontal = horizontal;
            this.vertical = vertical;
        }
    }
}
