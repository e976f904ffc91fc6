/*
 * Holds a cooking temperature value together with its temperature scale, starting at 0 with
 * TemperatureScale.UNKNOWN. Value and scale are set independently, and a rejected value or scale
 * is logged while the earlier one stays in place.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;

public class CookingTemperatureState extends SmartHomeEntityCapability {
  private static final SHLogger logger =
      new SHLogger(CommonsConstants.LOG_PREFIX, CookingTemperatureState.class.getSimpleName());
  private Float mCookingTemperatureState = new Float(0);
  private TemperatureScale mScale = TemperatureScale.UNKNOWN;

  @Override
  public void setStateValue(Object value) {
    final String methodName = "setStateValue";
    logger.logi(methodName, "Value: " + value);
    // Accepts Float directly and converts Integer, so 350 is stored as 350.0; Double, Long, String
    // and null are rejected.
    if (value instanceof Float) {
      this.mCookingTemperatureState = (Float) value;
    } else if (value instanceof Integer) {
      this.mCookingTemperatureState = new Float((Integer) value);
    } else {
      logger.loge(methodName, "Invalid State Value provided: " + value);
    }
  }

  @Override
  public void setStateScale(Object scale) {
    final String methodName = "setStateScale";
    logger.logi(methodName, "Scale: " + scale);
    // Only a TemperatureScale is accepted; a null scale is logged and ignored, so the scale can
    // never become null.
    if (scale instanceof TemperatureScale) {
      this.mScale = (TemperatureScale) scale;
    } else {
      logger.loge(methodName, "Invalid State Scale provided: " + scale);
    }
  }

  @Override
  public Object getStateValue() {
    return mCookingTemperatureState;
  }

  @Override
  public Object getStateScale() {
    return mScale;
  }
}
