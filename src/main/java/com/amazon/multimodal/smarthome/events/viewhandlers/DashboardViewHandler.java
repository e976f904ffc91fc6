/*
 * Abstract base shared by the dashboard view handlers; it only re-declares canHandle as abstract,
 * leaving both canHandle and handle to each subclass.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;

public abstract class DashboardViewHandler implements TemplateViewHandler {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            DashboardViewHandler.class.getSimpleName());

    @Override
    public abstract boolean canHandle(SmartHomeEventContext eventContext);
}
