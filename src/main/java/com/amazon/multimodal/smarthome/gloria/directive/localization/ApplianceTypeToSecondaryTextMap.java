/*
 * Applies the same locale-keyed lazy loading as ApplianceTypeToDeviceCategoryMap, here mapping
 * each ApplianceType to secondary text from its own XML resource. It is exposed through
 * ApplianceTypeToSecondaryTextMapInterface. get() returns the shared instance, and each lookup
 * reloads the map when the default locale differs from the one stored at the last load. A
 * package-private setter can replace the backing map outright.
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

public class ApplianceTypeToSecondaryTextMap implements ApplianceTypeToSecondaryTextMapInterface {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ",
            ApplianceTypeToDeviceCategoryMap.class.getSimpleName());
    private static ApplianceTypeToSecondaryTextMap INSTANCE;
    private static final String XML_ROOT_STRING = "ApplianceTypeToSecondaryStringMap";
    private static final String TAG_NAME = "name";
    private Locale mCurrentLocale;
    /**
     * The TreeMap uses natural ordering, so passing a null applianceType to a lookup throws
     * instead of returning empty.
     */
    private Map<ApplianceType, String> mApplianceTypeToSecondaryTextMap = new TreeMap<>();

    private ApplianceTypeToSecondaryTextMap() {
    }

    public static ApplianceTypeToSecondaryTextMap get() {
        if (INSTANCE == null) {
            INSTANCE = new ApplianceTypeToSecondaryTextMap();
        }
        return INSTANCE;
    }

    /**
     * The supplied map becomes the live map, but mCurrentLocale is left untouched. So a lookup
     * whose default locale differs from the stored one, which is always the case before the first
     * load, clears this map and refills it from XML.
     */
    void setApplianceTypeToSecondaryTextMap(Map applianceTypeToSecondaryTextMap) {
        mApplianceTypeToSecondaryTextMap = applianceTypeToSecondaryTextMap;
    }

    @Override
    public String getSecondaryTextFromApplianceType(Context context, ApplianceType applianceType) {
        String methodName = "getSecondaryTextFromApplianceType";
        String secondaryText;
        // The first call, and any call after the default locale changes, reparses before reading.
        if (needsUpdate()) {
            update(context);
        }

        // Types that are absent from the map, such as ones missing from the XML, yield an empty
        // string rather than null.
        if (!mApplianceTypeToSecondaryTextMap.containsKey(applianceType)) {
            logger.loge(methodName, "Failed to get key for appliance type, returning empty string.");
            secondaryText = "";
        } else {
            secondaryText = mApplianceTypeToSecondaryTextMap.get(applianceType);
        }

        return secondaryText;
    }

    private boolean needsUpdate() {
        return !Locale.getDefault().equals(mCurrentLocale);
    }

    private void update(Context context) {
        // The locale is stored before parsing, so if parsing throws, later calls under the same
        // locale skip reloading and keep whatever was loaded.
        mCurrentLocale = Locale.getDefault();

        logger.logi("update", "Forming applianceType localized map");

        mApplianceTypeToSecondaryTextMap.clear();

        XmlResourceParser xpp = null;
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            xpp = context.getResources().getXml(R.xml.appliance_type_to_secondary_text);
            int eventType = xpp.getEventType();
            String key = "";
            // key holds the name attribute of the latest non-root start tag, and each TEXT event
            // is stored under it. For example, <x name="K">V</x> maps convertToEnum("K") to V.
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
                    mApplianceTypeToSecondaryTextMap.put(ApplianceType.convertToEnum(key), xpp.getText());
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
