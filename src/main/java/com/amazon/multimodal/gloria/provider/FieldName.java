/*
 * Pairs a part name, which groups related fields, with a field name used to bind model data. Three
 * predefined constants describe list item fields, and all of them use the LIST_ITEM part. The
 * nested Constants class holds the part names, and both values are fixed once an instance is
 * created.
 */
package com.amazon.multimodal.gloria.provider;

/**
 * Field Name that can be used to bind Model data
 */
public final class FieldName {
    public static final FieldName LIST_ORDINAL = new FieldName(
            Constants.LIST_ITEM, "f_ordinal");
    public static final FieldName LIST_PRIMARY_TEXT = new FieldName(
            Constants.LIST_ITEM, "f_primary_text");
    public static final FieldName LIST_ORDINAL_PRIMARY_TEXT = new FieldName(
            Constants.LIST_ITEM, "f_ordinal_primary_text");

    /**
     * Parts that identifies a collection of fields
     */
    final String part;
    /**
     * Field name inside its part, such as "f_ordinal".
     */
    final String name;
    public FieldName(String part, String name) {
        this.part = part;
        this.name = name;
    }
    public final String getPart(){
        return part;
    }
    public final String getName(){
        return name;
    }

    /**
     * Part name strings; of these, only LIST_ITEM is used by the predefined fields above.
     */
    public static class Constants {
        public static final String LIST_ITEM = "list_item";
        public static final String LIST_FIRST_ITEM = "list_first_item";
        public static final String LIST_LAST_ITEM = "list_last_item";

        public final static String BACKGROUND = "background";
        public final static String FOOTER = "footer";
        public final static String HEADER = "header";
        public static final String DETAIL_PAGE = "detail";
        public final static String LEFT_HEADER = "left_header";
        public final static String RIGHT_HEADER = "right_header";
    }
}
