/*
 * Handles oven template events by parsing the entity id from the payload and storing it, with the
 * payload, on the event context. The context is then passed to the presenter operations provider
 * under the fetch_entity_state operation. A Refresh event type marks the context as an update
 * directive; any other type opens the detail page, but only while the WeblabUtil flag is enabled.
 * A malformed payload or a disabled flag ends in cleanup of the context instead.
 */
package com.amazon.multimodal.smarthome.events.templatehandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.templatehandlers.helper.TemplateEventHandlerHelperInterface;
import com.amazon.multimodal.smarthome.presenters.notifiers.OvenDetailNotifier;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OvenTelemetryTemplateEventHandler implements TemplateEventHandler {

  private static final String TAG_EVENT_TYPE = "eventType";
  private static final String TAG_ACTION_REFRESH = "Refresh";

  private TemplateEventHandlerHelperInterface templateHelper;
  private static SHLogger logger = new SHLogger("MultimodalSmartHomeOven", OvenTelemetryTemplateEventHandler.class.getSimpleName());

  public OvenTelemetryTemplateEventHandler(final TemplateEventHandlerHelperInterface
                                                 templateEventHandlerHelper) {
    templateHelper = templateEventHandlerHelper;
  }

  @Override
  public boolean canHandle(final String uri) {
    final String METHODNAME = "canHandle";
    // Accepts either the bare template name or a list token from which the helper extracts that
    // name.
    if ("smarthome_oven_template.json".equals(uri) ||
            "smarthome_oven_template.json".equals(templateHelper.extractTemplateFromListToken(uri))) {
      logger.logi(METHODNAME, "Oven Telemetry Event identified");
      return true;
    }
    return false;
  }

  @Override
  public void handle(String eventPayload, SmartHomeEventContext eventContext) {
    final String METHODNAME = "handle";
    logger.methodEntry(METHODNAME);
    JSONObject payload;
    String entityId = null;
    String eventType = null;
    List<String> entityIds = new ArrayList<String>();
    // Set before parsing, so the notifier is already on the context when a malformed payload leads
    // to cleanup.
    eventContext.setOperationNotifier(new OvenDetailNotifier(templateHelper));

    try {
      payload = new JSONObject(eventPayload);
      JSONObject listItem = payload.getJSONObject("listItem");
      entityId = listItem.getString("entityId");
      entityIds.add(entityId);
      // The list always holds exactly one id, the list item's entityId.
      eventContext.setData(entityIds);
      // optString returns an empty string, not null, when eventType is absent. Such an event
      // therefore takes the detail-page path.
      eventType = payload.optString(TAG_EVENT_TYPE);
    } catch(JSONException joe) {
      logger.logwtf(METHODNAME, "Dropping Event [Malformed Event Payload]" + joe.toString());
      templateHelper.cleanup(eventContext);
      return;
    }
    eventContext.setTemplateData(payload);
    displayTelemetryPage(eventContext, eventType);
  }

  private void displayTelemetryPage(SmartHomeEventContext smartHomeEventContext, String eventType) {
    //Check if the event is to refresh the list
    if (eventType != null && eventType.equals(TAG_ACTION_REFRESH)) { //Refresh
      smartHomeEventContext.setIsUpdateDirective(true);
    } else { //Start the detail page
      // Only detail requests are gated by the flag. When it is off the context is cleaned up and
      // nothing is shown, while Refresh events skip this check.
      if (!WeblabUtil.IS_WEBLAB_ENABLED(smartHomeEventContext.getContext(), "SMARTHOME_DEVICE_DASHBOARD_OVEN_SUPPORT_256686")) {
        templateHelper.cleanup(smartHomeEventContext);
        return;
      }
      templateHelper.publishCountMetric(smartHomeEventContext.getContext(), "Oven", "ViewDetail");
    }
    // Both paths stop package metrics and set the operation name on the context before handing it
    // to the provider, which is the last step.
    templateHelper.stopPackageMetrics(smartHomeEventContext);
    smartHomeEventContext.setPresenterOperation("fetch_entity_state");
    templateHelper.getPresenterOperationsProvider(smartHomeEventContext.getContext()).handleEventContext(smartHomeEventContext);
  }
}
