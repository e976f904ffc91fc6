/*
 * Stand-in for the smart-home cloud back end (the device and routine service the app calls under
 * /api/..., and the kitchen service it sends cooking directives to under /v1/directive). A small
 * HTTPS server on this machine: it keeps devices, groups, routines, featured routines and food
 * items in memory, seeded from a JSON file, answers the calls the app makes, applies its control
 * requests to the stored state so that a later state read shows the change, and records every
 * request it gets. A request without a Cookie header is refused with 401. Tests can make the next
 * request fail with a status or answer late (failNext, delayNext).
 *
 * Seed: {"devices":[{"entityId","applianceId","friendlyName","manufacturerName","applianceTypes":[..],
 * "capabilities":[interface names],"actions":[..],"states":{"namespace:name":value},
 * "reachable":true,"discovered":true,"createdAt":"MILLIS"}], "groups":[{"groupId","name","applianceIds":[..]}],
 * "routines":[{"id","name","description","status","actions":[{"type"}]}],
 * "recommendations":[{"recommendationId","name","summary":{"descriptiveText"}}],
 * "foodItems":{"barcode":[recipe objects]}}. A device with "discovered":false is listed only after
 * a discovery request.
 *
 * Run alone: java smarthomecloud.SmartHomeCloud SEED.json [PORT]; the key store comes from the
 * system property smarthome.cloud.keystore (PKCS12, password "changeit"; the build makes one).
 */
package smarthomecloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SmartHomeCloud {

    /** One request as the server received it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String GROUP_ID_PREFIX = "amzn1.HomeAutomation.ApplianceGroup.";

    private final HttpsServer mServer;
    private final ObjectNode mData;
    private final List<Received> mReceived = Collections.synchronizedList(new ArrayList<>());
    private int mFailNextStatus;
    private long mDelayNextMillis;
    private int mNextId = 1;

    private SmartHomeCloud(HttpsServer server, ObjectNode data) {
        mServer = server;
        mData = data;
        for (String list : new String[] {"devices", "groups", "routines", "recommendations"}) {
            if (!mData.has(list)) {
                mData.putArray(list);
            }
        }
        if (!mData.has("foodItems")) {
            mData.putObject("foodItems");
        }
    }

    /**
     * Starts the server on 127.0.0.1:port with the key store named by smarthome.cloud.keystore.
     */
    public static SmartHomeCloud start(String seedJson, int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("smarthome.cloud.keystore",
                "target/cloud/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        SmartHomeCloud cloud = new SmartHomeCloud(server, (ObjectNode) JSON.readTree(seedJson));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                cloud.handle(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return cloud;
    }

    public void stop() {
        mServer.stop(0);
    }

    public List<Received> received() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    /** The next request is answered with this HTTP status and an empty JSON object. */
    public synchronized void failNext(int status) {
        mFailNextStatus = status;
    }

    /** The next request is answered only after this many milliseconds. */
    public synchronized void delayNext(long millis) {
        mDelayNextMillis = millis;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        mReceived.add(new Received(method, path + (query == null ? "" : "?" + query), body));

        int status = 200;
        String reply;
        long delay;
        synchronized (this) {
            delay = mDelayNextMillis;
            mDelayNextMillis = 0;
            if (mFailNextStatus != 0) {
                status = mFailNextStatus;
                mFailNextStatus = 0;
                reply = "{}";
            } else if (exchange.getRequestHeaders().getFirst("Cookie") == null) {
                status = 401;
                reply = "{\"message\":\"no cookie\"}";
            } else {
                try {
                    JsonNode answer = route(method, path, query, body.isEmpty() ? null : JSON.readTree(body));
                    if (answer == null) {
                        status = 404;
                        answer = JSON.createObjectNode().put("message", "not found");
                    }
                    reply = JSON.writeValueAsString(answer);
                } catch (IOException | RuntimeException e) {
                    status = 400;
                    reply = JSON.writeValueAsString(JSON.createObjectNode().put("message", String.valueOf(e)));
                }
            }
        }
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        try {
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            // the client gave up waiting (a timed-out request)
        } finally {
            exchange.close();
        }
    }

    private JsonNode route(String method, String path, String query, JsonNode body) {
        switch (method + " " + path) {
            case "GET /api/phoenix/":
                return JSON.createObjectNode().set("networkDetail", networkDetail());
            case "GET /api/phoenix/group/":
                return JSON.createObjectNode().set("applianceGroups", mData.get("groups"));
            case "POST /api/phoenix/state":
                return readStates(body);
            case "PUT /api/phoenix/state":
                return control(body);
            case "POST /api/phoenix/alias":
                return setAlias(null, body);
            case "PUT /api/phoenix/appliances/type":
                return setApplianceType(body);
            case "POST /api/phoenix/group":
                return saveGroup(null, body);
            case "POST /api/phoenix/discovery":
                for (JsonNode device : mData.get("devices")) {
                    ((ObjectNode) device).put("discovered", true);
                }
                return JSON.createObjectNode();
            case "GET /api/behaviors/routines":
                return mData.get("routines");
            case "GET /api/routines/recommended":
                return JSON.createObjectNode().set("recommendations", mData.get("recommendations"));
            case "POST /api/routines/routine/recommended":
                return createRecommendedRoutine(body);
            case "POST /api/behaviors/executeRoutine":
                return findById(mData.get("routines"), "id", body.path("automationId").asText()) == null
                        ? null : JSON.createObjectNode();
            case "POST /v1/directive":
                return cook(body);
            default:
                break;
        }
        if (method.equals("PUT") && path.startsWith("/api/phoenix/alias/")) {
            return setAlias(decode(path.substring("/api/phoenix/alias/".length())), body);
        }
        if (method.equals("PUT") && path.startsWith("/api/phoenix/group/")) {
            return saveGroup(decode(path.substring("/api/phoenix/group/".length())), body);
        }
        if (method.equals("PUT") && path.startsWith("/api/routines/routine/") && path.endsWith("/status")) {
            String id = decode(path.substring("/api/routines/routine/".length(), path.length() - "/status".length()));
            ObjectNode routine = findById(mData.get("routines"), "id", id);
            if (routine == null) {
                return null;
            }
            routine.put("status", queryValue(query, "value"));
            return JSON.createObjectNode().put("status", routine.get("status").asText());
        }
        if (method.equals("GET") && path.startsWith("/api/smarthome/v1/kitchen/endpoints/")
                && path.endsWith("/supportedfood")) {
            JsonNode items = mData.get("foodItems").get(queryValue(query, "barcode"));
            return JSON.createObjectNode().set("results", items == null ? JSON.createArrayNode() : items);
        }
        return null;
    }

    private JsonNode networkDetail() {
        ObjectNode appliances = JSON.createObjectNode();
        for (JsonNode device : mData.get("devices")) {
            if (device.path("discovered").asBoolean(true)) {
                appliances.set(device.get("applianceId").asText(), appliance((ObjectNode) device));
            }
        }
        ObjectNode groups = JSON.createObjectNode();
        for (JsonNode group : mData.get("groups")) {
            ObjectNode entry = groups.putObject(group.get("groupId").asText());
            entry.put("applianceGroupName", group.get("name").asText());
            entry.putObject("applianceGroupIdentifier").put("value", group.get("groupId").asText());
        }
        ObjectNode location = JSON.createObjectNode();
        location.putObject("amazonBridgeDetails").putObject("amazonBridgeDetails")
                .putObject("bridge").putObject("applianceDetails").set("applianceDetails", appliances);
        location.putObject("applianceGroups").set("applianceGroups", groups);
        ObjectNode detail = JSON.createObjectNode();
        detail.putObject("locationDetails").putObject("locationDetails").set("Default_Location", location);
        return detail;
    }

    private ObjectNode appliance(ObjectNode device) {
        ObjectNode appliance = JSON.createObjectNode();
        for (String field : new String[] {"entityId", "applianceId", "friendlyName", "endpointTypeId",
                "deviceType", "manufacturerName", "friendlyDescription"}) {
            appliance.put(field, device.path(field).asText(""));
        }
        if (device.has("customerDefinedDeviceType")) {
            appliance.put("customerDefinedDeviceType", device.get("customerDefinedDeviceType").asText());
        }
        appliance.put("isEnabled", true);
        appliance.put("version", "1");
        appliance.set("applianceTypes", device.path("applianceTypes").deepCopy());
        appliance.putObject("applianceNetworkState")
                .put("reachability", device.path("reachable").asBoolean(true) ? "REACHABLE" : "NOT_REACHABLE")
                .put("createdAt", device.path("createdAt").asText("0"));
        appliance.set("aliases", device.has("aliases") ? device.get("aliases").deepCopy() : JSON.createArrayNode());
        ArrayNode groupIds = appliance.putObject("tags").putObject("tagNameToValueSetMap").putArray("groupIdentity");
        for (JsonNode group : mData.get("groups")) {
            for (JsonNode member : group.path("applianceIds")) {
                if (member.asText().equals(device.get("applianceId").asText())) {
                    groupIds.add(group.get("groupId").asText());
                }
            }
        }
        ArrayNode capabilities = appliance.putArray("capabilities");
        for (JsonNode name : device.path("capabilities")) {
            capabilities.addObject().put("interfaceName", name.asText());
        }
        appliance.set("actions", device.has("actions") ? device.get("actions").deepCopy() : JSON.createArrayNode());
        return appliance;
    }

    private JsonNode readStates(JsonNode body) {
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode states = reply.putArray("deviceStates");
        ArrayNode errors = reply.putArray("errors");
        String now = Instant.now().toString();
        for (JsonNode request : body.path("stateRequests")) {
            String id = request.path("entityId").asText();
            List<ObjectNode> devices = devicesOf(id);
            if (devices.isEmpty() || !devices.get(0).path("reachable").asBoolean(true)) {
                error(errors, request, devices.isEmpty() ? "NO_SUCH_ENDPOINT" : "ENDPOINT_UNREACHABLE")
                        .put("message", "state unavailable").put("data", "{}");
                continue;
            }
            ObjectNode state = states.addObject();
            state.set("entity", request.deepCopy());
            ArrayNode capabilityStates = state.putArray("capabilityStates");
            // a group shows the states of its first member
            Iterator<Map.Entry<String, JsonNode>> fields = devices.get(0).withObjectProperty("states").fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                String[] key = field.getKey().split(":", 2);
                ObjectNode capability = JSON.createObjectNode().put("namespace", key[0]).put("name", key[1]);
                capability.set("value", field.getValue());
                capability.put("timeOfSample", now).put("uncertaintyInMilliseconds", 0)
                        .put("deepQuery", true).put("timeOfStateChange", now);
                capabilityStates.add(capability.toString());
            }
        }
        return reply;
    }

    private JsonNode control(JsonNode body) {
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode responses = reply.putArray("controlResponses");
        ArrayNode errors = reply.putArray("errors");
        for (JsonNode request : body.path("controlRequests")) {
            List<ObjectNode> devices = devicesOf(request.path("entityId").asText());
            String code = devices.isEmpty() ? "NO_SUCH_ENDPOINT" : null;
            for (ObjectNode device : devices) {
                if (!device.path("reachable").asBoolean(true)) {
                    code = "ENDPOINT_UNREACHABLE";
                } else if (!apply(device.withObjectProperty("states"), request.path("parameters"))) {
                    code = "INVALID_DIRECTIVE";
                }
            }
            if (code == null) {
                responses.addObject().putObject("entity").put("entityId", request.path("entityId").asText());
            } else {
                error(errors, request, code).put("message", "control failed");
            }
        }
        return reply;
    }

    private static ObjectNode error(ArrayNode errors, JsonNode request, String code) {
        ObjectNode error = errors.addObject();
        error.putObject("entity").put("entityId", request.path("entityId").asText())
                .put("entityType", request.path("entityType").asText());
        return error.put("code", code);
    }

    /** Applies one control action to a device's states; false when the action is unknown. */
    private static boolean apply(ObjectNode states, JsonNode parameters) {
        switch (parameters.path("action").asText()) {
            case "turnOn":
                states.put("Alexa.PowerController:powerState", "ON");
                return true;
            case "turnOff":
                states.put("Alexa.PowerController:powerState", "OFF");
                return true;
            case "setBrightness":
                states.put("Alexa.BrightnessController:brightness", parameters.path("brightness").asInt());
                return true;
            case "setPercentage":
                states.put("Alexa.PercentageController:percentage", parameters.path("percentage").asInt());
                return true;
            case "setThermostatMode":
                states.put("Alexa.ThermostatController:thermostatMode",
                        parameters.path("thermostatMode.value").asText());
                return true;
            case "setTargetTemperature":
                String[][] setpoints = {{"targetTemperature", "targetSetpoint"},
                        {"lowerSetTemperature", "lowerSetpoint"}, {"upperSetTemperature", "upperSetpoint"}};
                for (String[] setpoint : setpoints) {
                    if (parameters.has(setpoint[0] + ".value")) {
                        states.putObject("Alexa.ThermostatController:" + setpoint[1])
                                .put("value", parameters.get(setpoint[0] + ".value").asDouble())
                                .put("scale", parameters.path(setpoint[0] + ".scale").asText());
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private JsonNode setAlias(String aliasId, JsonNode body) {
        ObjectNode device = findDevice(body.path("targetEntityId").asText());
        if (device == null) {
            return null;
        }
        ArrayNode aliases = device.withArrayProperty("aliases");
        ObjectNode alias = null;
        for (JsonNode each : aliases) {
            if (each.path("id").path("uuid").asText().equals(aliasId)) {
                alias = (ObjectNode) each;
            }
        }
        if (alias == null) {
            if (aliasId != null) {
                return null;
            }
            alias = aliases.insertObject(0);
            alias.putObject("id").put("uuid", "alias-" + mNextId++);
        }
        alias.put("friendlyName", body.path("friendlyName").asText()).put("enabled", true);
        return JSON.createObjectNode().put("aliasId", alias.path("id").path("uuid").asText());
    }

    private JsonNode setApplianceType(JsonNode body) {
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode statuses = reply.putArray("statuses");
        for (JsonNode appliance : body.path("appliances")) {
            String entityId = appliance.path("entityId").asText();
            ObjectNode device = findDevice(entityId);
            if (device != null) {
                device.put("customerDefinedDeviceType", appliance.path("customApplianceType").asText());
            }
            statuses.addObject().put("entityId", entityId).put("code", device == null ? "NOT_FOUND" : "SUCCESS");
        }
        return reply;
    }

    private JsonNode saveGroup(String groupId, JsonNode body) {
        ArrayNode groups = (ArrayNode) mData.get("groups");
        ObjectNode group;
        if (groupId == null) {
            group = groups.addObject().put("groupId", GROUP_ID_PREFIX + "group-" + mNextId++);
        } else {
            group = findById(groups, "groupId", groupId);
            if (group == null) {
                return null;
            }
        }
        group.put("name", body.path("name").asText());
        ArrayNode members = group.putArray("applianceIds");
        for (JsonNode member : body.path("applianceIds")) {
            String id = member.asText();
            if (id.startsWith("{")) {
                try {
                    id = JSON.readTree(id).path("applianceId").asText();
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            members.add(id);
        }
        return JSON.createObjectNode().put("groupId", group.get("groupId").asText());
    }

    private JsonNode createRecommendedRoutine(JsonNode body) {
        ObjectNode recommendation = findById(mData.get("recommendations"), "recommendationId",
                body.path("recommendedRoutineId").asText());
        if (recommendation == null) {
            return null;
        }
        String id = "routine-" + mNextId++;
        ObjectNode routine = ((ArrayNode) mData.get("routines")).addObject();
        routine.put("id", id).put("name", recommendation.path("name").asText())
                .put("description", recommendation.path("summary").path("descriptiveText").asText())
                .put("status", "ENABLED").putArray("actions");
        return JSON.createObjectNode().put("routineId", id);
    }

    private JsonNode cook(JsonNode body) {
        String endpointId = body.path("endpoint").path("endpointId").asText();
        ObjectNode device = findDevice(endpointId);
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode errors = reply.putArray("errors");
        if (device == null || !device.path("reachable").asBoolean(true)) {
            errors.addObject().put("endpointId", endpointId).putObject("details").put("type", "ENDPOINT_UNREACHABLE");
        } else {
            ObjectNode states = device.withObjectProperty("states");
            states.put("Alexa.Cooking:cookingMode", body.path("payload").path("cookingMode").asText());
            states.put("Alexa.PowerController:powerState", "ON");
        }
        return reply;
    }

    /** The device with this entity or appliance id, or the members of the group with this id. */
    private List<ObjectNode> devicesOf(String id) {
        List<ObjectNode> devices = new ArrayList<>();
        ObjectNode device = findDevice(id);
        if (device != null) {
            devices.add(device);
            return devices;
        }
        for (JsonNode group : mData.get("groups")) {
            String groupId = group.get("groupId").asText();
            if (groupId.equals(id) || groupId.endsWith("." + id)) {
                for (JsonNode member : group.path("applianceIds")) {
                    ObjectNode each = findDevice(member.asText());
                    if (each != null) {
                        devices.add(each);
                    }
                }
            }
        }
        return devices;
    }

    private ObjectNode findDevice(String id) {
        for (JsonNode device : mData.get("devices")) {
            if (device.path("entityId").asText().equals(id) || device.path("applianceId").asText().equals(id)) {
                return (ObjectNode) device;
            }
        }
        return null;
    }

    private static ObjectNode findById(JsonNode list, String field, String id) {
        for (JsonNode each : list) {
            if (each.path(field).asText().equals(id)) {
                return (ObjectNode) each;
            }
        }
        return null;
    }

    private static String queryValue(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return decode(pair.substring(eq + 1));
                }
            }
        }
        return "";
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // every Java platform has UTF-8
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        String seed = FileUtils.readFileToString(new File(args[0]), StandardCharsets.UTF_8);
        SmartHomeCloud cloud = start(seed, args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("smart-home cloud stand-in on https://localhost:" + cloud.mServer.getAddress().getPort());
    }
}
