/*
 * Stand-in for the experiment SDK's service client: JSON over HTTP POST to the stage's address,
 * {url}/treatments for assignments and {url}/trigger for triggers. No address, no reply or a
 * non-2xx reply is a MobileWeblabException.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabServiceEndpoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class MobileWeblabServiceProxy implements IServiceProxy {
    private final MobileWeblabServiceEndpoint mEndpoint;
    private final MobileWeblabClientAttributes mAttributes;

    public MobileWeblabServiceProxy(MobileWeblabServiceEndpoint endpoint, MobileWeblabClientAttributes attributes) {
        mEndpoint = endpoint;
        mAttributes = attributes;
    }

    @Override
    public Map<String, TreatmentAssignment> getTreatments(Collection<String> weblabs, SessionInfo session,
            CustomerInfo customer, String marketplaceId) throws MobileWeblabException {
        try {
            final JSONObject request = new JSONObject()
                    .put("clientId", mAttributes.getIdentifier())
                    .put("client", mAttributes.toString())
                    .put("sessionId", session.getSessionId())
                    .put("directedId", customer.getDirectedId())
                    .put("marketplaceId", marketplaceId)
                    .put("weblabs", new JSONArray(weblabs));
            final JSONObject treatments = post("/treatments", request).getJSONObject("treatments");
            final Map<String, TreatmentAssignment> result = new HashMap<>();
            final Date now = new Date();
            for (Iterator<String> names = treatments.keys(); names.hasNext(); ) {
                final String name = names.next();
                final JSONObject assignment = treatments.getJSONObject(name);
                final Date expiration = new Date(now.getTime()
                        + TimeUnit.SECONDS.toMillis(assignment.optLong("expiresInSeconds", 3600)));
                result.put(name, new TreatmentAssignment(name, assignment.getString("treatment"),
                        assignment.getString("version"), now, expiration,
                        assignment.optBoolean("canTrigger", true), 0));
            }
            return result;
        } catch (JSONException | IllegalArgumentException e) {
            throw new MobileWeblabException("Bad treatments reply", e);
        }
    }

    @Override
    public MobileWeblabTriggerResult recordTrigger(TreatmentAssignment treatment, SessionInfo session,
            CustomerInfo customer) throws MobileWeblabException {
        try {
            post("/trigger", new JSONObject()
                    .put("clientId", mAttributes.getIdentifier())
                    .put("weblab", treatment.getWeblabName())
                    .put("treatment", treatment.getTreatment())
                    .put("version", treatment.getVersion())
                    .put("sessionId", session.getSessionId())
                    .put("directedId", customer.getDirectedId()));
            return MobileWeblabTriggerResult.SUCCESS;
        } catch (JSONException e) {
            throw new MobileWeblabException("Bad trigger request", e);
        }
    }

    private JSONObject post(String path, JSONObject request) throws MobileWeblabException, JSONException {
        final String base = mEndpoint.getUrl();
        if (base == null) {
            throw new MobileWeblabException("No address set for the " + mEndpoint + " weblab service");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            final int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new MobileWeblabException("Weblab service replied " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, read);
                }
                final String text = body.toString("UTF-8");
                return text.isEmpty() ? new JSONObject() : new JSONObject(text);
            }
        } catch (IOException e) {
            throw new MobileWeblabException("Weblab service unreachable", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
