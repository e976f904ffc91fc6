/*
 * Pools presenters by state id. getPresenter first tries the bin for the requested id, then the
 * bins of ids that the cache policy associates with it, and only then creates a new one. A new
 * presenter comes from a registered class via its no-arg constructor, or else from
 * createPresenter, and only new presenters go through onPresenterCreated. recyclePresenter clears
 * a presenter's states and returns it to the bin for the given id. Per-id style theme attributes
 * are stored separately, with 0 meaning none.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A creation and caching system for AbstractViewStatePresenter. The factory can create presenters preconfigured or use pooling
 * based on state association.
 */
public abstract class AbstractStatePresenterFactory {
	/**
	 * Bins are sets, so recycling the same presenter twice (by equals/hashCode) keeps a single
	 * entry.
	 */
	private final SparseArray<Set<AbstractViewStatePresenter>> mRecycle = new SparseArray<Set<AbstractViewStatePresenter>>();
	private SparseArray<Integer> mPresenterStyleThemeAttributes;
    private SparseArray<Class<? extends AbstractViewStatePresenter>> mPresenterCreators;
    private final PresenterCachePolicy mCachePolicy;

    AbstractStatePresenterFactory(PresenterCachePolicy cachePolicy) {
        mCachePolicy = cachePolicy;
    }

    public AbstractViewStatePresenter getPresenter(Context context, int stateId) {
		Set<AbstractViewStatePresenter> recycleBin = mRecycle.get(stateId);
        AbstractViewStatePresenter presenter = getAndRemovePresenterFromRecycleBin(recycleBin);
        // Associations let a presenter recycled under one id serve another id whose views are
        // similar.
        int[] associations = mCachePolicy.getStateAssociations(stateId);
        
        // Check associated stateIds for an existing presenter, keyed by the semantics of the underlying views
        if (presenter == null && associations != null) {
            for (int stateResId : associations) {
                // The requested id's own bin was already checked above.
                if (stateResId != stateId) {
                    Set<AbstractViewStatePresenter> recycleBin1 = mRecycle.get(stateResId);
                    presenter = getAndRemovePresenterFromRecycleBin(recycleBin1);
                    if (presenter != null) {
                        break;
                    }
                }
            }
        }

		// Reached only when neither the own bin nor any associated bin had a presenter.
		if (presenter == null) {
			presenter = createNewPresenter(context, stateId);
		}

        return presenter;
    }

    private AbstractViewStatePresenter getAndRemovePresenterFromRecycleBin(
            Set<AbstractViewStatePresenter> recycleBin) {
        AbstractViewStatePresenter presenter = null;
        if (recycleBin != null) {
            Iterator<AbstractViewStatePresenter> iterator = recycleBin.iterator();
            if (iterator.hasNext()) {
                // Takes whichever element the set's iterator yields first and removes it, so it
                // cannot be handed out twice.
                presenter = iterator.next();
                iterator.remove();
            }
        }
        return presenter;
    }

    private AbstractViewStatePresenter createNewPresenter(Context context, int stateId) {
        AbstractViewStatePresenter presenter = null;
        if (mPresenterCreators != null) {
            Class<? extends AbstractViewStatePresenter> creator = mPresenterCreators.get(stateId);
            if (creator != null) {
                try {
                    // Class.newInstance needs an accessible no-arg constructor, and its failures
                    // are rethrown as IllegalStateException.
                    presenter = creator.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("Exception occured using creator for type: " + stateId + ", "
                            + creator, e);
                }
            }
        }

        if (presenter == null) {
            presenter = createPresenter(context, stateId);
        }

        if (presenter != null) {
            // Runs for freshly created presenters only; presenters taken from a bin skip it.
            onPresenterCreated(context, presenter, stateId);
        }

        return presenter;
    }

	protected void onPresenterCreated(Context context, AbstractViewStatePresenter presenter, int stateId) {
	}

	/** Used by derived classes to create a base presenter */
	protected abstract AbstractViewStatePresenter createPresenter(Context context, int stateId);

    public void addPresenterCreator(int stateId, Class<? extends AbstractViewStatePresenter> statePresenterClass,
            int styleAttribute) {
        if (mPresenterCreators == null) {
            mPresenterCreators = new SparseArray<>();
        }

        mPresenterCreators.put(stateId, statePresenterClass);

        // A style of 0 means none, so an existing style mapping for the id is left as it is.
        if (styleAttribute != 0) {
            setPresenterStyleThemeAttr(stateId, styleAttribute);
        }
    }

    public void addPresenterCreator(int stateId, Class<? extends AbstractViewStatePresenter> statePresenterClass) {
        addPresenterCreator(stateId, statePresenterClass, 0);
    }

    public void setPresenterStyleThemeAttr(int stateId, int styleAttribute) {
		if (mPresenterStyleThemeAttributes == null) {
			mPresenterStyleThemeAttributes = new SparseArray<Integer>();
		}

		mPresenterStyleThemeAttributes.put(stateId, styleAttribute);
	}

	public int getPresenterStyleThemeAttr(int stateId) {
		if (mPresenterStyleThemeAttributes != null) {
			Integer value = mPresenterStyleThemeAttributes.get(stateId);
			if (value != null) {
				return value;
			}
		}
		// 0 signals that no style attribute is set for this id.
		return 0;
	}

    public void recyclePresenter(int stateId, AbstractViewStatePresenter presenter) {
        // States are cleared before pooling, because the presenter may later be handed out for
        // this id or for an associated one.
        presenter.clearStates();
        Set<AbstractViewStatePresenter> recycleable = mRecycle.get(stateId);
		if (recycleable == null) {
			recycleable = new HashSet<AbstractViewStatePresenter>();
			mRecycle.put(stateId, recycleable);
		}
		recycleable.add(presenter);
	}
}
