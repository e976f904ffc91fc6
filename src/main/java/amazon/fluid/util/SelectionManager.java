/*
 * Tracks selected adapter positions for a RecyclerView and notifies the adapter of each position
 * whose state changes, so those items can rebind. In SINGLE_SELECTION mode, every setItemSelected
 * call first clears all selections. Switching from one mode to the other also clears them.
 */
package amazon.fluid.util;

import android.support.v7.widget.RecyclerView;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

public class SelectionManager {

    public enum Mode {
        SINGLE_SELECTION,
        MULTI_SELECTION
    }

    private final RecyclerView.Adapter mAdapter;
    /**
     * The reversed comparator keeps positions in descending order, so getSelectedPositions
     * returns, for example, {7, 3, 1}.
     */
    private TreeSet<Integer> mSelectedPositions = new TreeSet<>(new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            return rhs.compareTo(lhs);
        }
    });
    private Mode mSelectionMode;

    public SelectionManager(RecyclerView.Adapter adapter, Mode initialMode) {
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter cannot be null");
        }

        mAdapter = adapter;
        setSelectionMode(initialMode);
    }

    public SelectionManager(RecyclerView.Adapter adapter) {
        this(adapter, Mode.MULTI_SELECTION);
    }

    public void setItemSelected(int position, boolean selected) {
        // The clear happens even when deselecting, so in single mode setItemSelected(p, false)
        // removes every selection. Reselecting an already selected position notifies it twice:
        // once when it is cleared and once when it is added back.
        if (mSelectionMode == Mode.SINGLE_SELECTION) {
            clearSelections();
        }
        boolean changed;
        if (selected) {
            // add and remove return false for a duplicate add or a missing position, which skips a
            // redundant notify.
            changed = mSelectedPositions.add(position);
        } else {
            changed = mSelectedPositions.remove(position);
        }
        if (changed) {
            mAdapter.notifyItemChanged(position);
        }
    }

    public boolean isItemSelected(int position) {
        return mSelectedPositions.contains(position);
    }

    public void clearSelections() {
        Iterator<Integer> positions = mSelectedPositions.iterator();
        while (positions.hasNext()) {
            int pos = positions.next();
            mAdapter.notifyItemChanged(pos);
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the set.
            positions.remove();
        }
    }

    public Integer[] getSelectedPositions() {
        return mSelectedPositions.toArray(new Integer[mSelectedPositions.size()]);
    }

    public void setSelectionMode(Mode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("Mode cannot be null");
        }
        // Clear selection if switching modes
        boolean switchedFromNonNullMode = mSelectionMode != null && mSelectionMode != mode;
        // On the constructor's first call the previous mode is null, so nothing is cleared.
        mSelectionMode = mode;
        if (switchedFromNonNullMode) {
            clearSelections();
        }
    }

    public Mode getSelectionMode() {
        return mSelectionMode;
    }
}
