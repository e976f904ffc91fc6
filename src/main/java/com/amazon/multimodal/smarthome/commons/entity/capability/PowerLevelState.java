/*
 * Holds a whole-number power level that starts at 0 and has no scale: setStateScale does nothing
 * and getStateScale returns null.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;

public class PowerLevelState extends SmartHomeEntityCapability {
  private static final SHLogger logger =
      new SHLogger(CommonsConstants.LOG_PREFIX, PowerLevelState.class.getSimpleName());
  private Integer mPowerLevel = new Integer(0);

  @Override
  public void setStateValue(Object value) {
    final String methodName = "setStateValue";
    logger.logi(methodName, "Value: " + value);
    // Only Integer is accepted; no conversion is attempted, so a Float such as 5.0f, a Long or
    // null is logged and the previous level is kept.
    if (value instanceof Integer) {
      this.mPowerLevel = (Integer) value;
    } else {
      logger.loge(methodName, "Invalid State Value provided: " + value);
    }
  }

  @Override
  public void setStateScale(Object scale) {}

  @Override
  public Object getStateValue() {
    return mPowerLevel;
  }

  @Override
  public Object getStateScale() {
    return null;
  }
}
