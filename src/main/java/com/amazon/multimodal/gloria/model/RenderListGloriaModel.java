/*
 * Extends the base model with the numbers a list needs for paging: total item count, first
 * ordinal, items per page, pages per list and number of lists, plus a list type. All values are
 * fixed in the constructor and exposed only through getters. No relation between them, such as
 * total items against items per page, is checked here.
 */
package com.amazon.multimodal.gloria.model;

import com.amazon.multimodal.gloria.provider.TemplateProperties;

public class RenderListGloriaModel extends GloriaModel {
    /**
     * Stored as given; nothing here checks that it is non-negative or consistent with the paging
     * counts below.
     */
    private int totalNumberOfItems;
    private int firstOrdinal;
    private int itemsPerPage;
    private int pagesPerList;
    private int numberOfLists;
    private String listType;

    public RenderListGloriaModel(String id,
                                 String listToken,
                                 Object data,
                                 int ordinal,
                                 int totalNumberOfItems,
                                 int firstOrdinal,
                                 int itemsPerPage,
                                 int pagesPerList,
                                 int numberOfLists,
                                 String listType,
                                 TemplateProperties templateProperties) {
        // The common fields go to the base constructor. The inherited ordinal and firstOrdinal are
        // kept as two separate values and never derived from each other.
        super(id, listToken, data,ordinal, templateProperties);
        this.totalNumberOfItems = totalNumberOfItems;
        this.firstOrdinal = firstOrdinal;
        this.itemsPerPage = itemsPerPage;
        this.pagesPerList = pagesPerList;
        this.numberOfLists = numberOfLists;
        this.listType = listType;
    }

    public int getTotalNumberOfItems() {
        return totalNumberOfItems;
    }

    public int getFirstOrdinal() {
        return firstOrdinal;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public int getPagesPerList() {
        return pagesPerList;
    }

    public int getNumberOfLists() {
        return numberOfLists;
    }

    public String getListType() {
        return listType;
    }
}
