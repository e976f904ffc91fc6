/*
 * Builds and binds a RatingBar from a JSON template. init reads the star settings and the
 * onRatingChanged intent, inflate creates the widget, and bind pushes per-item data into it.
 * Rating changes come back either as a RatingChanged ViewEvent from the private listener or, for
 * listeners that are not event listeners, through onBind. The static wrapper exposes rating, star
 * count, step size and indicator state to scripts. init must run before bind, because bind reads
 * the property fields that init fills.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.amazon.gloria.Script;
import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.AndroidIntent;
import com.amazon.gloria.property.AndroidIntentProperty;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.FloatProperty;
import com.amazon.gloria.property.IntegerProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoRatingBar extends ProtoAbsSeekBar {
    public static final Class<? extends View> VIEW_CLASS = RatingBar.class;
    public static final String TYPE = "RatingBar";

    public static final String PROPERTY_ON_RATING_CHANGED = "onRatingChanged";

    public static final String EVENT_RATING_CHANGED = "RatingChanged";

    /**
     * These fields are filled by init from the template and read by bind on every call.
     */
    private BooleanProperty mIsIndicator;
    private IntegerProperty mNumStars;
    private FloatProperty mRating;
    private FloatProperty mStepSize;
    private AndroidIntentProperty mOnRatingChanged;
    
	public ProtoRatingBar(JSONObject template, Ids ids, IAttributes attributes) {
		super(template, ids, attributes);
	}

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
    	super.init(context, metrics);
    	mIsIndicator = BooleanProperty.create(mTemplate, "isIndicator");
    	mNumStars = IntegerProperty.create(mTemplate, "numStars");
    	mRating = FloatProperty.create(mTemplate, "rating");
    	mStepSize = FloatProperty.create(mTemplate, "stepSize");
    	mOnRatingChanged = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_RATING_CHANGED);
    }

    @Override
    public RatingBar inflate(Context context) {
        RatingBar ratingBar;
        // A nonzero layout resource takes priority over the style, and the layout's root must be a
        // RatingBar or the cast throws ClassCastException. Inflating against the dummy parent with
        // attachToRoot false lets the inflater build layout params for the root without adding the
        // root to any parent.
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup dummy = ensureDummyParent(context);
            ratingBar = (RatingBar)inflater.inflate(mLayoutResId, dummy, false);
        } else {
        	ratingBar = new RatingBar(context, null,
                    mStyleResId != 0 ? 0 : android.R.attr.ratingBarStyle, mStyleResId);
        }
        return ratingBar;
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener)
            throws JSONException {
    	super.bind(view, data, listener);
        if (view instanceof RatingBar) {
        	RatingBar ratingBar = (RatingBar)view;
            // The setters run between ViewEvent.block and ViewEvent.unblock, and the holder
            // returned by block must be handed back to unblock. Keep any new setter inside this
            // bracket.
            Object holder = ViewEvent.block(view);
            try {

            // Each property is applied only when ready is true for this data. Otherwise its setter
            // is skipped and the widget keeps its current value.
            if (ready(mIsIndicator, data)) {
            	ratingBar.setIsIndicator(mIsIndicator.get(data, mAttributes));
            }

            if (ready(mNumStars, data)) {
                ratingBar.setNumStars(mNumStars.get(data, mAttributes));
            }
            
            if (ready(mRating, data)) {
                ratingBar.setRating(mRating.get(data, mAttributes));
            }

            if (ready(mStepSize, data)) {
                ratingBar.setStepSize(mStepSize.get(data, mAttributes));
            }

            if (ready(mOnRatingChanged, data)) {
                AndroidIntent intent = mOnRatingChanged.get(data, mAttributes);
                // With an event listener, the rating bar gets its own change listener, which
                // replaces any listener set by an earlier bind. Any other non-null listener is
                // given the key and intent to handle itself. A null listener leaves rating changes
                // unobserved.
                if (listener instanceof ViewFactory.EventListener) {
                	ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener(intent));
                } else if (listener != null) {
                    listener.onBind(view, mOnRatingChanged.getKey(), intent);
                }
            }

            } finally {
                ViewEvent.unblock(view, holder);
            }
        }
    }
    
    @Script.Wrapper(RatingBar.class)
    public static class RatingBarWrapper  extends ProtoView.ViewWrapper {
    	@Script.GET("rating")
    	public static float getRating(RatingBar ratingBar) {
    		return ratingBar.getRating();
    	}
    	@Script.SET("rating")
    	public static void setRating(RatingBar ratingBar, float rating) {
    		ratingBar.setRating(rating);
    	}
    	@Script.GET("numStars")
    	public static int getNumberOfStars(RatingBar ratingBar) {
    		return ratingBar.getNumStars();
    	}
    	@Script.GET("stepSize")
    	public static float getStepSize(RatingBar ratingBar) {
    		return ratingBar.getStepSize();
    	}
    	@Script.GET("indicator")
    	public static boolean isIndicator(RatingBar ratingBar) {
    		return ratingBar.isIndicator();
    	}
    }

    /**
     * Holds the bound intent and turns each rating change into a RatingChanged event. The event's
     * data is that intent, its extra is the new rating, and its user-generated flag is fromUser.
     */
    private static class OnRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {
        private final Object mData;
        
        public OnRatingBarChangeListener(Object data) {
        	mData = data;
        }

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            ViewEvent.obtain(ratingBar, EVENT_RATING_CHANGED)
            				.setData(mData)
            				.setExtra(rating)
            				.setIsUserGenerated(fromUser)
            				.send();
		}
    }
}
