/*
 * Builds and runs a single blocking OkHttp call for a fixed protocol, host, URI and method, and
 * reduces the outcome to a Status. makeRequest must run before getResponse or getHttpResponse. It
 * stores the raw Response as soon as the call returns, even for error codes, and stores the body
 * string only when the status code is not 3xx, 4xx or 5xx and the body was read. HttpTask calls
 * makeRequest on a background thread, then reads these fields to build its callback result.
 */
package com.amazon.multimodal.smarthome.capabilities.httpmanager;

import android.util.Pair;

import com.amazon.multimodal.smarthome.capabilities.utils.HttpUtils;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Creates the HTTP request for creating HTTP endpoints.
 */
public class HttpRequest {
    private static final SHLogger logger =
            new SHLogger("SMARTHOMECAPABILITIES: ", HttpRequest.class.getSimpleName());

    /**
     * Protocol, host and URI are joined by the URL constructor. No port is given, so the
     * protocol's default port is used.
     */
    private String mProtocol;
    private String mHost;
    private String mUri;
    private String mHttpMethod;
    /**
     * Stays null unless a body was read, because error status codes return before the read.
     */
    private String mResponse;
    private Pair<String, String>[] mRequestProperties;
    /**
     * Null until execute returns. It is kept for 3xx, 4xx and 5xx too, so HttpTask can map the
     * status code.
     */
    private Response mHttpResponse;

    /**
     * Used both as the Content-Type header and as the media type of PUT and POST bodies.
     */
    private static String sJSONCONTENTTYPE = "application/json; charset=UTF-8";

    /**
     * Enum describing the different types of errors that might occur while making an HTTP request to the cloud.
     * The values are used to determine the response that is to be returned in BaseSmartHomeResponse.
     */
    public enum Status {
        SUCCESS,
        /**
         * makeRequest returns this for any IOException from the call itself, including timeouts
         * and connection failures.
         */
        FAILED_SERVER_IS_DOWN,
        FAILED_RETRIEVING_DATA,
        FAILED_SERVER_ERROR,
        FAILED_CLIENT_ERROR,
        FAILED_TOO_MANY_REDIRECTS,
        FAILED_SENDING_DATA,
        FAILED_UNKNOWN,
    }

    public HttpRequest(String protocol, String host, String uri, String httpMethod) {
        mProtocol = protocol;
        mHost = host;
        mUri = uri;
        mHttpMethod = httpMethod;
        mHttpResponse = null;
    }

    private URL getUrl() throws MalformedURLException, UnsupportedEncodingException {
        // mUri is passed as the URL file part, so it carries the path and any query string.
        return new URL(mProtocol, mHost, mUri);
    }

