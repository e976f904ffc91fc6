/*
 * Wraps a view and reports whether it rests at either scroll limit.
 */
package amazon.fluid.motion.overscroll;

import android.view.View;

interface IOverScrollDecoratorAdapter {
    View getView();

    boolean isInAbsoluteStart();

    boolean isInAbsoluteEnd();
}
