/*
 * Holds what one swipe action shows and does: label text, icon, background colour, text colour, an
 * accessibility description and id, and the listener run when the action fires. Every setter
 * returns the same instance so calls can be chained. SwipeAccessibilityDelegate keys listeners by
 * the accessibility id and labels its accessibility actions with the content description.
 * SwipeLayoutDelegate.createActionView builds a Button when the text is non-empty, and otherwise
 * an ImageView from the icon.
 */
package amazon.fluid.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

public class SwipeAction {

    /**
     * Listener interface for {@link SwipeAction} click events.
     */
    public interface SwipeActionListener {
        /**
         * Receives the row that was acted on: the swiped view when a swipe completes, or the host
         * view when the action comes from accessibility.
         */
        public void onAction(View swipedSOView);
    }

    private CharSequence mText;
    private CharSequence mContentDescription;
    /**
     * Stays 0 unless set; SwipeAccessibilityDelegate stores listeners in a map keyed by this id,
     * so two actions sharing an id leave only the later listener reachable.
     */
    private int mAccessibilityActionId;
    private Drawable mIcon;
    private int mBackgroundColor;
    private ColorStateList mTextColor;
    private SwipeActionListener mSwipeActionListener;

    public SwipeAction() {}

    public CharSequence getText() {
        return mText;
    }

    public SwipeAction setText(CharSequence text) {
        mText = text;
        return this;
    }

    public CharSequence getContentDescription() {
        return mContentDescription;
    }

    public SwipeAction setContentDescription(CharSequence contentDescription) {
        mContentDescription = contentDescription;
        return this;
    }

    public int getAccessibilityActionId() {
        return mAccessibilityActionId;
    }

    public SwipeAction setAccessibilityActionId(int accessibilityActionId) {
        mAccessibilityActionId = accessibilityActionId;
        return this;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public SwipeAction setIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public SwipeAction setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public ColorStateList getTextColor() {
        return mTextColor;
    }

    public SwipeAction setTextColor(ColorStateList textColor) {
        mTextColor = textColor;
        return this;
    }

    /**
     * Wraps a single colour with ColorStateList.valueOf, so the text uses that colour in every
     * view state.
     */
    public SwipeAction setTextColor(int textColor) {
        mTextColor = ColorStateList.valueOf(textColor);
        return this;
    }

    public SwipeActionListener getSwipeActionListener() {
        return mSwipeActionListener;
    }

    public SwipeAction setSwipeActionListener(SwipeActionListener swipeActionListener) {
        mSwipeActionListener = swipeActionListener;
        return this;
    }

    @Override
    public String toString() {
        // Lists only the text, description and id; the icon, colours and listener are left out.
        return "SwipeAction{" +
                "text=" + mText +
                ", contentDescription=" + mContentDescription +
                ", accessibilityActionId=" + mAccessibilityActionId +
                '}';
    }
}
