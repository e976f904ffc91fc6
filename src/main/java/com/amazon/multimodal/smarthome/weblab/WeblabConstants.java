/*
 * Holds the strings shared by the weblab code: the client identity passed to the weblab client,
 * and the endpoint override property with the values WeblabConfig compares against.
 */
package com.amazon.multimodal.smarthome.weblab;

public class WeblabConstants {

    // Client identifier passed to the weblab client
    public static final String CLIENT_IDENTIFIER = "DeviceMultimodalSmartHome";

    // Application name passed to the weblab client
    public static final String APP_NAME = "MultimodalSmartHome";

    /**
     * System property that WeblabConfig reads to choose the endpoint.
     */
    public static final String ENV_WEBLAB_ENDPOINT = "debug.weblab.endpoint";

    public static final String DUMMY_SESSION_ID = "123-1234567-1234567";

    public static final String GAMMA = "gamma";

    public static final String USER_DEBUG = "userdebug";


}
