package amazon.fluid.widget;

/**
 * The state factory of a content cover: a plain {@link State} for any id that has no registered
 * creator.
 */
public class ContentStateFactory extends AbstractStateFactory {

    @Override
    protected State createState(int stateId) {
        return new State(stateId);
    }
}
