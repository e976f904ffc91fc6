/*
 * Builds a lookup from device id to qualifier string out of a JSON asset for the table's version,
 * then parses that string on demand into Qualifiers. The constructor reads the asset and fills the
 * map at once, so a malformed structure fails construction with an IllegalArgumentException. A
 * qualifier string the table does not know fails only later, when getQualifiersFor parses it
 * through QualifierParser. Each lookup returns a new Qualifiers object, which
 * TemplatePropertiesConverter then extends with further values.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * DeviceQualifiers retrieves the qualifiers for a given device ID
 * from a table of JSON device qualifier definitions.
 * <p>
 *  {@link TemplatePropertiesConverter} uses the DeviceQualifiers table to
 * retrieve the qualifiers for the device type of a template.
 */
public class DeviceQualifiers extends QualifierConverter<String> {

    private static final String PATH_TO_DEVICE_QUALIFIERS = "device_qualifiers/v%d.json";
    private static final String DEVICE_IDS = "deviceIds";
    private static final String QUALIFIERS = "qualifiers";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static String TAG = DeviceQualifiers.class.getSimpleName();
    private int mVersion;
    private QualifierParser mQualifierParser;
    /**
     * Holds raw, unparsed qualifier strings; several device ids listed in one entry share the same
     * string.
     */
    private Map<String, String> mMapDeviceIdToQualifierString;

    public DeviceQualifiers(QualifierTable qualifierTable, Context context) throws IOException {
        // The asset path comes from the table version, so version 3 reads
        // device_qualifiers/v3.json.
        this(qualifierTable, new QualifierParser(qualifierTable), String.format(PATH_TO_DEVICE_QUALIFIERS, qualifierTable.getVersion()), context);
    }

    public DeviceQualifiers(QualifierTable qualifierTable, QualifierParser qualifierParser, String pathToDeviceQualifiers, Context context) throws IOException {
        super(qualifierTable);
        // Read from mQualifierTable after super has rejected a null table; used only in error
        // messages.
        mVersion = mQualifierTable.getVersion();
        mQualifierParser = qualifierParser;
        mMapDeviceIdToQualifierString = new HashMap<>();
        initializeDeviceQualifiersMap(pathToDeviceQualifiers, context);
    }

    private void initializeDeviceQualifiersMap(String pathToDeviceQualifiers, Context context) throws IOException {
        InputStream jsonNode = context.getAssets().open(pathToDeviceQualifiers);
        if (jsonNode == null) {
            throw new FileNotFoundException(String.format("DeviceQualifiers version %s does not exist.", mVersion));
        }
        jsonNode.reset();
        // The asset must hold a JSON array whose elements are objects, each carrying deviceIds and
        // qualifiers.
        JsonNode parsedDeviceQualifiers = OBJECT_MAPPER.readTree(jsonNode);
        if (!parsedDeviceQualifiers.isArray()) {
            throw new IllegalArgumentException(String.format("DeviceQualifiers version %s is not an array.", mVersion));
        }
        ArrayNode deviceQualifiersNode = (ArrayNode) parsedDeviceQualifiers;
        for (int i = 0; i < deviceQualifiersNode.size(); i++) {
            JsonNode deviceNode = deviceQualifiersNode.get(i);
            if (!deviceNode.isObject()) {
                throw new IllegalArgumentException(String.format("DeviceQualifiers version %s device node is not an object.", mVersion));
            }
            initializeDeviceIdsFromNode((ObjectNode) deviceNode);
        }
    }

    private void initializeDeviceIdsFromNode(ObjectNode deviceNode) {
        JsonNode deviceIdsNode = deviceNode.get(DEVICE_IDS);
        JsonNode qualifiersNode = deviceNode.get(QUALIFIERS);
        // Both keys are required; qualifiers is checked first, so an entry lacking both reports
        // the qualifiers error.
        if (qualifiersNode == null) {
            throw new IllegalArgumentException(String.format("DeviceQualifiers qualifiers missing in device node."));
        }
        if (deviceIdsNode == null) {
            throw new IllegalArgumentException(String.format("DeviceQualifiers device ids missing in device node."));
        }
        // Taken as text with no further checks; whether the table accepts it is tested only when a
        // device using it is looked up.
        String qualifierString = qualifiersNode.asText();
        if (!deviceIdsNode.isArray()) {
            throw new IllegalArgumentException(String.format("DeviceQualifiers DeviceIds qualifier is not an array"));
        }
        ArrayNode deviceIdsArrayNode = (ArrayNode) deviceIdsNode;
        for (int i = 0; i < deviceIdsArrayNode.size(); i++) {
            JsonNode deviceId = deviceIdsArrayNode.get(i);
            Log.d(TAG, "DeviceId:" + deviceId.toString());
            if (deviceId.isTextual()) {
                // A device id that appears in more than one entry keeps the qualifiers of the last
                // entry read, since put overwrites.
                mMapDeviceIdToQualifierString.put(deviceId.asText(), qualifierString);
            } else {
                // Any non-string id, such as a number, aborts the whole load.
                throw new IllegalArgumentException("DeviceQualifiers deviceId must be a string.");
            }
        }
    }

    /**
     * Retrieves the qualifiers for a given deviceType.
     * If this table does not contain the currently required deviceType then
     * an empty set of qualifiers is returned.
     *
     * @param deviceId the id of the device.
     * @return the Qualifiers of the device, or an empty set of Qualifiers for the given QualifierTable.
     */
    @Override
    public Qualifiers getQualifiersFor(String deviceId) {
        String qualifierString = mMapDeviceIdToQualifierString.get(deviceId);
        // An unknown id, including null, yields an empty Qualifiers for the table instead of an
        // error. A known id is reparsed on every call, so callers always receive a fresh object
        // they may modify.
        return qualifierString == null ? new Qualifiers(mQualifierTable) : mQualifierParser.getQualifiersFor(qualifierString);
    }
}
