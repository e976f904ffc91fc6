/*
 * Holds the cooking end time as an unparsed String; any String is stored unchanged, while other
 * types and null are logged and ignored. The state has no scale, so setStateScale does nothing and
 * getStateScale returns null.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;

import java.util.Date;

public class CookingTimeIntervalState extends SmartHomeEntityCapability {
  private static final SHLogger logger =
      new SHLogger(CommonsConstants.LOG_PREFIX, CookingTimeIntervalState.class.getSimpleName());
  /**
   * Date(0).toString() renders the epoch in the JVM's default time zone, so the initial text
   * differs between time zones.
   */
  private String cookingEndTimeStamp = new Date(0).toString();

  @Override
  public void setStateValue(Object value) {
    final String methodName = "setStateValue";
    logger.logi(methodName, "Value: " + value);
    if (value instanceof String) {
      this.cookingEndTimeStamp = (String) value;
    } else {
      logger.loge(methodName, "Invalid State Value provided: " + value);
    }
  }

  @Override
  public void setStateScale(Object scale) {}

  @Override
  public Object getStateValue() {
    return cookingEndTimeStamp;
  }

  @Override
  public Object getStateScale() {
    return null;
  }
}
