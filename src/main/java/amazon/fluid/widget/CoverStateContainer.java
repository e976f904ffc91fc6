package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A cover image (a content item's art) with states shown over it: apply a state from
 * {@link #getStateFactory()} and its presenter, registered with
 * {@code getStatePresenterFactory().addPresenterCreator(stateId, PresenterClass.class)}, anchors
 * its view on the cover; remove it and the view goes.
 */
public class CoverStateContainer extends AbstractCoverStateContainer {

    public CoverStateContainer(Context context) {
        super(context);
    }

    public CoverStateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverStateContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected AbstractStatePresenterFactory initStatePresenterFactory(Context context) {
        return new AbstractStatePresenterFactory(CACHE_POLICY) {
            @Override
            protected AbstractViewStatePresenter createPresenter(Context context, int stateId) {
                // presenters come only from the registered creators
                return null;
            }
        };
    }
}
