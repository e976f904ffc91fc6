/*
 * Builds and binds a RecyclerView from a JSON template, along with an optional layout manager and
 * snap helper chosen by type name. The constructor looks both helpers up through Ids and creates
 * them reflectively. init creates the scroll properties and initializes the layout manager, and
 * inflate creates the view. bind wires the scroll intent and stores the scroll config in a view
 * tag. It installs the layout manager and snap helper on the first bind, and binds the layout
 * manager again on every call. ViewGroupWrapper gives scripts read access to visible positions,
 * items, the scroll offset and the layout manager.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.gloria.R;
import com.amazon.gloria.Script;
import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.AndroidIntent;
import com.amazon.gloria.property.AndroidIntentProperty;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.resources.Ids;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoRecyclerView extends ProtoViewGroup {
    public static final Class<? extends View> VIEW_CLASS = RecyclerView.class;
	public static final String TYPE = "RecyclerView";

    public static final String PROPERTY_ON_SCROLL = "onScroll";
	public static final String EVENT_SCROLL_CHANGED = "ScrollChanged";
    
    /**
     * Each helper stays null when Ids cannot resolve the template's type name or when reflective
     * construction fails; bind then skips it.
     */
    private ProtoLinearLayoutManager mProtoLayoutManager;
    private ProtoSnapHelper          mProtoSnapHelper;
    
    private AndroidIntentProperty    mOnScroll;
    private StringProperty           mScrollConfig;
    
    @Script.Wrapper(RecyclerView.class)
    public static class ViewGroupWrapper extends ProtoView.ViewWrapper{
    	/**
    	 * @param recyclerView
    	 * @return The firstCompletelyVisibleItemPosition, if unknown, it will return -1.
    	 */
    	@Script.METHOD
    	 public static int findFirstCompletelyVisibleItemPosition(RecyclerView recyclerView) {
    		// Any LinearLayoutManager, subclasses included, is handled; any other manager, or
    		// none, is logged and gives -1. LinearLayoutManager itself also returns -1
    		// (RecyclerView.NO_POSITION) when no item qualifies, so -1 covers both cases.
    		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    		int firstCompleteVisible = -1;
    		if (manager instanceof LinearLayoutManager) {
    			firstCompleteVisible = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
    		} else {
    			Log.wtf(TAG, "LayoutManager not supported, cannot find first fully visible view position");
    		}
    		return firstCompleteVisible;
    	}
    	/**
    	 * @param recyclerView
    	 * @return The firstVisibleItemPosition, if unknown, it will return -1.
    	 */
    	@Script.METHOD
    	public static int findFirstVisibleItemPosition(RecyclerView recyclerView) {
    		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    		int firstVisible = -1;
    		if (manager instanceof LinearLayoutManager) {
    			// This counts partly visible items too, so it can be lower than the completely
    			// visible position.
    			firstVisible = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
    		} else {
    			Log.wtf(TAG, "LayoutManager not supported, cannot find first visible view position");
    		}
    		return firstVisible;
    	}
    	/**
    	 * @param recyclerView
    	 * @return The lastVisibleItemPosition, if unknown, it will return -1.
    	 */
    	@Script.METHOD
    	public static int findLastVisibleItemPosition(RecyclerView recyclerView) {
    		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    		int lastVisible = -1;
    		if (manager instanceof LinearLayoutManager) {
    			// The last item with any part on screen, partly visible items included.
    			lastVisible = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
    		} else {
    			Log.wtf(TAG, "LayoutManager not supported, cannot find last visible view position");
    		}
    		return lastVisible;
    	}
            	
    	/**
    	 * @param recyclerView
    	 * @return number of items
    	 */
    	@Script.METHOD
    	public static int getItemCount(RecyclerView recyclerView) {
    		// With no adapter the count is 0, not -1.
    		int count = 0;
    		RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
    		if (adapter != null) {
    			count = adapter.getItemCount();
    		}
    		return count;
    	}
    	
    	/**
    	 * idx of item in recyclerview
    	 * @param recyclerView
    	 * @return View of item
    	 */
    	@Script.METHOD
    	public static View getItemAt(RecyclerView recyclerView, int index) {
    		View v = null;
    		RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
    		if (adapter != null) {
    			// index is an adapter position. The result is null when there is no adapter, or
    			// when that position has no laid-out holder, for example because the item has
    			// scrolled off screen.
    			RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
    			// no holder when the item is not laid out
    			if (holder != null) {
    				v = holder.itemView;
    			}
    		} else {
    			Log.wtf(TAG, "Adapter is null, cannot find a view");
    		}
    		return v;
    	}
    	
    	/**
    	 * @param recyclerView
    	 * @return Returns the scroll offset of the specified RecyclerView in horizontal or vertical axis
    	 * Assume the orientation
    	 */
    	@Script.METHOD
    	public static int getScrollOffset(RecyclerView recyclerView) {
    		// -1 is returned for a null view, for layout managers other than LinearLayoutManager
    		// or GridLayoutManager, and for an orientation that is neither VERTICAL nor
    		// HORIZONTAL. Otherwise the offset is measured along the manager's scroll axis.
    		int offset = -1;
    		if (recyclerView != null) {
    			RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    	    	int orientation = -1;
    			if (manager instanceof LinearLayoutManager) {
    				orientation = ((LinearLayoutManager) manager).getOrientation();
    			} else if (manager instanceof GridLayoutManager) {
    				orientation = ((GridLayoutManager) manager).getOrientation();
    			} else {
    				Log.e(TAG, "LayoutManager is not LinearLayoutManager or GridLayoutManager, can't get orientation");
    				return -1;
    			}
    			if (orientation == LinearLayoutManager.VERTICAL) {
            		offset = recyclerView.computeVerticalScrollOffset();
            	} else if (orientation == LinearLayoutManager.HORIZONTAL) {
            		offset = recyclerView.computeHorizontalScrollOffset();
            	} else {
            		Log.wtf(TAG, "Invalid orientation");
            	}
    		} else {
    			Log.wtf(TAG, "No recyclerview, scroll offset is -1");
    		}
    		return offset;
        }
    	
    	@Script.METHOD
    	public static RecyclerView.LayoutManager getLayoutManager(RecyclerView recyclerView){
    		return recyclerView.getLayoutManager();
    	}
    }
    
    @Script.Wrapper(RecyclerView.LayoutManager.class)
    public static class LayoutManagerWrapper {
    	
    }

	public ProtoRecyclerView(JSONObject template, Ids ids, IAttributes attributes)
            throws JSONException {
		super(template, ids, attributes);
		// The layout manager's constructor is looked up by the template's layoutManager type name
		// and must accept (JSONObject, Ids, IAttributes). Its result is cast to
		// ProtoLinearLayoutManager. Reflection failures are logged and leave the field null
		// instead of failing construction.
		String layoutManagerType = template.optString("layoutManager");
		Constructor<?> layoutManagerConstructor = ids.optManager(layoutManagerType);
		if (layoutManagerConstructor == null) {
			Log.e(TAG, "Unable to find suitable proto layout manager for type=" + layoutManagerType);
		} else {
	        try {
	        	mProtoLayoutManager = (ProtoLinearLayoutManager)layoutManagerConstructor.newInstance(
	        			template, ids, attributes);
	        } catch (IllegalAccessException exc) {
	        	Log.wtf(TAG, "Illegal access", exc);
	        } catch (InstantiationException exc) {
	        	Log.wtf(TAG, "Instantiation", exc);
	        } catch (InvocationTargetException exc) {
	        	Log.wtf(TAG, "Invocation target exception", exc);
	        }
		}
		// The snap helper is resolved the same way from snapHelper. If none is found, this is
		// logged only at debug level, whereas a missing layout manager is logged as an error.
		String snapHelperType = template.optString("snapHelper");
		Constructor<?> snapHelperConstructor = ids.optSnapHelper(snapHelperType);
		if (snapHelperConstructor == null) {
			Log.d(TAG, "Unable to find suitable proto snaphelper for type=" + snapHelperType);
		} else {
	        try {
	        	mProtoSnapHelper = (ProtoSnapHelper)snapHelperConstructor.newInstance(
	        			template, ids, attributes);
	        } catch (IllegalAccessException exc) {
	        	Log.wtf(TAG, "Illegal access", exc);
	        } catch (InstantiationException exc) {
	        	Log.wtf(TAG, "Instantiation", exc);
	        } catch (InvocationTargetException exc) {
	        	Log.wtf(TAG, "Invocation target exception", exc);
	        }
		}
	}

    @Override
    public ProtoRecyclerViewLayoutParams makeLayoutParams(JSONObject template) {
        // Children placed in this group get RecyclerView layout params built from their own
        // template.
        return new ProtoRecyclerViewLayoutParams(template, mIds, mAttributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
    	super.init(context, metrics);
    	mOnScroll = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_SCROLL);
    	mScrollConfig = StringProperty.create(mTemplate, "scrollConfig");
    	// The layout manager shares this view's context and metrics, and must be initialized here
    	// before bind inflates or binds it.
    	if (mProtoLayoutManager != null) { // if protoLayoutManager is null, default is null too
    		mProtoLayoutManager.init(context, metrics);
    	}
    }

    @Override
    public RecyclerView inflate(Context context) {
        RecyclerView recyclerView;

        // A layout resource's root must be a RecyclerView. Only the programmatic path calls
        // createChildrenFromProto.
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup dummy = ensureDummyParent(context);
        	recyclerView = (RecyclerView)inflater.inflate(mLayoutResId, dummy, false);
        } else {
        	recyclerView = new RecyclerView(context, null, 0);
        	createChildrenFromProto(context, recyclerView);
        }

        return recyclerView;
    }
    

    @Override
	public void bind(View view, JSONObject data, ViewFactory.Listener listener) throws JSONException {
    	super.bind(view, data, listener);
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView)view;
            if (ready(mOnScroll, data)) {
                AndroidIntent intent = mOnScroll.get(data, mAttributes);
                // With an event listener, a scroll listener is installed on the view. Any other
                // non-null listener receives the key and intent through onBind instead.
                if (listener instanceof ViewFactory.EventListener) {
                	OnScrollListener.assign(recyclerView, intent);
                } else if (listener != null) {
                    listener.onBind(recyclerView, mOnScroll.getKey(), intent);
                }
            }
            if(ready(mScrollConfig, data)){
            	// The scroll config string is kept on the view under scroll_config_tag for code
            	// that reads that tag; this method never reads it back.
            	recyclerView.setTag(R.id.scroll_config_tag, mScrollConfig.get(data, mAttributes));
            }
            if (mProtoLayoutManager != null) { // if protoLayoutManager is null, default is null too
            	RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            	// A manager already on the view is reused, so only the first bind on a view
            	// inflates one. The data is then bound to whichever manager is present.
            	if (layoutManager == null) {
            		layoutManager = mProtoLayoutManager.inflate(view.getContext());
            		recyclerView.setLayoutManager(layoutManager);
            	}
            	mProtoLayoutManager.bind(layoutManager, data);
            }
            if (mProtoSnapHelper != null) {
            	SnapHelper snapHelper = mProtoSnapHelper.inflate();
            	// attachToRecyclerView installs the snap helper as the view's fling listener, and
            	// the support library throws IllegalStateException if a different fling listener
            	// is already set. Checking for null first means only the first bind attaches a
            	// helper; helpers created on later binds are left unattached.
            	if (recyclerView.getOnFlingListener() == null) {
            		snapHelper.attachToRecyclerView(recyclerView);
            	}
            }
        }
    }


    /**
     * Each view has one scroll listener, kept under scroll_listener_tag. assign reuses it on later
     * binds by swapping its data, so rebinding never stacks extra listeners that would each send
     * the same event.
     */
    static class OnScrollListener  extends RecyclerView.OnScrollListener {

    	public static void assign(RecyclerView recyclerView, Object data) {
    		final Object tag = recyclerView.getTag(R.id.scroll_listener_tag);
    		if (tag instanceof OnScrollListener) {
    			((OnScrollListener) tag).mData = data;
    		} else {
    			final OnScrollListener listener = new OnScrollListener(data);
    			recyclerView.setTag(R.id.scroll_listener_tag, listener);
    			recyclerView.addOnScrollListener(listener);
    		}
    	}

    	private Object mData;

    	private OnScrollListener(Object data) {
    		mData = data;
    	}

    	@Override
    	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    		// Sent on every onScrolled callback, including the zero-delta call RecyclerView makes
    		// after a layout changes the visible range. dx and dy are not passed on, and the event
    		// is marked internal-only.
    		ViewEvent.obtain(recyclerView, EVENT_SCROLL_CHANGED)
    			.setData(mData)
    			.setIsInternalOnly(true)
    			.send();
    	}
    }
}
