/*
 * Lazily built singleton that maps each ApplianceType to a localized device category string read
 * from an XML resource. Every lookup first compares the stored locale with the current default. On
 * a change, update clears the map and refills it by walking the XML with a pull parser, pairing
 * each element's name attribute with its text. A type missing from the map returns an empty string
 * rather than null.
 */
package com.amazon.multimodal.smarthome.gloria.directive.localization;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApplianceTypeToDeviceCategoryMap {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ",
                                                        ApplianceTypeToDeviceCategoryMap.class.getSimpleName());
    /**
     * Created on the first get() call and then shared, along with its map and locale, by every
     * caller.
     */
    private static ApplianceTypeToDeviceCategoryMap INSTANCE;
    private static final String XML_ROOT_STRING = "ApplianceTypeLocalizedStringMap";
    private static final String TAG_NAME = "name";
    /**
     * This stays null until the first update, so the first lookup always parses.
     */
    private Locale mCurrentLocale;
    /**
     * The TreeMap uses natural ordering, so passing a null applianceType to a lookup throws
     * instead of returning empty.
     */
    private Map<ApplianceType, String> mApplianceTypeToDeviceCategoryMap = new TreeMap<>();

    private ApplianceTypeToDeviceCategoryMap() {
    }

    public static ApplianceTypeToDeviceCategoryMap get() {
        if (INSTANCE == null) {
            INSTANCE = new ApplianceTypeToDeviceCategoryMap();
        }
        return INSTANCE;
    }

    public String getDeviceCategoryFromApplianceType(Context context, ApplianceType applianceType) {
        String methodName = "getDeviceCategoryFromApplianceType";
        String deviceCategory;
        // Runtime locale changes are picked up here: after the default locale switches, the next
        // call clears the map and reloads it from the resource for the new locale.
        if (needsUpdate()) {
            update(context);
        }

        if (!mApplianceTypeToDeviceCategoryMap.containsKey(applianceType)) {
            logger.loge(methodName, "Failed to get key for appliance type, returning empty string.");
            deviceCategory = "";
        } else {
            deviceCategory = mApplianceTypeToDeviceCategoryMap.get(applianceType);
        }

        return deviceCategory;
    }

    private boolean needsUpdate() {
        return !Locale.getDefault().equals(mCurrentLocale);
    }

    private void update(Context context) {
        // The locale is recorded before parsing, so if parsing throws, later calls under the same
        // locale keep whatever was loaded and do not retry.
        mCurrentLocale = Locale.getDefault();

        logger.logi("update", "Forming applianceType localized map");

        mApplianceTypeToDeviceCategoryMap.clear();
        XmlResourceParser xpp = null;

        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            xpp = context.getResources().getXml(R.xml.appliance_type_to_device_category);
            int eventType = xpp.getEventType();
            String key = "";
            // key holds the name attribute of the most recent non-root start tag, and each TEXT
            // event stores its text under that key. For example, <x name="K">V</x> puts V under
            // convertToEnum("K").
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Don't write to the map when encountering the tag, which holds all elements
                    if (!xpp.getName().equals(XML_ROOT_STRING)) {
                        // The tag carries key (applianceType value)
                        key = xpp.getAttributeValue(null, TAG_NAME);
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    logger.logd("update", "Adding Key: " + key +
                            " , Value: " + xpp.getText());
                    // xpp.getText() returns value between tags e.g. <tagName>value</tagName>
                    mApplianceTypeToDeviceCategoryMap.put(ApplianceType.convertToEnum(key), xpp.getText());
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException | IOException e) {
            logger.loge("update", "Error parsing xml.", e);
        } finally {
            if (xpp != null) {
                xpp.close();
            }
        }
    }
}
