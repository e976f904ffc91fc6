/*
 * Holds a cooking mode capability state that starts as CookingMode.UNKNOWN. setStateValue accepts
 * only a CookingMode; any other value, null included, is logged as an error and the previous mode
 * is kept. The state has no scale, so setStateScale does nothing and getStateScale returns null.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.CookingMode;

public class CookingModeState extends SmartHomeEntityCapability {
  private static final SHLogger logger =
      new SHLogger(CommonsConstants.LOG_PREFIX, CookingModeState.class.getSimpleName());
  private CookingMode mCookingMode = CookingMode.UNKNOWN;

  @Override
  public void setStateValue(Object value) {
    final String methodName = "setStateValue";
    logger.logi(methodName, "Value: " + value);
    if (value instanceof CookingMode) {
      this.mCookingMode = (CookingMode) value;
    } else {
      logger.loge(methodName, "Invalid State Value provided: " + value);
    }
  }

  @Override
  public void setStateScale(Object scale) {}

  @Override
  public Object getStateValue() {
    return mCookingMode;
  }

  @Override
  public Object getStateScale() {
    return null;
  }
}
