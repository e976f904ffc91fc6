/*
 * Converts cached smart home entities to and from a compact XML form, and wipes the
 * shared-preferences file that holds the cache. getDeviceCacheXml writes a device, group or
 * unknown entity as one root element. Its attributes carry the scalar fields, and its child
 * elements carry comma-joined lists, an alias and JSON-encoded verifications.
 * getSmartHomeEntityFromXml walks the same tags with a pull parser to rebuild the entity, so every
 * tag and attribute name must match between the two methods. clearCache removes every entry in one
 * synchronous commit.
 */
package com.amazon.multimodal.smarthome.capabilities.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Xml;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.Alias;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeEntityUnknown;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.entity.verification.Verification;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * CacheUtils provides helper methods to convert cache entries to and from XML and to clear the cache.
 */
public class CacheUtils {
    private static final SHLogger logger =
            new SHLogger("SMARTHOMECAPABILITIES: ", CacheUtils.class.getSimpleName());

    /**
     * Clear the cache.
     *
     * @param context Android context
     * @return  True if cache cleared successfully, otherwise false
     */
    public static boolean clearCache(Context context) {
        String methodName = "clearCache";
        boolean isSuccess = false;

        if(context == null){
            logger.loge(methodName, "Context is null");
        } else{
            // All cache entries live in the private preferences file SmartHomeEntityCache. clear
            // followed by commit empties it synchronously, and the result says whether the write
            // reached storage; a null context skips this and returns false.
            SharedPreferences pref = context.getSharedPreferences("SmartHomeEntityCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * Returns the SmartHomeEntity parsed from its cached XML form.
     * @param deviceCache device cache in XML format
     * @return SmartHomeEntity in cache
     */
    public static BaseSmartHomeEntity getSmartHomeEntityFromXml(String deviceCache) {
        // Parsing is driven by start tags only. A root tag (dvc, grp or uknwn) creates the entity
        // and each later child tag adds to it, so children must follow their root, as the writer
        // emits them.
        XmlPullParser parser = Xml.newPullParser();
        BaseSmartHomeEntity baseEntity = null;
        try {
            // A null deviceCache throws here inside the try and ends in the catch, so the method
            // returns null; getBytes uses the platform default charset.
            InputStream byteStream = new ByteArrayInputStream(deviceCache.getBytes());
            // A null encoding lets the parser take the encoding from the XML declaration or fall
            // back to its default.
            parser.setInput(byteStream, null);
            int event = parser.getEventType();
            boolean done = false;
            while(event != XmlPullParser.END_DOCUMENT && !done){
                switch(event){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name=parser.getName();
                        if(name.equalsIgnoreCase("dvc")){

                            baseEntity = new SmartHomeDevice();
                            ((SmartHomeDevice) baseEntity).setName(parser.getAttributeValue(null, "nm"));
                            ((SmartHomeDevice) baseEntity).setEntityId(parser.getAttributeValue(null, "id"));
                            ((SmartHomeDevice) baseEntity).setApplianceId(parser.getAttributeValue(null, "app_id"));
                            ((SmartHomeDevice) baseEntity).setDeviceType(parser.getAttributeValue(null, "dvc_typ"));
                            ((SmartHomeDevice) baseEntity).getApplianceTypes().add(parser.getAttributeValue(null, "app_typ"));
                            ((SmartHomeDevice) baseEntity).setCustomApplianceType(parser.getAttributeValue(null, "cust_app_typ"));

                            String lastUsedTimeStr = parser.getAttributeValue(null, "lst_tm");
                            // A missing or blank lst_tm leaves the last-used time at the entity's
                            // default, while a non-numeric value throws and ends the parse in the
                            // catch.
                            if (StringUtils.isNotBlank(lastUsedTimeStr)) {
                                baseEntity.setLastUsedTime(Long.parseLong(lastUsedTimeStr));
                            }

                        }
                        else if(name.equalsIgnoreCase("cap")){
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the parser.next() at the bottom of the loop moves past it.
                            // The text "turnOn,turnOff" adds two capabilities, and an empty
                            // element adds one empty string.
                            String[] capabilitiesArray = parser.nextText().split(",");
                            for (String cap : capabilitiesArray) {
                                logger.logd("getSmartHomeEntityFromXml", "capability: " + cap);
                                ((SmartHomeDevice) baseEntity).addDeviceCapability(cap);
                            }
                        }
                        else if(name.equalsIgnoreCase("verif")){
                            // Each verif element holds one Verification serialized as JSON by
                            // Jackson. The enclosing verifs wrapper written by getDeviceCacheXml
                            // matches no branch and is skipped, so its verif children are read one
                            // by one.
                            String verfication = parser.nextText();
                            ObjectMapper objectMapper = new ObjectMapper();
                            logger.logd("getSmartHomeEntityFromXml","verification:"+verfication);
                            Verification verify = objectMapper.readValue(verfication,Verification.class);
                            baseEntity.addVerification(verify);
                        }
                        else if(name.equalsIgnoreCase("actn")){
                            String[] actionsArray = parser.nextText().split(",");
                            for (String action : actionsArray) {
                                logger.logd("getSmartHomeEntityFromXml", "action: " + action);
                                ((SmartHomeDevice) baseEntity).addDeviceAction(action);
                            }
                        }
                        else if(name.equalsIgnoreCase("alias")){
                            Alias alias = new Alias();
                            alias.setFriendlyName(parser.getAttributeValue(null, "nm"));
                            alias.setId(parser.getAttributeValue(null, "id"));
                            // Boolean.valueOf yields true only for "true" in any letter case, so a
                            // missing enabled attribute gives false.
                            alias.setEnabled(Boolean.valueOf(parser.getAttributeValue(null, "enabled")));
                            ((SmartHomeDevice) baseEntity).setAlias(alias);
                        }
                        else if(name.equalsIgnoreCase("grp")){
                            // A grp root replaces baseEntity with a group, and its id attribute
                            // becomes the group id rather than an entity id.
                            baseEntity = new SmartHomeGroup();
                            baseEntity.setName(parser.getAttributeValue(null, "nm"));
                            ((SmartHomeGroup)baseEntity).setGroupId(parser.getAttributeValue(null, "id"));

                            String lastUsedTimeStr = parser.getAttributeValue(null, "lst_tm");
                            if (StringUtils.isNotBlank(lastUsedTimeStr)) {
                                baseEntity.setLastUsedTime(Long.parseLong(lastUsedTimeStr));
                            }
                        }
                        else if(name.equalsIgnoreCase("dvs_app_id_lst")){
                            // Appliance ids of the group's member devices, comma-joined as the
                            // writer emits them.
                            String[] deviceAppidList = parser.nextText().split(",");
                            for (String app_id :deviceAppidList) {
                                logger.logd("getSmartHomeEntityFromXml", "Appliance Id: " + app_id);
                                ((SmartHomeGroup) baseEntity).addDeviceApplianceId(app_id);
                            }
                        }
                        else if (name.equalsIgnoreCase("grp_id_lst")) {
                            // These lists belong to devices. The cast assumes a dvc root was read
                            // first; otherwise the resulting exception ends the parse in the
                            // catch.
                            String[] groupidList = parser.nextText().split(",");
                            for (String group_id : groupidList) {
                                ((SmartHomeDevice) baseEntity).addGroupId(group_id);
                            }
                        } else if (name.equalsIgnoreCase("mrg_app_id_lst")) {
                            String[] appIdList = parser.nextText().split(",");
                            for (String app_id : appIdList) {
                                ((SmartHomeDevice) baseEntity).addApplianceIdToMergeList(app_id);
                            }
                        }else if(name.equalsIgnoreCase("uknwn")){
                            // An uknwn root carries only a name, a type string and a last-used
                            // time.
                            baseEntity = new SmartHomeEntityUnknown();
                            baseEntity.setName(parser.getAttributeValue(null, "nm"));
                            ((SmartHomeEntityUnknown) baseEntity).setType(parser.getAttributeValue(null, "typ"));
                            String lastUsedTimeStr = parser.getAttributeValue(null, "lst_tm");
                            if (StringUtils.isNotBlank(lastUsedTimeStr)) {
                                baseEntity.setLastUsedTime(Long.parseLong(lastUsedTimeStr));
                            }
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e){
            // Failures are only logged, with the full input, and null is returned, so a partly
            // filled entity is never handed back when the failure came after the root tag.
            logger.loge("getSmartHomeEntityFromXml", "Failed to convert XML to BaseSmartHomeEntity Object. Input XML: " + deviceCache);
            baseEntity = null;
        }
        return baseEntity;
    }

    /**
     * Returns BaseSmartHomeEntity in XML format.
     * @param baseEntity BaseSmartHomeEntity in cache
     * @return BaseSmartHomeEntity in XML format
     */
    public static String getDeviceCacheXml(BaseSmartHomeEntity baseEntity) {
        // The root element is picked by runtime type in the order device, group, unknown; a null
        // entity matches none of them.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            if(baseEntity instanceof SmartHomeDevice) {
                SmartHomeDevice device = (SmartHomeDevice)baseEntity;
                // All attributes are written straight after startTag because a pull serializer
                // accepts attributes only before any child element or text is started.
                serializer.startTag("", "dvc");
                serializer.attribute("", "nm",
                        device.getName());
                serializer.attribute("", "id",
                        device.getEntityId());
                serializer.attribute("", "app_id",
                        device.getApplianceId());
                serializer.attribute("", "dvc_typ",
                        device.getDeviceType());
                // Only the first appliance type is kept. An empty list throws here, and the method
                // returns an empty string through the catch.
                serializer.attribute("", "app_typ",
                        device.getApplianceTypes().get(0));

                // cust_app_typ is omitted when null, so the reader's getAttributeValue returns
                // null for it and the round trip keeps null.
                if (device.getCustomApplianceType() != null) {
                    serializer.attribute("", "cust_app_typ",
                            device.getCustomApplianceType());
                }

                // lst_tm is always written, even when zero; a time of 42 becomes the attribute
                // value "42", which the reader parses back with Long.parseLong.
                serializer.attribute("", "lst_tm",
                        Long.toString(device.getLastUsedTime()));

                Alias alias = device.getAlias();
                if (alias != null) {
                    serializer.startTag("", "alias");
                    serializer.attribute("", "nm",
                            alias.getFriendlyName());
                    serializer.attribute("", "id",
                            alias.getId());
                    serializer.attribute("", "enabled",
                            String.valueOf(alias.isEnabled()));
                    serializer.endTag("", "alias");
                }

                // Lists are written only when non-empty, so the reader never sees an empty list
                // element. For example, ["turnOn","turnOff"] is written as turnOn,turnOff and
                // split back into two entries.
                ArrayList<String> deviceCaps = device.getCapabilities();
                if (deviceCaps != null && !deviceCaps.isEmpty()){
                    serializer.startTag("", "cap");
                    serializer.text(TextUtils.join(",", device.getCapabilities()));
                    serializer.endTag("", "cap");
                }

                List<Verification> deviceVerf = device.getVerificationsRequired();
                if(deviceVerf!=null && deviceVerf.size()>0){
                    // verifs only wraps the verif elements; the reader ignores it and handles each
                    // verif on its own.
                    serializer.startTag("", "verifs");
                    for(Verification verification : deviceVerf) {
                        serializer.startTag("", "verif");
                        ObjectMapper objectMapper = new ObjectMapper();
                        // A new ObjectMapper is built for each verification. The JSON text is
                        // escaped by the serializer and restored by nextText when read.
                        serializer.text(objectMapper.writeValueAsString(verification));
                        serializer.endTag("", "verif");
                    }
                    serializer.endTag("", "verifs");
                }

                ArrayList<String> deviceActions = device.getActions();
                if (deviceActions != null && !deviceActions.isEmpty()) {
                    serializer.startTag("", "actn");
                    serializer.text(TextUtils.join(",", device.getActions()));
                    serializer.endTag("", "actn");
                }
                List<String> groupIdList = device.getGroupIds();
                if (groupIdList != null && !groupIdList.isEmpty()) {
                    serializer.startTag("", "grp_id_lst");
                    serializer.text(TextUtils.join(",", device.getGroupIds()));
                    serializer.endTag("", "grp_id_lst");
                }
                // Merged appliance ids come from a Set, so their order in the text follows the
                // set's iteration order.
                Set<String> mergedApplianceIds = device.getMergedApplianceIds();
                if (mergedApplianceIds != null && !mergedApplianceIds.isEmpty()) {
                    serializer.startTag("", "mrg_app_id_lst");
                    serializer.text(TextUtils.join(",", device.getMergedApplianceIds()));
                    serializer.endTag("", "mrg_app_id_lst");
                }
                serializer.endTag("", "dvc");
            } else if(baseEntity instanceof SmartHomeGroup){
                SmartHomeGroup group = (SmartHomeGroup)baseEntity;
                // A group has no alias, capability or verification children; only its member
                // appliance ids are written as a child.
                serializer.startTag("", "grp");
                serializer.attribute("", "nm",
                        group.getName());
                serializer.attribute("", "id",
                        group.getGroupId());

                serializer.attribute("", "lst_tm",
                        Long.toString(group.getLastUsedTime()));

                List<String> deviceApplianceIdList = group.getDevicesApplianceId();
                if(deviceApplianceIdList!=null && !deviceApplianceIdList.isEmpty()){
                    serializer.startTag("", "dvs_app_id_lst");
                    serializer.text(TextUtils.join(",", group.getDevicesApplianceId()));
                    serializer.endTag("", "dvs_app_id_lst");
                }
                serializer.endTag("", "grp");
            }
            else if(baseEntity instanceof SmartHomeEntityUnknown){
                SmartHomeEntityUnknown unknown = (SmartHomeEntityUnknown)baseEntity;
                // An unknown entity is one empty element holding its name, type and last-used
                // time.
                serializer.startTag("", "uknwn");
                serializer.attribute("", "nm",
                        unknown.getName());
                serializer.attribute("", "typ",
                        unknown.getType());
                serializer.attribute("", "lst_tm",
                        Long.toString(unknown.getLastUsedTime()));
                serializer.endTag("", "uknwn");
            }
            else{
                // Any other type, null included, closes the empty document and returns an empty
                // string instead of the writer's content.
                serializer.endDocument();
                return "";
            }
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            // Any exception is logged and also yields an empty string, so callers cannot tell a
            // failure from an unsupported type.
            logger.loge("getDeviceCacheXml", "getDeviceCacheXml: Failed to get cache XML from SmartHomeEntity",e);
            return "";
        }
    }
}
