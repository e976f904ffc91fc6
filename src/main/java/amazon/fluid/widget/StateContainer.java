package amazon.fluid.widget;

import android.content.Context;

import java.util.List;

/**
 * A view that shows states through presenters: states are applied and removed, and the
 * presenters come from its presenter factory.
 *
 * @param <FACTORY> the factory of the states it knows
 */
public interface StateContainer<FACTORY extends AbstractStateFactory> {
    void applyState(State state);

    void removeState(State state);

    void clearStates();

    List<State> getStates();

    FACTORY getStateFactory();

    AbstractStatePresenterFactory getStatePresenterFactory();

    /** @return the context presenters inflate their views with */
    Context getPresentationContext();
}
