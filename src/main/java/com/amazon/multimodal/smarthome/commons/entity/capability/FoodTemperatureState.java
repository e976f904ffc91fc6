/*
 * Holds a food temperature value together with its temperature scale, starting at 0 with
 * TemperatureScale.UNKNOWN. Value and scale are set independently, and a rejected value or scale
 * is logged while the earlier one stays in place.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;

public class FoodTemperatureState extends SmartHomeEntityCapability {
  private static final SHLogger logger =
      new SHLogger(CommonsConstants.LOG_PREFIX, FoodTemperatureState.class.getSimpleName());
  private Float mFoodTemperatureState = new Float(0);
  private TemperatureScale mScale = TemperatureScale.UNKNOWN;

  @Override
  public void setStateValue(Object value) {
    final String methodName = "setStateValue";
    logger.logi(methodName, "Value: " + value);
    // A Float is stored as is and an Integer is converted, so 165 becomes 165.0; Double, Long,
    // String and null leave the old value.
    if (value instanceof Float) {
      this.mFoodTemperatureState = (Float) value;
    } else if (value instanceof Integer) {
      this.mFoodTemperatureState = new Float((Integer) value);
    } else {
      logger.loge(methodName, "Invalid State Value provided: " + value);
    }
  }

  @Override
  public void setStateScale(Object scale) {
    final String methodName = "setStateScale";
    logger.logi(methodName, "Scale: " + scale);
    // A null or non-TemperatureScale argument is rejected, so getStateScale never returns null.
    if (scale instanceof TemperatureScale) {
      this.mScale = (TemperatureScale) scale;
    } else {
      logger.loge(methodName, "Invalid State Scale provided: " + scale);
    }
  }

  @Override
  public Object getStateValue() {
    return mFoodTemperatureState;
  }

  @Override
  public Object getStateScale() {
    return mScale;
  }
}
