/*
 * Part of the session JSON, filled by Gson; only the template name is exposed.
 */
package com.amazon.multimodal.smarthome.session.data;

public class SessionData {
    private String templateName;
    private String entityId;

    public String getTemplateName() {
        return templateName;
    }
}
