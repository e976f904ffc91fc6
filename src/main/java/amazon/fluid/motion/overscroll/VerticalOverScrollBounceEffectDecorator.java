/*
 * Gives the bounce over-scroll its vertical axis: the base class reads touches as screen y and
 * moves, reads and animates the view through translationY.
 */
package amazon.fluid.motion.overscroll;

import android.view.MotionEvent;
import android.view.View;

/**
 * Bounce over-scroll along the vertical axis.
 */
class VerticalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecorator {

    VerticalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter, float touchDragRatioFwd,
            float touchDragRatioBck, float decelerateFactor) {
        super(viewAdapter, touchDragRatioFwd, touchDragRatioBck, decelerateFactor);
    }

    @Override
    float getPosition(MotionEvent event) {
        // Raw screen y rather than view-relative y, so the drag delta is not skewed as the view
        // itself is translated.
        return event.getRawY();
    }

    @Override
    String getTranslationProperty() {
        return "translationY";
    }

    @Override
    float getTranslation(View view) {
        return view.getTranslationY();
    }

    @Override
    void setTranslation(View view, float offset) {
        view.setTranslationY(offset);
    }
}
