package amazon.fluid.widget;

import amazon.fluid.util.SnackbarLayoutUtility;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A layout that hosts snackbars over other content. After each layout it tells its listeners where
 * its shown children lie, leaving out the inert views (those that make room for snackbars, such as a
 * {@link FloatingActionMenu}), so they can move out of the way.
 */
public class SnackbarLayout extends FrameLayout {

    public interface SnackbarLayoutListener {
        /** @param collisionRects the snackbars' bounds, in this layout's coordinates */
        void onSnackbarLayout(List<Rect> collisionRects);
    }

    private final Set<View> mInertViews = new HashSet<>();
    private final List<SnackbarLayoutListener> mListeners = new ArrayList<>();
    private SnackbarLayoutUtility mSnackbarLayoutUtility;

    public SnackbarLayout(Context context) {
        this(context, null);
    }

    public SnackbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerInertView(View view) {
        mInertViews.add(view);
    }

    public void linkSnackbarLayoutUtility(SnackbarLayoutUtility snackbarLayoutUtility) {
        mSnackbarLayoutUtility = snackbarLayoutUtility;
    }

    public void addSnackbarLayoutListener(SnackbarLayoutListener listener) {
        mListeners.add(listener);
    }

    /** A new size moves the inert views: the linked utility measures them again. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSnackbarLayoutUtility != null) {
            mSnackbarLayoutUtility.reset();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        List<Rect> collisionRects = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && !mInertViews.contains(child)) {
                Rect rect = new Rect();
                child.getHitRect(rect);
                collisionRects.add(rect);
            }
        }
        for (SnackbarLayoutListener listener : new ArrayList<>(mListeners)) {
            listener.onSnackbarLayout(collisionRects);
        }
    }
}
