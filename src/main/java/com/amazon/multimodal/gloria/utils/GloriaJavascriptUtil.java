/*
 * Turns Java objects into JSON text through SerializationUtility and wraps a script string in a
 * one-field JSON payload under the key script; both helpers are static and share no state.
 */
package com.amazon.multimodal.gloria.utils;

import com.amazon.multimodal.gloria.serialization.SerializationUtility;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.io.IOException;

public final class GloriaJavascriptUtil {
  public static final String ACTION_NAME = "script";
  private static final String JAVASCRIPT_STRING_FORMAT = "'%s'";
  private static final String NULL_VALUE = "null";
  /*
   * Returns String representation of Json, escaped to sit inside a single-quoted JavaScript string.
   */
  public static String toJavascriptObject(Object object) throws IOException {
    return SerializationUtility.toJson(object).replace("\\", "\\\\").replace("'", "\\'");
  }

  /*
   * Returns the navigate payload wrapping the given script.
   */
  public static String toNavigatePayload(String javascript) {
    // For the script foo() the result is {"script":"foo()"}.
    return JsonNodeFactory.instance.objectNode().put(ACTION_NAME, javascript).toString();
  }
}
