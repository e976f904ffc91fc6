/*
 * Wraps a filled JsonSerializer as a list renderer ListItem. toListItem first writes the list
 * identifier, list token and ordinal into the serializer's node and then serializes that node as
 * the item payload, so the payload carries the same identity the ListItem holds.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer;

import com.amazon.multimodal.gloria.listrenderer.ListItem;

import java.io.IOException;

public class GloriaListItemAdapter {
    private static final String FIELD_LIST_ITEM_IDENTIFIER = "listItemIdentifier";

    private static final String FIELD_ORDINAL = "ordinal";

    private static final String FIELD_LIST_TOKEN = "listToken";

    private JsonSerializer mSerializer;

    private int mOrdinal;

    private String mListToken;

    private String mListIdentifier;

    public GloriaListItemAdapter(JsonSerializer serializer, int ordinal, String listToken, String listIdentifier) {
        mSerializer = serializer;
        mOrdinal = ordinal;
        mListToken = listToken;
        mListIdentifier = listIdentifier;
    }

    /**
     * This mutates the wrapped serializer; calling it again rewrites the same three keys with the
     * same values.
     */
    public ListItem toListItem() throws IOException {
        appendListIdentifierToNode();
        return ListItem.builder().listItemIdentifier(mListIdentifier).ordinalNumber(mOrdinal)
                .listItemPayloadAsString(mSerializer.toJson()).build();
    }

     private void appendListIdentifierToNode() {
        mSerializer.put(FIELD_LIST_ITEM_IDENTIFIER, mListIdentifier);
        mSerializer.put(FIELD_LIST_TOKEN, mListToken);
        // The int overload stores the ordinal as a string, so 3 becomes "3".
        mSerializer.put(FIELD_ORDINAL, mOrdinal);
    }
}
