/*
 * Resolves State objects by id and caches each result. The lookup order is the in-use cache, then
 * a class registered with setStateCreator (instantiated reflectively), then the subclass's
 * createState. A created state is cached, so later calls for the same id return the same instance.
 */
package amazon.fluid.widget;

import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/** Creates new State implementations on demand; there is currently no concept of a recycle bin */
public abstract class AbstractStateFactory {
    private static final String LOG_TAG = AbstractStateFactory.class.getName();
    private SparseArray<Class<? extends State>> mStateCreators;
    /**
     * Entries are only added, so each id keeps its first instance.
     */
    private SparseArray<State> mInUseStates = new SparseArray<State>();

    public State getState(int stateId) {
        State state = mInUseStates.get(stateId);

        if (state == null) {
            if (mStateCreators != null) {
                Class<? extends State> creator = mStateCreators.get(stateId);
                if (creator != null) {
                    try {
                        Constructor stateIdCtor = null;
                        // A no-arg constructor is used immediately. A constructor taking a single
                        // int is only remembered, and is called with the state id if no no-arg
                        // constructor exists.
                        Constructor<?>[] ctors = creator.getDeclaredConstructors();
                        for (Constructor<?> ctor : ctors) {
                            final Class<?>[] params = ctor.getParameterTypes();
                            if (params.length == 0) {
                                state = (State) ctor.newInstance();
                                break;
                            } else if (params.length == 1 && params[0] == int.class) {
                                stateIdCtor = ctor;
                            }
                        }

                        if (state == null && stateIdCtor != null) {
                            state = (State) stateIdCtor.newInstance(stateId);
                        }

                        // Guards against a class whose instance reports a different id from the
                        // one it was registered under.
                        if (state != null && state.getStateId() != stateId) {
                            throw new IllegalStateException("State creator generated a state with incorrect stateId: "
                                    + state.getStateId() + ", expected: " + stateId + ", generated: " + state);
                        }
                    } catch (InvocationTargetException | InstantiationException | IllegalAccessException e) {
                        // Reflection and constructor failures surface as IllegalStateException,
                        // with the original as the cause.
                        throw new IllegalStateException("Exception occurred using creator for stateId: " + stateId
                                + ", " + creator, e);
                    }
                }
            }

            if (state == null) {
                // Falls back to the subclass when there is no creator, or when the creator has no
                // usable constructor.
                state = createState(stateId);
            }

            if (state != null) {
                mInUseStates.put(stateId, state);
            } else {
                // A null result is not cached, so the next call tries again.
                Log.w(LOG_TAG, "Was not able to create state for id: " + stateId);
            }
        }

        return state;
    }

    protected abstract State createState(int stateId);

    /**
     * A later call for the same id replaces the class, but it only affects ids not yet cached.
     */
    public void setStateCreator(int stateId, Class<? extends State> stateClass) {
        if (mStateCreators == null) {
            mStateCreators = new SparseArray<Class<? extends State>>();
        }

        mStateCreators.put(stateId, stateClass);
    }
}
