/*
 * Handle to a decorated over-scroll view that accepts state and offset listeners.
 */
package amazon.fluid.motion.overscroll;

import android.view.View;

public interface IOverScrollDecor {

    View getView();

    void setOverScrollStateListener(IOverScrollStateListener listener);

    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);
}
