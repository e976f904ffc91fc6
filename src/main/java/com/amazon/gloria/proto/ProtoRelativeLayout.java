/*
 * Creates RelativeLayout containers from a template, either from a layout resource or in code. The
 * code path can use a RelativeLayout subclass registered through overrideClass. Children placed
 * inside get relative-layout params.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoRelativeLayout extends ProtoViewGroup {
    public static final Class<? extends View> VIEW_CLASS = RelativeLayout.class;
	public static final String TYPE = "Relative";

    /**
     * Shared by every instance. While it is null, the code path builds a plain RelativeLayout.
     */
    private static Constructor<?> sRelativeLayoutViewClassConstructor;

    /**
     * The class needs a public (Context, AttributeSet, int, int) constructor; if it has none, the
     * earlier registration, or null, stays in place. It must also extend RelativeLayout for the
     * cast in inflate to succeed.
     */
    public static void overrideClass(Class relativeLayoutViewClass) {
        try {
        	sRelativeLayoutViewClassConstructor =
                    relativeLayoutViewClass.getConstructor(Context.class, AttributeSet.class,
                            int.class, int.class);
        } catch (NoSuchMethodException exc) {
        }
    }

	public ProtoRelativeLayout(JSONObject template, Ids ids, IAttributes attributes)
            throws JSONException {
		super(template, ids, attributes);
	}

    @Override
    public ProtoLayoutParams makeLayoutParams(JSONObject template) {
        return new ProtoRelativeLayoutParams(template, mIds, mAttributes);
    }

    @Override
    public RelativeLayout inflate(Context context) {
        RelativeLayout relativeLayout = null;

        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup dummy = ensureDummyParent(context);
            relativeLayout = (RelativeLayout)inflater.inflate(mLayoutResId, dummy, false);
        } else {
        	boolean inflated = false;
        	
            if (!inflated && sRelativeLayoutViewClassConstructor != null) {
	            try {
	            	relativeLayout = (RelativeLayout)sRelativeLayoutViewClassConstructor.newInstance(
	            			context, null, 0, mStyleResId);
	            	inflated = true;
	            } catch (InstantiationException exc) {
	            	// A failed reflective construction clears the shared constructor, so this
	            	// inflation and every later one fall back to a plain RelativeLayout.
	            	sRelativeLayoutViewClassConstructor = null;
	            } catch (IllegalAccessException exc) {
	            	sRelativeLayoutViewClassConstructor = null;
	            } catch (InvocationTargetException exc) {
	            	sRelativeLayoutViewClassConstructor = null;
	            }
            }

            if (relativeLayout == null) {
            	relativeLayout = new RelativeLayout(context, null, 0, mStyleResId);
            }

            // Both programmatic paths build children from the template; the layout-resource path
            // does not.
            createChildrenFromProto(context, relativeLayout);
        }

        return relativeLayout;
    }
}
