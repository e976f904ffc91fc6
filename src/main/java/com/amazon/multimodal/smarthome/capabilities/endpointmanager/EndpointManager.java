/*
 * Sends GET, POST and PUT requests over HTTPS to Endpoint targets through one shared OkHttpClient.
 * Each public method first records the caller's callback in a static in-flight set and wraps it in
 * a method-specific HttpCallback. It then asks a CookiesLoader to load cookies for the endpoint's
 * domain. Only the cookie callback's onSuccess builds the HttpRequest and runs an HttpTask with
 * cookie headers, while its onFailure sends a failed response to the HttpCallback instead. The
 * static callback set is guarded by a dedicated lock, and the client and context belong to the
 * single instance.
 */
package com.amazon.multimodal.smarthome.capabilities.endpointmanager;

import android.content.Context;
import android.util.Pair;
import android.webkit.CookieManager;

import com.amazon.multimodal.smarthome.capabilities.accounts.CookiesLoader;
import com.amazon.multimodal.smarthome.capabilities.accounts.ICookiesLoadedCallback;
import com.amazon.multimodal.smarthome.capabilities.endpoint.Endpoint;
import com.amazon.multimodal.smarthome.capabilities.httpmanager.HttpCallback;
import com.amazon.multimodal.smarthome.capabilities.httpmanager.HttpRequest;
import com.amazon.multimodal.smarthome.capabilities.httpmanager.HttpTask;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.squareup.okhttp.OkHttpClient;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EndpointManager {

    /**
     * One client shared by every HttpTask this manager starts; its 15-second read and connect
     * timeouts are set in the constructor.
     */
    private final OkHttpClient mHttpClient;
    /**
     * Used only to create a new CookiesLoader for each request.
     */
    private final Context mAppContext;

    // Lock to protect modification of sRegisteredCallbackSet and to keep its state consistent.
    private static final Object sRegisteredCallbackLock = new Object();
    /**
     * A callback is in the set while a request made with it is in flight. Because it is a HashSet,
     * registering the same callback for two requests stores it once, and a single
     * deRegisterCallback removes it for both.
     */
    private static final Set<EndpointResponseCallback> sRegisteredCallbackSet = new HashSet<>();

    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            EndpointManager.class.getSimpleName());

    /**
     * Guarded by the class lock through the synchronized getInstance.
     */
    private static EndpointManager sInstance;

    private static final String httpsProtocol = "https";
    private static final String httpGet = "GET";
    private static final String httpPost = "POST";
    private static final String httpPut = "PUT";
    /**
     * Serves both as the cookie name searched for in the cookie string and as the name of the
     * request header that carries the token.
     */
    private static final String csrfTokenTag = "csrf";
    private static final String cookieTag = "Cookie";
    // "utf-8" string is used to convert String to byte array
    private static final String charsetUtf8 = "utf-8";

    /**
     * The Context from the first call is kept for the life of the process; later arguments are
     * ignored.
     */
    public static synchronized EndpointManager getInstance(final Context appContext) {
        if (null == sInstance) {
            sInstance = new EndpointManager(appContext);
        }

        return sInstance;
    }

    private EndpointManager(final Context appContext) {
        logger.methodEntry("EndpointManager");
        mAppContext = appContext;

        mHttpClient = new OkHttpClient();

        // 15000 ms is 15 seconds, for both waiting on data and establishing the connection.
        mHttpClient.setReadTimeout(15000L, TimeUnit.MILLISECONDS);
        mHttpClient.setConnectTimeout(15000L, TimeUnit.MILLISECONDS);
    }

    /**
     * This method is used to get the cookies.
     * @param endpoint The URL that this request will be made to.
     * @return The cookie string.
     */
    private String getCookieValue(final String endpoint) {
        logger.methodEntry("getCookieValue");
        // Reads the WebView cookie store, which returns cookies as one Cookie-header string of
        // "name=value" pairs joined by "; ", the format getCsrfCookieValue parses.
        final CookieManager cookieManager = CookieManager.getInstance();
        final String cookies = cookieManager.getCookie(endpoint);
        logger.methodExit("getCookieValue");
        return cookies;
    }

    /**
     * This method is used to get the CSRF token value from a given cookie value string.
     * @param cookie The cookie string from which the CSRF token must be parsed.
     * @return The CSRF token value.
     */
    private String getCsrfCookieValue(final String cookie) {
        logger.methodEntry("getCsrfCookieValue");
        if (null == cookie) {
            return null;
        }
        logger.logd("getCsrfCookieValue", "parsing cookie value");
        // For example, "a=1; csrf=xyz" splits into "a=1" and " csrf=xyz". The second piece splits
        // on "=" into " csrf" and "xyz", the key trims to "csrf", and "xyz" is returned.
        final String[] cookieList = cookie.split(";");
        for (String singleCookie : cookieList) {
            final String[] cookieItems = singleCookie.split("=", 2);
            // A pair with nothing after "=", such as "csrf=", has an empty value and is skipped,
            // so an empty token counts as absent.
            if (cookieItems.length >= 2 && !cookieItems[1].isEmpty()) {
                final String key = cookieItems[0].trim();
                final String value = cookieItems[1].trim();
                if (csrfTokenTag.equals(key)) {
                    logger.methodExit("getCsrfCookieValue");
                    return value;
                }
            }
        }

        logger.methodExit("getCsrfCookieValue");
        return null;
    }

    /**
     * This method is reponsible for keeping track of all the async request made to EndpointManger.
     * Once call Back for endpoint manager is return we deregister the callback received by the client of EndpointManager.
     * @param endpointResponseCallback
     */
    protected static void registerCallback(final EndpointResponseCallback endpointResponseCallback) {
        // Add, contains and remove all take the same lock, so a check never sees a half-updated
        // set.
        synchronized (sRegisteredCallbackLock) {
            sRegisteredCallbackSet.add(endpointResponseCallback);
        }
    }

    /**
     * This method is responsible to verify if we have keep track of callback in our sRegisteredCallbackSet.
     * @param endpointResponseCallback
     * @return
     */
    protected static boolean isCallbackRegistered(final EndpointResponseCallback endpointResponseCallback) {

        synchronized (sRegisteredCallbackLock) {
            return sRegisteredCallbackSet.contains(endpointResponseCallback);
        }
    }

    /**
     * Callback for endpoint manager is used to keeping track of requested async call made to EndpointManager.
     * Only the cooresponding callback object willl be used in the EndpointManager success / faliure callbacks.
     * @param endpointResponseCallback
     */
    public static void deRegisterCallback(final EndpointResponseCallback endpointResponseCallback) {
        synchronized (sRegisteredCallbackLock) {
            sRegisteredCallbackSet.remove(endpointResponseCallback);
        }
    }

    /**
     * Creates the callback that runs once cookie loading for the particular endpoint has finished.
     * This callback also handles the part of making the request as a Http Task.
     * @param endpoint                       Where the request must be made
     * @param locale                         The locale from which the request originated.
     */
    private ICookiesLoadedCallback handleCookiesLoadedCallback(final Endpoint endpoint, final String httpRequestType,
            final byte[] endpointRequestPayload, final HttpCallback endpointManagerCallback,
            final EndpointResponseCallback callback, final Locale locale) {
        final String uri = endpoint.getUri();
        final String host = endpoint.getHost();
        final String domain = endpoint.getDomain();

        logger.methodEntry("handleCookiesLoadedCallback",
                String.format("domain:  %s, host: %s, httpRequestType: %s", domain, host, httpRequestType));
        // Nothing is sent until cookie loading reports back; the captured endpoint parts, payload
        // and locale are used only inside these methods.
        final ICookiesLoadedCallback cookiesLoadedCallback = new ICookiesLoadedCallback() {
            @Override
            public void onSuccess() {
                logger.logi("handleCookiesLoadedCallback", "ICookiesLoadedCallback.onSuccess()");
                // The address is built from the host and the relative uri, always over https.
                final HttpRequest httpRequest = new HttpRequest(httpsProtocol, host, uri, httpRequestType);

                final HttpTask fetchTask = new HttpTask(httpRequest, endpointManagerCallback, mHttpClient, endpointRequestPayload, locale);

                final List<Pair<String,String>> reqPropList = new ArrayList<Pair<String,String>>();

                // The cookie is read by domain after loading has finished, so it reflects whatever
                // the loader stored.
                String cookie = getCookieValue(domain);
                String csrfToken = getCsrfCookieValue(cookie);
                // If no csrf cookie exists, a random int becomes the token and is appended to the
                // cookie. For example, a null cookie becomes "csrf=12345" and "a=1" becomes
                // "a=1;csrf=12345"; nextInt can also be negative, giving something like
                // "csrf=-42".
                if (null == csrfToken) {
                    final SecureRandom rand = new SecureRandom();
                    csrfToken = Integer.toString(rand.nextInt());
                    cookie = (cookie == null ? "" : cookie + ";") + csrfTokenTag + "=" + csrfToken;
                }
                // The same token goes into both the Cookie header and the csrf header, so the two
                // always match.
                reqPropList.add(new Pair<>(cookieTag, cookie));
                reqPropList.add(new Pair<>(csrfTokenTag, csrfToken));
                // Converted to an array because HttpTask.execute takes its header pairs as
                // varargs.
                final Pair<String,String> reqPropArray[] = reqPropList.toArray(new Pair[reqPropList.size()]);
                fetchTask.execute(reqPropArray);
            }

            @Override
            public void onFailure(final String message) {
                logger.loge("handleCookiesLoadedCallback", "ICookiesLoadedCallback.onFailure()" +
                        " - Failed to get cookies with reason :" + message);
                //TODO: change stubed response to actual response.
                final BaseSmartHomeResponse response = new BaseSmartHomeResponse();
                // The ErrorInfo is attached with no error code set, so the receiver learns only
                // that the request failed.
                response.setIsSuccess(false);
                final ErrorInfo error = new ErrorInfo();
                response.setErrorInfo(error);
                endpointManagerCallback.onFailure(response);
            }
        };
        return cookiesLoadedCallback;
    }

    /**
     * Creates the callback that runs once cookies for the particular endpoint have been loaded.
     * This callback also handles the part of making the GET request as a Http Task.
     * @param endpoint
     * @param locale
     */
    private ICookiesLoadedCallback handleCookiesLoadedCallback(final Endpoint endpoint,
            final HttpCallback endpointManagerCallback, final EndpointResponseCallback callback, final Locale locale) {
        final String uri = endpoint.getUri();
        final String host = endpoint.getHost();
        final String domain = endpoint.getDomain();

        logger.methodEntry("handleCookiesLoadedCallback",
                String.format("domain:  %s, host: %s", domain, host));
        final ICookiesLoadedCallback cookiesLoadedCallback = new ICookiesLoadedCallback() {
            // A GET carries no body, so a null payload is handed to HttpTask.
            final byte[] getRequestPayload = null;
            @Override
            public void onSuccess() {
                logger.logi("handleCookiesLoadedCallback", "ICookiesLoadedCallback.onSuccess()");
                final HttpRequest httpRequest = new HttpRequest(httpsProtocol, host, uri, httpGet);
                final HttpTask fetchTask = new HttpTask(httpRequest, endpointManagerCallback, mHttpClient, getRequestPayload, locale);
                // Only the Cookie header is sent here. No csrf header is added and no token is
                // generated; when the domain has no cookies the value is null and HttpRequest sends no
                // Cookie header.
                fetchTask.execute(new Pair<>(cookieTag, getCookieValue(domain)));
            }

            @Override
            public void onFailure(final String message) {
                logger.loge("handleCookiesLoadedCallback", "ICookiesLoadedCallback.onFailure()" +
                        " - Failed to get cookies with reason :" + message);
                //TODO: change stubed response to actual response.
                final BaseSmartHomeResponse response = new BaseSmartHomeResponse();
                response.setIsSuccess(false);
                final ErrorInfo error = new ErrorInfo();
                response.setErrorInfo(error);
                endpointManagerCallback.onFailure(response);
            }
        };
        return cookiesLoadedCallback;
    }

    /**
     * This method is used for making POST request to the Endpoints. It will trigger requests to
     * ENDPOINT.
     * A failure in making the request will return potential error codes via the callback.
     * Successful request will pass the result to the callback.
     * @param endpoint           Where the request must be made.
     * @param callback          This method will be called on both success and failure of the
     *                          request, once the request is complete.
     * @param locale            The locale from which the request originated.
     * @param payload           Payload to be sent in POST request
     */
    public void postPayloadToEndpoint(final Endpoint endpoint, final EndpointResponseCallback callback,
            final Locale locale, final JSONObject payload) {
        logger.methodEntry("postPayloadToEndpoint", String.format("[uri]:%s", endpoint.getUri()));

        // Mark this request as in flight.
        registerCallback(callback);
        // Re-applies the same 15-second read timeout to the shared client before every POST.
        mHttpClient.setReadTimeout(15000L, TimeUnit.MILLISECONDS);

        final String uri = endpoint.getUri();
        final String domain = endpoint.getDomain();
        try {
            final byte[] endpointRequestPayload;
            // A null payload becomes an empty byte array, so the POST is sent with an empty body
            // rather than failing.
            if (payload == null) {
                endpointRequestPayload = "".getBytes(charsetUtf8);
            } else {
                endpointRequestPayload = payload.toString().getBytes(charsetUtf8);
            }
            // PostHttpCallback receives the caller's callback, and the cookie callback forwards
            // loading failures to it.
            final HttpCallback endpointManagerCallback = new PostHttpCallback(uri, callback);
            final CookiesLoader cookiesLoader = new CookiesLoader(mAppContext);
            final String[] urlsToLoadCookies = {domain};

            final ICookiesLoadedCallback cookiesLoadedCallback = handleCookiesLoadedCallback(endpoint,
                    httpPost, endpointRequestPayload, endpointManagerCallback, callback, locale);
            // The HTTP request is issued only from the cookie callback's onSuccess, so nothing is
            // sent if cookie loading fails.
            cookiesLoader.loadCookies(urlsToLoadCookies, cookiesLoadedCallback);
            logger.methodExit("postPayloadToEndpoint");

        } catch (UnsupportedEncodingException error) {
            logger.loge("postPayloadToEndpoint", "UnsupportedEncodingException: Unable to generate request", error);
            // Every Java platform must support UTF-8, so this branch is not expected to be
            // reached.
            throw new RuntimeException("UnsupportedEncodingException: Unable to generate request");
        }
    }

    /**
     * This method is used for getting response from the ENDPOINT with get request in it.
     * Once the response is retrieved the status of the command will be posted as callback.
     * @param endpoint      Where the request must be made.
     * @param callback     This method will be called on both success and failure of the
     *                     request, once the request is complete.
     * @param requestParams Parameters to be sent along with the request.
     * @param locale        The locale from which the request originated.
     */
    public void getResponseFromEndpoint(final Endpoint endpoint, final EndpointResponseCallback  callback,
            final Set<String> requestParams, final Locale locale) {
        // requestParams must not be null, because toString is called on it for logging.
        logger.methodEntry("getResponseFromEndpoint", String.format("[uri]:%s {requestParams]: %s",
                endpoint.getUri(), requestParams.toString()));

        // Mark this request as in flight.
        registerCallback(callback);

        final String uri = endpoint.getUri();
        final String domain = endpoint.getDomain();

        // requestParams go only to GetHttpCallback; the HttpRequest itself is built from the host
        // and uri alone.
        final HttpCallback endpointManagerCallback = new GetHttpCallback(uri, requestParams, callback);
        final CookiesLoader cookiesLoader = new CookiesLoader(mAppContext);
        final String[] urlsToLoadCookies = {domain};

        final ICookiesLoadedCallback cookiesLoadedCallback =handleCookiesLoadedCallback(endpoint, endpointManagerCallback, callback, locale);
        cookiesLoader.loadCookies(urlsToLoadCookies, cookiesLoadedCallback);
        logger.methodExit("getResponseFromEndpoint");
    }

    /**
     * This method is used for making PUT request to the ENDPOINT. It will trigger requests to
     * ENDPOINT.
     * A failure in making the request will return potential error codes via the callback.
     * Successful request will pass the result to the callback.
     * @param endpoint    Where the request must be made.
     * @param callback   This method will be called on both success and failure of the
     *                   request, once the request is complete.
     * @param locale      The locale from which the request originated.
     * @param payload     Payload to be sent in PUT request
     */
    public void putPayloadToEndpoint(final Endpoint endpoint,
            final EndpointResponseCallback callback, final Locale locale, final JSONObject payload) {
        logger.methodEntry("putPayloadToEndpoint");

        // Mark this request as in flight.
        registerCallback(callback);
        final String uri = endpoint.getUri();
        final String domain = endpoint.getDomain();

        try {
            // payload must not be null here, because, unlike the POST path, there is no empty-body
            // substitution.
            final byte[] endpointRequestPayload = payload.toString().getBytes(charsetUtf8);

            // PutHttpCallback receives the caller's callback, and the cookie callback forwards
            // loading failures to it.
            final HttpCallback endpointManagerCallback = new PutHttpCallback(uri, callback);
            final CookiesLoader cookiesLoader = new CookiesLoader(mAppContext);
            final String[] urlsToLoadCookies = {domain};
            final ICookiesLoadedCallback cookiesLoadedCallback = handleCookiesLoadedCallback(endpoint,
                    httpPut, endpointRequestPayload, endpointManagerCallback, callback, locale);
            cookiesLoader.loadCookies(urlsToLoadCookies, cookiesLoadedCallback);
            logger.methodExit("putPayloadToEndpoint");

        } catch (UnsupportedEncodingException error) {
            logger.loge("putPayloadToEndpoint", "UnsupportedEncodingException: Unable to generate request", error);
            throw new RuntimeException("UnsupportedEncodingException: Unable to generate request");
        }
    }
}
