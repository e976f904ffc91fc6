/*
 * First and last status code of each HTTP class; a code c falls in a class when start <= c <= end.
 * For example, 204 is a success since 200 <= 204 <= 299.
 */
package com.amazon.multimodal.smarthome.capabilities.constants;

/**
 * This class holds the constants for the HTTP codes.
 */
public class HTTPCode {

    public static final int SUCCESS_CODE_START = 200;
    public static final int SUCCESS_CODE_END = 299;

    public static final int REDIRECTION_CODE_START = 300;
    public static final int REDIRECTION_CODE_END = 399;

    public static final int CLIENT_ERROR_START = 400;
    public static final int CLIENT_ERROR_END = 499;

    public static final int SERVER_ERROR_START = 500;
    public static final int SERVER_ERROR_END = 599;

    public static final int INFORMATIONAL_CODE_START = 100;
    public static final int INFORMATIONAL_CODE_END = 199;

    public static final int HTTP_OK = 200;
}
