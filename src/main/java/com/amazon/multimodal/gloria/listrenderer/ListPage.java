/*
 * Represents one page of list items together with a list type and an optional token for the next
 * page. The page is built through its Builder. getListPageAsObjectNode turns it into a JSON object
 * by asking each ListItem for its own node.
 */
package com.amazon.multimodal.gloria.listrenderer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class ListPage {
    private List<ListItem> listItems;
    private String listType;
    private String nextPageToken;

    /**
     * A null list counts as zero items, so callers never need a null check for the count.
     */
    public int getNumberOfItems() {
        return listItems != null ? listItems.size() : 0;
    }

    public List<ListItem> getListItems() {
        return listItems;
    }

    public String getListType() {
        return listType;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    /**
     * Output always holds listItems (an empty array when the list is null), listType (JSON null
     * when unset) and numberOfItems, and holds nextPageToken only when one is set. Example: two
     * items, type "X", no token gives {"listItems":[…two
     * nodes…],"listType":"X","numberOfItems":2}.
     */
    @JsonIgnore
    public ObjectNode getListPageAsObjectNode() {
        final ObjectNode firstPageNode = new ObjectNode(JsonNodeFactory.withExactBigDecimals(true));
        final ArrayNode listItemsArrayNode = firstPageNode.arrayNode();
        if (this.getListItems() != null) {
            for(ListItem listItem : this.getListItems()) {
                // Each item parses its payload here, so one malformed payload makes the whole page
                // conversion throw.
                listItemsArrayNode.add(listItem.getListItemAsObjectNode());
            }
        }
        firstPageNode.set("listItems", listItemsArrayNode);
        firstPageNode.put("listType", this.getListType());
        firstPageNode.put("numberOfItems", this.getNumberOfItems());
        if (this.getNextPageToken() != null) {
            firstPageNode.put("nextPageToken", this.getNextPageToken());
        }
        return firstPageNode;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Stores the builder's list reference itself, so later changes to that list show up in this
     * page.
     */
    public ListPage(Builder builder) {
        this.listItems = builder.listItems;
        this.listType = builder.listType;
        this.nextPageToken = builder.nextPageToken;
    }

    public static class Builder {
        private List<ListItem> listItems;
        private String listType;
        private String nextPageToken;

        public Builder listItems(List<ListItem> listItems) {
            this.listItems = listItems;
            return this;
        }

        public Builder listType(String listType) {
            this.listType = listType;
            return this;
        }

        public Builder nextPageToken(String nextPageToken) {
            this.nextPageToken = nextPageToken;
            return this;
        }

        public ListPage build() {
            return new ListPage(this);
        }
    }
}
