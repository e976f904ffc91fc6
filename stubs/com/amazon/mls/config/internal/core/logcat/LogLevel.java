/*
 * Stand-in for the MLS core library's log levels.
 */
package com.amazon.mls.config.internal.core.logcat;

public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
