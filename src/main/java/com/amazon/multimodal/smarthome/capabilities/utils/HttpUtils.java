/*
 * Sorts an integer HTTP status code into the standard classes, each method testing one inclusive
 * band of a hundred codes.
 */
package com.amazon.multimodal.smarthome.capabilities.utils;

import java.net.HttpURLConnection;

public class HttpUtils {
    /**
     * Indicates if a status code returned by the Http call indicates a client error.
     *
     * @param statusCode Http status code.
     * @return boolean indication if the status code indicates a Client Error.
     */
    public static boolean isClientError(int statusCode) {
        // HTTP_BAD_REQUEST is 400, so this covers 400 through 499; 404 gives true and 500 gives
        // false.
        return statusCode >= HttpURLConnection.HTTP_BAD_REQUEST && statusCode <= 499 ;
    }

    /**
     * Indicates if a status code returned by the Http call indicates a server error.
     *
     * @param statusCode Http status code.
     * @return boolean indication if the status code indicates a server error.
     */
    public static boolean isServerError(int statusCode) {
        // HTTP_INTERNAL_ERROR is 500, giving the band 500 through 599.
        return statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && statusCode <= 599;
    }

    /**
     * Indicates if a status code returned by the Http call indicates an Information Code.
     *
     * @param statusCode Http status code.
     * @return boolean indication if the status code indicates an Information Code.
     */
    public static boolean isInformationalCode(int statusCode) {
        // Codes outside 100 through 599, such as 0 or 600, make every method here return false.
        return statusCode >= 100 && statusCode <= 199;
    }

    /**
     * Indicates if a status code returned by the Http call indicates a Success.
     *
     * @param statusCode Http status code.
     * @return boolean indication if the status code indicates a Success.
     */
    public static boolean isSuccess(int statusCode) {
        // HTTP_OK is 200, so 204 counts as success and 304 does not.
        return statusCode >= HttpURLConnection.HTTP_OK && statusCode <= 299;
    }

    /**
     * Indicates if a status code returned by the Http call indicates a Redirection Code.
     *
     * @param statusCode Http status code.
     * @return boolean indication if the status code indicates a Redirection Code.
     */
    public static boolean isRedirectionCode(int statusCode) {
        // HTTP_MULT_CHOICE is 300, giving the band 300 through 399.
        return statusCode >= HttpURLConnection.HTTP_MULT_CHOICE && statusCode <= 399;
    }

}
