package amazon.fluid.util;

import amazon.fluid.widget.FloatingActionMenu;
import amazon.fluid.widget.SnackbarLayout;

import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.List;

/**
 * Handles updates between {@link SnackbarLayout} and {@link FloatingActionMenu}s.
 */
public final class SnackbarLayoutUtility {

    /** Tag appropriate for logging in this class */
    private static final String LOG_TAG = SnackbarLayoutUtility.class.getName();
    /** Debug flag */
    private static final boolean DEBUG = false;

    /** {@link FloatingActionMenu}'s base FAB size relative to its parent view. */
    private Rect mBaseFabRect = new Rect();
    /** Tells us if we've gotten the {@link #mBaseFabRect} yet. */
    private boolean mFabRectSet;
    /** Stored reference to our {@link FloatingActionMenu}. */
    private FloatingActionMenu mFam;
    /** Stored reference to our object managing view layout changes. */
    private SnackbarLayout mSnackbarLayout;
    /** Stores {@link #mFam}'s original margin so that we can adjust relative to it. */
    private int mOriginalBottomMargin;

    /** Prevent clients from instantiating this class directly. */
    private SnackbarLayoutUtility() {
    }

    /**
     * Links a {@link SnackbarLayout} and {@link FloatingActionMenu} together.
     *
     * @param fam Our {@link FloatingActionMenu} to link.
     * @param snackbarLayout Our {@link SnackbarLayout} to link.
     */
    private SnackbarLayoutUtility(final FloatingActionMenu fam,
                                  final SnackbarLayout snackbarLayout) {
        // Registering the menu as an inert view and linking this instance to the layout must
        // happen before listening, since the layout's callbacks use both.
        mFam = fam;
        mSnackbarLayout = snackbarLayout;
        mSnackbarLayout.registerInertView(mFam);
        mSnackbarLayout.linkSnackbarLayoutUtility(this);

        // The margin is read once here; every later adjustment is original plus collision offset,
        // so repeated layouts never pile offsets on each other.
        mOriginalBottomMargin = fam.getMenuMarginBottom();

        mSnackbarLayout.addSnackbarLayoutListener(
                new SnackbarLayout.SnackbarLayoutListener() {
                    @Override
                    public void onSnackbarLayout(final List<Rect> collisionRects) {
                        // The FAB rect is captured lazily on the first layout because the view has
                        // no valid bounds before then; reset() clears the flag so the next layout
                        // captures it again.
                        if (!mFabRectSet) {
                            // First time layout fires we capture the base FAB rect information.
                            ((ViewGroup) mFam.getBaseItem().getFloatingActionButton().getParent())
                                    .getHitRect(mBaseFabRect);
                            // Account for the margin offset.
                            mBaseFabRect.bottom += mFam.getMenuMarginBottom();
                            mFabRectSet = true;
                        }

                        /**
                         * We check to be sure that our changes actually impact the FAB before
                         * we set any margins and trigger an unnecessary re-layout.
                         *
                         * Collisions denote how much of the base {@link #mBaseFabRect} needs
                         * adjustment to be visible again (if obscured).
                         */
                        int collisionOffset = 0;
                        // The offset is the largest overlap from below. Example: FAB bottom 900
                        // and a collision top of 820 give an offset of 80, so the margin becomes
                        // original + 80. With an empty list or no intersection it drops back to 0,
                        // restoring the original margin.
                        final int numRects = collisionRects.size();
                        for (int ii = 0; ii < numRects; ii++) {
                            if (Rect.intersects(mBaseFabRect, collisionRects.get(ii))) {
                                collisionOffset = Math.max(collisionOffset,
                                        mBaseFabRect.bottom - collisionRects.get(ii).top);
                            }
                        }

                        // Setting the margin only when it differs avoids a needless re-layout,
                        // which would fire this listener again.
                        if (mFam.getMenuMarginBottom()
                                != mOriginalBottomMargin + collisionOffset) {
                            final int newBottomMargin = mOriginalBottomMargin + collisionOffset;
                            mFam.setMenuMarginBottom(newBottomMargin);
                        }
                    }

                });
    }

    /**
     * Links a {@link SnackbarLayout} and {@link FloatingActionMenu} together. Call this whenever
     * both entities are resident on your layout.
     *
     * @param snackbarLayout Our {@link SnackbarLayout} to link.
     * @param fam Our {@link FloatingActionMenu} to link.
     */
    public static void linkFloatingActionMenu(final SnackbarLayout snackbarLayout,
                                              final FloatingActionMenu fam) {
        // The instance is not stored here; it stays reachable through the snackbar layout's link
        // and its listener.
        new SnackbarLayoutUtility(fam, snackbarLayout);
    }

    /**
     * Resets the captured base FAB rectangle. Your FAB base rectangle dimensions may have
     * changed as a result of, for example, portrait to landscape layout, and so this reset will
     * cause this utility to recapture that information at the next onSnackbarLayout callback.
     */
    public void reset() {
        // Only the flag is cleared; the old rect is overwritten at the next layout callback.
        mFabRectSet = false;
    }

}
