/*
 * Holds the JSON template, Ids and IAttributes that every proto class receives in its constructor
 * and reads through these protected fields; TAG is the shared log tag.
 */
package com.amazon.gloria.proto;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;
import com.amazon.gloria.util.GLog;

import org.json.JSONObject;

public class ProtoBase {

    protected static final String TAG = GLog.applyPrefix(ProtoBase.class.getSimpleName());

    protected final JSONObject mTemplate;
    protected final Ids mIds;
    protected final IAttributes mAttributes;

    public ProtoBase(JSONObject template, Ids ids, IAttributes attributes) {
        mTemplate = template;
        mIds = ids;
        mAttributes = attributes;
    }
}