    /**
     * Blocks until the call finishes, so it has to run off the main thread. requestProperties is
     * iterated, so it must be non-null. A varargs call with no arguments gives an empty array.
     */
    Status makeRequest(final OkHttpClient client, final Pair<String, String>[] requestProperties,
                       final byte[] requestBodyBytes, Locale locale) {
        mRequestProperties = requestProperties;
        URL url = null;
        try {
            url = getUrl();
        } catch (UnsupportedEncodingException | MalformedURLException e) {
            logger.loge("makeRequest", "Failed to form request url", e);
        }
        // A URL that cannot be built is reported as a client error, with no network call.
        if (url == null) {
            logger.loge("makeRequest", "url is null ");
            return Status.FAILED_CLIENT_ERROR;
        }

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        // Request.Builder.header replaces earlier values, so any caller property set in the loop
        // below overrides these defaults and Accept-Language.
        requestBuilder.header("Content-Type", sJSONCONTENTTYPE);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("Connection", "close");

        // With no locale, a fixed English preference is sent. Otherwise the locale's BCP 47 tag is
        // sent, for example "fr-CA".
        if(locale == null) {
            requestBuilder.header("Accept-Language", "en-US,en;q=0.5");
        } else {
            requestBuilder.header("Accept-Language", locale.toLanguageTag());
        }

        for (Pair<String, String> prop: mRequestProperties) {
            if (prop.second == null) {
                continue;
            }
            requestBuilder.header(prop.first, prop.second);
        }

        // Matching is case-sensitive, so "get" takes the default branch and fails as a client
        // error.
        switch (mHttpMethod) {
            case "GET":
                requestBuilder.get();
                break;
            case "PUT":
                // PUT and POST send requestBodyBytes as JSON. GET ignores them.
                requestBuilder.put(RequestBody.create(MediaType.parse(sJSONCONTENTTYPE), requestBodyBytes));
                break;
            case "POST":
                requestBuilder.post(RequestBody.create(MediaType.parse(sJSONCONTENTTYPE), requestBodyBytes));
                break;
            default:
                logger.loge("makeRequest", "unsupported request type: " + mHttpMethod);
                return Status.FAILED_CLIENT_ERROR;
        }

        try {
            Request req = requestBuilder.build();
            mHttpResponse = client.newCall(req).execute();
            int responseCode = mHttpResponse.code();
            mHttpResponse.header("x-amzn-RequestId");
            // Any 3xx, 4xx or 5xx code returns before the body is read. For example, 404 gives
            // FAILED_CLIENT_ERROR, 503 gives FAILED_SERVER_ERROR and 302 gives
            // FAILED_TOO_MANY_REDIRECTS.
            if (HttpUtils.isClientError(responseCode) || HttpUtils.isServerError(responseCode)
                    || HttpUtils.isRedirectionCode(responseCode)) {
                if (requestBodyBytes !=null) {
                    logger.logd("makeRequest", "body of failed request: " + new String(requestBodyBytes, "utf-8"));
                }
                if (HttpUtils.isClientError(responseCode)) {
                    return Status.FAILED_CLIENT_ERROR;
                } else if (HttpUtils.isServerError(responseCode)) {
                    return Status.FAILED_SERVER_ERROR;
                } else if (HttpUtils.isRedirectionCode(responseCode)) {
                    return Status.FAILED_TOO_MANY_REDIRECTS;
                }
            }
            // The inner try separates a failed body read (FAILED_RETRIEVING_DATA) from a failed
            // call, which the outer catch handles.
            try {
                ResponseBody body = mHttpResponse.body();
                mResponse = extractResponseString(body.byteStream());
            } catch (IOException e) {
                logger.loge("makeRequest", "Bad response", e);
                return Status.FAILED_RETRIEVING_DATA;
            }
        } catch (IOException e) {
            logger.loge("makeRequest", "error message: "+ e.getMessage());
            e.printStackTrace();
            logger.loge("makeRequest", "Failed to connect to server.", e);
            return Status.FAILED_SERVER_IS_DOWN;
        }

        // SUCCESS means a non-error status code and a fully read body, which may be empty.
        return Status.SUCCESS;
    }

    /**
     * Extracts the response string from the response stream
     * @param inputStream The inputStream of the response from the server
     * @return  String containing the response body
     */
    private String extractResponseString(InputStream inputStream) throws IOException {
        // readLine drops line terminators, so a body of three lines "{", "\"a\":1", "}" becomes
        // "{\"a\":1}". The reader and the stream are both closed in finally, even when reading
        // throws.
        BufferedReader bufferedReader = null;
        String inputLine;
        StringBuilder response = new StringBuilder();

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            while ((inputLine = bufferedReader.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if(inputStream != null){
                inputStream.close();
            }
        }
        return response.toString();
    }

    /**
     * Returns the http response body contents
     * @return  Response string
     */
    String getResponse() {
        // Package-private. HttpTask reads it only after makeRequest returned SUCCESS.
        return mResponse;
    }

    /**
     * Returns null if the call never completed, for example after a URL failure or an IOException
     * from execute.
     */
    public Response getHttpResponse() {
        return mHttpResponse;
    }
}
