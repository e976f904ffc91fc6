/*
 * Thrown by a SmartHomeCache when the stored entities cannot be read, written, removed or cleared;
 * it carries the cause the cache caught.
 */
package com.amazon.multimodal.smarthome.capabilities.cache;

public class SmartHomeCacheException extends RuntimeException {

    public SmartHomeCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
