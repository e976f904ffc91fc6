/*
 * Contract for turning one entity into one list row, given the directive context and the row's
 * position.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.listitem;

import com.amazon.multimodal.gloria.listrenderer.ListItem;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;

public interface ListItemAdapter {
    //Get the one ListItem.
    public ListItem getListItem(SmartHomeDirectiveContext directiveContext, int index);
}
