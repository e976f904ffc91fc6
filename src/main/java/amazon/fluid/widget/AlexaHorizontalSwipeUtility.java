/*
 * Swaps an Alexa-specific swipe listener into the horizontal swipe utility and lets callers attach
 * a progress listener to it. getSwipeListener creates the listener on first use and caches it, and
 * setSwipeProgressListener goes through it, so the listener exists before the callback is stored.
 */
package amazon.fluid.widget;

import android.content.Context;

public class AlexaHorizontalSwipeUtility extends HorizontalSwipeUtility {
    @Override
    public SwipeListener getSwipeListener(Context context) {
        if (mSwipeListener == null) {
            mSwipeListener = new AlexaSwipeListener(context);
        }
        return mSwipeListener;
    }

    public AlexaHorizontalSwipeUtility setSwipeProgressListener(Context context,
                                                                AlexaSwipeListener.AlexaSwipeProgressListener swipeProgressListener) {
        SwipeListener swipeListener = getSwipeListener(context);
        // The cached listener may be some other SwipeListener type, in which case the progress
        // listener is silently not set; the utility is returned either way so calls can be
        // chained.
        if (swipeListener instanceof AlexaSwipeListener) {
            AlexaSwipeListener alexaSwipeListener = (AlexaSwipeListener) swipeListener;
            alexaSwipeListener.setSwipeProgressListener(swipeProgressListener);
        }
        return this;
    }
}
