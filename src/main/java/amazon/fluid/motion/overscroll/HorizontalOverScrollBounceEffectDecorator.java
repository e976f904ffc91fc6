/*
 * Gives the bounce over-scroll its horizontal axis: the base class reads touches as screen x and
 * moves, reads and animates the view through translationX.
 */
package amazon.fluid.motion.overscroll;

import android.view.MotionEvent;
import android.view.View;

/**
 * Bounce over-scroll along the horizontal axis.
 */
class HorizontalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecorator {

    HorizontalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter, float touchDragRatioFwd,
            float touchDragRatioBck, float decelerateFactor) {
        super(viewAdapter, touchDragRatioFwd, touchDragRatioBck, decelerateFactor);
    }

    @Override
    float getPosition(MotionEvent event) {
        // Raw screen x rather than view-relative x, so the drag delta is not skewed as the view
        // itself is translated.
        return event.getRawX();
    }

    @Override
    String getTranslationProperty() {
        return "translationX";
    }

    @Override
    float getTranslation(View view) {
        return view.getTranslationX();
    }

    @Override
    void setTranslation(View view, float offset) {
        view.setTranslationX(offset);
    }
}
