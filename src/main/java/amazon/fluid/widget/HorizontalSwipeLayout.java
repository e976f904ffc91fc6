package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A list row that can be swiped sideways: it holds the row's content (id {@code f_list_content})
 * and, built on the first swipe by the side's layout delegate, the action views that the content
 * uncovers as it slides away.
 */
public class HorizontalSwipeLayout extends FrameLayout {
    private SwipeLayoutDelegate mStartLayoutDelegate;
    private SwipeLayoutDelegate mEndLayoutDelegate;

    public HorizontalSwipeLayout(Context context) {
        this(context, null);
    }

    public HorizontalSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setStartLayoutDelegate(SwipeLayoutDelegate startLayoutDelegate) {
        mStartLayoutDelegate = startLayoutDelegate;
    }

    void setEndLayoutDelegate(SwipeLayoutDelegate endLayoutDelegate) {
        mEndLayoutDelegate = endLayoutDelegate;
    }

    View createStartActionsView(List<SwipeAction> actions) {
        return mStartLayoutDelegate == null ? null : mStartLayoutDelegate.addStartActions(actions, this);
    }

    View createEndActionsView(List<SwipeAction> actions) {
        return mEndLayoutDelegate == null ? null : mEndLayoutDelegate.addEndActions(actions, this);
    }
}
