package amazon.fluid.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plays a press on a {@link ShadowFrame}: on touch down the shadow animator runs on the frame and
 * the child animator on each child; on release or cancel the up animators bring them back. The
 * touch is left to the frame (a click still happens).
 */
class ShadowItemPressTouchListener implements View.OnTouchListener {
    private final ShadowFrame mFrame;
    private final int mShadowPressDownAnimator;
    private final int mShadowPressUpAnimator;
    private final int mChildPressDownAnimator;
    private final int mChildPressUpAnimator;

    ShadowItemPressTouchListener(ShadowFrame frame, int shadowPressDownAnimator, int shadowPressUpAnimator,
            int childPressDownAnimator, int childPressUpAnimator) {
        mFrame = frame;
        mShadowPressDownAnimator = shadowPressDownAnimator;
        mShadowPressUpAnimator = shadowPressUpAnimator;
        mChildPressDownAnimator = childPressDownAnimator;
        mChildPressUpAnimator = childPressUpAnimator;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                play(mShadowPressDownAnimator, mChildPressDownAnimator);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                play(mShadowPressUpAnimator, mChildPressUpAnimator);
                break;
            default:
                break;
        }
        return false;
    }

    private void play(int shadowAnimator, int childAnimator) {
        start(shadowAnimator, mFrame);
        ViewGroup frame = mFrame;
        for (int i = 0; i < frame.getChildCount(); i++) {
            start(childAnimator, frame.getChildAt(i));
        }
    }

    private static void start(int animatorId, View target) {
        Animator animator = AnimatorInflater.loadAnimator(target.getContext(), animatorId);
        animator.setTarget(target);
        animator.start();
    }
}
