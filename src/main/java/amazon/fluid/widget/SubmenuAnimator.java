/*
 * Default RecyclerView item animator; setForward accepts a direction flag but ignores it.
 */
package amazon.fluid.widget;

import android.support.v7.widget.DefaultItemAnimator;

class SubmenuAnimator extends DefaultItemAnimator {
    public void setForward(boolean forward) {
        // Nothing to do
    }
}
