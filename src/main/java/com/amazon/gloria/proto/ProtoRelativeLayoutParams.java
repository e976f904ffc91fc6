/*
 * Maps RelativeLayout rule attributes in a JSON template onto RelativeLayout.LayoutParams. init
 * reads the template once into two lists: flag rules that take no anchor, and relative rules that
 * point at another view. bind replays both lists onto each params object after the inherited
 * margin binding. Flags and anchors are resolved at init, so every bind applies the same rules
 * whatever the data.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.Evaluate;
import com.amazon.gloria.resources.Ids;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoRelativeLayoutParams extends ProtoMarginLayoutParams {
	/**
	 * A rule without an anchor, such as alignParentTop; addRule(verb) stores it as true.
	 */
	private static class  RuleProperty {
		public final int verb;
		public RuleProperty(int verb) {
			this.verb = verb;
		}
	}
	
	/**
	 * A rule tied to another view, holding the view id resolved from the template's reference.
	 */
	private static class  RelativeRuleProperty {
		public final int verb;
		public final int anchor;
		public RelativeRuleProperty(int verb, int anchor) {
			this.verb = verb;
			this.anchor = anchor;
		}
	}
	
	private ArrayList<RuleProperty> mRules = new ArrayList<RuleProperty>();
	private ArrayList<RelativeRuleProperty> mRelativeRules = new ArrayList<RelativeRuleProperty>();
	
	public ProtoRelativeLayoutParams(JSONObject template, Ids ids, IAttributes attributes) {
		super(template, ids, attributes);
	}

	@Override
    public void init(Context context, DisplayMetrics metrics, int parentLayoutId) throws JSONException {
    	super.init(context, metrics, parentLayoutId);

    	// Keys absent from the template add nothing. Anchored rules go through addRelativeRule;
    	// parent and centering rules go through addRule.
    	addRelativeRule("layout_above", RelativeLayout.ABOVE);
    	addRelativeRule("layout_alignBaseline", RelativeLayout.ALIGN_BASELINE);
    	addRelativeRule("layout_alignBottom", RelativeLayout.ALIGN_BOTTOM);
    	addRelativeRule("layout_alignEnd", RelativeLayout.ALIGN_END);
    	addRelativeRule("layout_alignLeft", RelativeLayout.ALIGN_LEFT);
    	addRule("layout_alignParentBottom", RelativeLayout.ALIGN_PARENT_BOTTOM);
    	addRule("layout_alignParentEnd", RelativeLayout.ALIGN_PARENT_END);
    	addRule("layout_alignParentLeft", RelativeLayout.ALIGN_PARENT_LEFT);
    	addRule("layout_alignParentRight", RelativeLayout.ALIGN_PARENT_RIGHT);
    	addRule("layout_alignParentStart", RelativeLayout.ALIGN_PARENT_START);
    	addRule("layout_alignParentTop", RelativeLayout.ALIGN_PARENT_TOP);
    	addRelativeRule("layout_alignRight", RelativeLayout.ALIGN_RIGHT);
    	addRelativeRule("layout_alignStart", RelativeLayout.ALIGN_START);
    	addRelativeRule("layout_alignTop", RelativeLayout.ALIGN_TOP);
    	addRelativeRule("layout_below", RelativeLayout.BELOW);
    	addRule("layout_centerHorizontal", RelativeLayout.CENTER_HORIZONTAL);
    	addRule("layout_centerInParent", RelativeLayout.CENTER_IN_PARENT);
    	addRule("layout_centerVertical", RelativeLayout.CENTER_VERTICAL);
    	addRelativeRule("layout_toEndOf", RelativeLayout.END_OF);
    	addRelativeRule("layout_toLeftOf", RelativeLayout.LEFT_OF);
    	addRelativeRule("layout_toRightOf", RelativeLayout.RIGHT_OF);
    	addRelativeRule("layout_toStartOf", RelativeLayout.START_OF);
    }

	@Override
	public ViewGroup.LayoutParams create() throws JSONException {
        return new RelativeLayout.LayoutParams(mDefaultWidth, mDefaultHeight);
	}

	@Override
	public void bind(ViewGroup.LayoutParams layoutParams) throws JSONException {
        // Params of any other class throw before the margins are bound.
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            throw new AndroidRuntimeException("Wrong type of layout params");
        }

        super.bind(layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams)layoutParams;

        int i, len = mRules.size();

        // addRule only sets rules and never clears one, so rules already on the params object
        // survive. Because addRule overwrites the slot for a verb, applying the same lists again
        // gives the same result.
        for (i = 0; i < len; ++i) {
            relativeLayoutParams.addRule(mRules.get(i).verb);
        }

        len = mRelativeRules.size();

        for (i = 0; i < len; ++i) {
        	RelativeRuleProperty rule = mRelativeRules.get(i);
            relativeLayoutParams.addRule(rule.verb, rule.anchor);
        }
	}

	
    private void addRelativeRule(String propertyName, int verb) {
    	// Presence of the key alone decides whether the rule is added. Its value is resolved once,
    	// here, through Evaluate.asViewReferenceId with this object's attributes and ids.
    	if (mTemplate.has(propertyName)) {
    		mRelativeRules.add(new RelativeRuleProperty(verb,
    				Evaluate.asViewReferenceId(mTemplate.optString(propertyName), mAttributes, mIds)));
    	}
    }

    private void addRule(String propertyName, int verb) {
        // A missing key or a JSONException feeds false to Evaluate.asBoolean, whose fallback is
        // also false. The rule is recorded only when the result is true. For example,
        // "layout_centerVertical": true adds CENTER_VERTICAL, while an absent key adds nothing.
        Object obj = false;
        try {
            obj = mTemplate.has(propertyName) ? mTemplate.get(propertyName) : false;
        } catch (JSONException exc) {
        	obj = false;
        }
        boolean value = Evaluate.asBoolean(obj, mAttributes, false);

        if (value) {
            mRules.add(new RuleProperty(verb));
        }

    }
}
