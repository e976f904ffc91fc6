package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose vertical scroll extent, offset and range can be read from outside, so that a
 * scrolling indicator ({@link EyeIndicator}, {@link CircleOnLineIndicator}) can follow it.
 */
public class VerticalScrollingScrollView extends ScrollView {

    public VerticalScrollingScrollView(Context context) {
        super(context);
    }

    public VerticalScrollingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }
}
