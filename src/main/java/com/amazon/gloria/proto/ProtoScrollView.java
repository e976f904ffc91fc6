/*
 * Describes how a ScrollView is built from a JSON template and how bound data is applied to it,
 * including a scroll listener that turns position changes into events. init reads the
 * fillViewport, scrollConfig and onScroll properties from mTemplate, so it must run before bind
 * uses them. inflate produces the view, and bind applies the superclass bindings first and then
 * these three properties. The nested listener is kept in a view tag, so binding the same view
 * again updates its data instead of registering a second observer.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.amazon.gloria.R;
import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.AndroidIntent;
import com.amazon.gloria.property.AndroidIntentProperty;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoScrollView extends ProtoFrameLayout {
	public static final String TYPE = "ScrollView";
	public static final Class<? extends View> VIEW_CLASS = ScrollView.class;
	public static final String PROPERTY_ON_SCROLL = "onScroll";
	/**
	 * Event name sent by OnScrollChangedListener, carrying the bound onScroll intent as its data.
	 */
	public static final String EVENT_SCROLL_CHANGED = "ScrollChanged";

	private BooleanProperty mFillViewport;
	private AndroidIntentProperty mOnScroll;
	private StringProperty mScrollConfig;

	public ProtoScrollView(JSONObject proto, Ids styleKeySet, IAttributes attributes) throws JSONException {
		super(proto, styleKeySet, attributes);
	}

	@Override
	public void init(Context context, DisplayMetrics metrics) throws JSONException {
		super.init(context, metrics);
		mFillViewport = BooleanProperty.create(mTemplate, "fillViewport");
		mScrollConfig = StringProperty.create(mTemplate, "scrollConfig");
		mOnScroll = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_SCROLL);
	}

	@Override
	public ScrollView inflate(Context context) {
		ViewGroup dummyRoot;
		ScrollView element;
		// A nonzero layout resource takes precedence; otherwise the view is built in code from the
		// style resource and the proto's children.
		if (mLayoutResId != 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			dummyRoot = ensureDummyParent(context);
			// Passing false means the dummy parent only supplies layout params, and the returned
			// view is not attached to it.
			element = (ScrollView) inflater.inflate(mLayoutResId, dummyRoot, false);
		} else {
			element = new ScrollView(context, null, 0, mStyleResId);
			createChildrenFromProto(context, element);
		}
		return element;
	}

	@Override
	public void bind(View rootView, JSONObject data, ViewFactory.Listener listener) throws JSONException {
		super.bind(rootView, data, listener);
		// Views that are not a ScrollView get only the superclass bindings.
		if (rootView instanceof ScrollView) {
			ScrollView viewGroup = (ScrollView) rootView;

			if (ready(mFillViewport, data)) {
				viewGroup.setFillViewport(mFillViewport.get(data, mAttributes));
			}

			if (ready(mOnScroll, data)) {
				AndroidIntent intent = mOnScroll.get(data, mAttributes);
				// An EventListener makes the view raise ScrollChanged events itself; any other
				// non-null listener receives the key and intent through onBind; with a null
				// listener the intent is dropped.
				if (listener instanceof ViewFactory.EventListener) {
					OnScrollChangedListener.assign(viewGroup, intent);
				} else if (listener != null) {
					listener.onBind(viewGroup, mOnScroll.getKey(), intent);
				}
			}

			if (ready(mScrollConfig, data)) {
				String config = mScrollConfig.get(data, mAttributes);
				// The config string is not applied here; it is stored on the view under
				// scroll_config_tag.
				rootView.setTag(R.id.scroll_config_tag, config);
			}
		}
	}

	/**
	 * Forwards scroll changes of one ScrollView as ScrollChanged events, at most one per distinct
	 * scroll position.
	 */
	static class OnScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener, View.OnAttachStateChangeListener {
		private final ScrollView mScrollView;
		private Object mData;
		/**
		 * Both start at 0, so a callback while the view is still at (0,0) sends nothing.
		 */
		private int mLastX, mLastY;

		public static void assign(ScrollView viewGroup, Object data) {
			Object existingListener = viewGroup.getTag(R.id.scroll_listener_tag);
			if (existingListener instanceof OnScrollChangedListener) {
				((OnScrollChangedListener) existingListener).mData = data;
			} else {
				OnScrollChangedListener listener = new OnScrollChangedListener(viewGroup, data);
				viewGroup.setTag(R.id.scroll_listener_tag, listener);
				// The tree observer reports scrolls anywhere in the view tree, which is why
				// onScrollChanged compares positions before sending. The listener is removed when
				// the view is detached from its window and added again when it is attached.
				viewGroup.getViewTreeObserver().addOnScrollChangedListener(listener);
				viewGroup.addOnAttachStateChangeListener(listener);
			}
		}

		@Override
		public void onViewAttachedToWindow(View v) {
			// A listener added before the first attach is already merged into the window's observer.
			v.getViewTreeObserver().removeOnScrollChangedListener(this);
			v.getViewTreeObserver().addOnScrollChangedListener(this);
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			v.getViewTreeObserver().removeOnScrollChangedListener(this);
		}

		private OnScrollChangedListener(ScrollView viewGroup, Object data) {
			mScrollView = viewGroup;
			mData = data;
		}

		@Override
		public void onScrollChanged() {
			int scrollX = mScrollView.getScrollX();
			int scrollY = mScrollView.getScrollY();
			// For example, scrolling to (0,120) sends one event; a further callback at (0,120)
			// sends none until the position moves again.
			if (scrollX != mLastX || scrollY != mLastY) {
				mLastX = scrollX;
				mLastY = scrollY;
				ViewEvent.obtain(mScrollView, EVENT_SCROLL_CHANGED)
				         .setData(mData)
				         .send();
			}
		}
	}
}
