/*
 * Loads smart home templates through the base TemplateFactory and then changes each template it
 * finds. When the template JSON has an object under "payload", the asset path in its "script"
 * field is replaced by that file's text. A "timeout_interval" value that parses as an integer
 * becomes the template's TTL. Both steps read the same payload node, and a missing template is
 * returned as null unchanged.
 */
package com.amazon.multimodal.smarthome.gloria.directive.template;

import android.content.Context;

import com.amazon.multimodal.gloria.provider.GloriaTemplate;
import com.amazon.multimodal.gloria.provider.TemplateProperties;
import com.amazon.multimodal.gloria.template.TemplateFactory;
import com.amazon.multimodal.gloria.utils.ResourcesUtil;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class SmartHomeTemplateFactory extends TemplateFactory {

    private static final SHLogger logger = new SHLogger(
        "MultimodalSmartHomeGloriaDirectiveHandler: ",
            SmartHomeTemplateFactory.class.getSimpleName());

    private static final String SMARTHOME_GLORIA_PATH = "smarthome";
    private static final int QUALIFIER_VERSION = 1;
    private static final String PAYLOAD_TAG = "payload";
    private static final String SCRIPT_TAG = "script";
    private static final String TTL_TAG = "timeout_interval";

    public SmartHomeTemplateFactory(Context context) {
        // The "smarthome" folder given here is also the prefix that getJavascriptPath puts before
        // script paths, so templates and their scripts sit under the same asset folder.
        super(SmartHomeTemplateFactory.class.getClassLoader(), SMARTHOME_GLORIA_PATH, QUALIFIER_VERSION, "HomeAutomation", context);
    }

    @Override
    public GloriaTemplate getTemplate(TemplateProperties properties) {
        GloriaTemplate template = super.getTemplate(properties);

        if (template != null) {
            checkForJavascript(properties, template);
            checkForTimeout(properties, template);
        }

        return template;
    }

    /**
     * Nothing happens without a payload object. A missing or empty "script" value gives a null
     * path and a null stream, so only the not-found error is logged and the payload is left as it
     * was.
     */
    protected void checkForJavascript(TemplateProperties properties, GloriaTemplate template) {
        ObjectNode payloadNode = getPayloadNode(template);
        if (payloadNode != null) {
            String scriptPath = getScriptText(payloadNode);
            logger.logd("checkForJavascript", "scriptText: " + scriptPath);

            // For example, a script value "lights.js" becomes the asset path
            // "smarthome/lights.js".
            String javaScriptPath = getJavascriptPath(properties, scriptPath);
            InputStream iStream = getInputStream(javaScriptPath);
            if (iStream == null) {
                logger.loge("checkForJavascript", scriptPath + " javascript file not found: ");
            } else {
                try {
                    String payloadText = IOUtils.toString(iStream);
                    logger.logd("checkForJavascript", "Script Payload: " + payloadText);
                    // Remove new lines for script
                    payloadText = payloadText.replaceAll("\\n+", "");
                    // Overwrites the path that was stored under "script" with the file's text, so
                    // after this call the key holds code rather than a file name.
                    payloadNode.put(SCRIPT_TAG, payloadText);
                } catch (IOException ioe) {
                    logger.loge("checkForJavascript", "Failed to find Javascript file : " + scriptPath);
                } finally {
                    IOUtils.closeQuietly(iStream);
                }
            }
        }
    }

    private void checkForTimeout(TemplateProperties properties, GloriaTemplate template) {
        ObjectNode payloadNode = getPayloadNode(template);
        if (payloadNode != null && payloadNode.has(TTL_TAG)) {
            // asText turns a numeric node 30 and a text node "30" into the same string, so both
            // forms parse. A value of "30.5" or "abc" throws NumberFormatException, which is
            // caught below and leaves the TTL unchanged.
            String timeoutSec = payloadNode.get(TTL_TAG).asText();
            try {
                final int ttl = Integer.parseInt(timeoutSec);
                logger.logi("checkForTimeout", "Setting Timeout seconds for template to " + ttl);
                template.setTTL(ttl, false);
            } catch (Exception ex) {
                logger.loge("checkForTimeout", "Error while parsing timeout for template");
            }
        }
    }

    private ObjectNode getPayloadNode(GloriaTemplate gloriaTemplate) {
        JsonNode node = gloriaTemplate.asJsonNode().get(PAYLOAD_TAG);
        // Only a JSON object counts as a payload. An array, a text value or a missing key gives
        // null, and both checks then do nothing.
        if (node instanceof ObjectNode) {
            node = (ObjectNode) node;
        } else {
            node = null;
        }

        return (ObjectNode) node;
    }

    private String getScriptText(ObjectNode payloadNode) {
        JsonNode scriptTextNode = payloadNode.get(SCRIPT_TAG);
        return scriptTextNode != null ? scriptTextNode.asText() : null;
    }

    private InputStream getInputStream(String javaScriptPath) {
        return (StringUtils.isNotEmpty(javaScriptPath)) ? ResourcesUtil.readFromAssets(getContext(), javaScriptPath) : null;
    }

    private String getJavascriptPath(TemplateProperties properties, String scriptPath) {
        return (scriptPath != null && !"".equals(scriptPath)) ? String.format("%s/%s", SMARTHOME_GLORIA_PATH, scriptPath) : null;
    }
}
