package amazon.fluid.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list that takes only the height of its rows, so a popup can wrap it.
 */
public class VerticalWrapContentLinearLayoutManager extends LinearLayoutManager {

    public VerticalWrapContentLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
        setAutoMeasureEnabled(true);
    }
}
