package amazon.fluid.widget;

import android.util.SparseArray;

/**
 * Which states can share a presenter: states associated here use one presenter (and its
 * recycled instances) between them, e.g. the steps of one progress indicator.
 */
public class PresenterCachePolicy {
    private final SparseArray<int[]> mAssociations = new SparseArray<int[]>();

    /** Associates the given states with each other. */
    public void associate(int... stateIds) {
        for (int stateId : stateIds) {
            mAssociations.put(stateId, stateIds);
        }
    }

    /** @return the states associated with this one (itself included), or null. */
    public int[] getStateAssociations(int stateId) {
        return mAssociations.get(stateId);
    }
}
