/*
 * Holds the list item identifier, list token and ordinal shared by renderer data objects, and
 * turns them into a Jackson ObjectNode. toJson relies on Jackson reading the public getters, so
 * the keys are listItemIdentifier, listToken and ordinal.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class BaseRendererData {

    //The identifier of the list item
    private String mListItemIdentifier;

    //The list token
    private String mListToken;

    //The ordinal of the Data
    private String mOrdinal;

    public BaseRendererData(String listItemIdentifier, String listToken, String ordinal) {
        mListItemIdentifier = listItemIdentifier;
        mListToken = listToken;
        mOrdinal = ordinal;
    }

    public String getListItemIdentifier() {
        return mListItemIdentifier;
    }

    public String getListToken() {
        return mListToken;
    }

    public String getOrdinal() {
        return mOrdinal;
    }

    /**
     * A new ObjectMapper is made on every call, and any public getter added here or in a subclass
     * becomes a key in the output.
     */
    public ObjectNode toJson () {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.convertValue(this, ObjectNode.class);
    }
}
