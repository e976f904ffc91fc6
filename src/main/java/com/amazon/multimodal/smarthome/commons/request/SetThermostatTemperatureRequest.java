/*
 * Carries a thermostat temperature change for one entity. Only the entity is set at construction.
 * The target, lower and upper set points and the temperature scale stay null until their setters
 * run, so null marks any value the caller never supplied.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;

/**
 * To handle a ThermostatTemperatureMode change
 */
@SuppressWarnings({"unused"})
public class SetThermostatTemperatureRequest extends BaseSmartHomeRequest {

    private BaseSmartHomeEntity mBaseSmartHomeEntity;
    // Boxed Float rather than float, so an unset point reads as null instead of 0.
    private Float targetSetPoint;

    private Float lowerSetPoint;

    private Float upperSetPoint;
    // There is no default scale, so this is null until setTemperatureScale is called. Nothing here
    // converts the set points between scales.
    private TemperatureScale mTemperatureScale;

    public SetThermostatTemperatureRequest(final String name,
                                           final Context context,
                                           final SmartHomeOperationCallback smartHomeCallback,
                                           final BaseSmartHomeEntity baseSmartHomeEntity) {
        super(name, context, smartHomeCallback);
        mBaseSmartHomeEntity = baseSmartHomeEntity;
    }

    public BaseSmartHomeEntity getSmartHomeEntity() {
        return mBaseSmartHomeEntity;
    }

    public void setSmartHomeEntity(final BaseSmartHomeEntity baseSmartHomeEntity) {
        mBaseSmartHomeEntity = baseSmartHomeEntity;
    }

    public Float getTargetSetPoint() {
        return targetSetPoint;
    }

    // Despite the parameter name, this stores the target set point.
    public void setTargetSetPoint(final Float requestedState) {
        targetSetPoint = requestedState;
    }

    public Float getLowerSetPoint() {
        return lowerSetPoint;
    }

    public void setLowerSetPoint(Float lowerSetPoint) {
        this.lowerSetPoint = lowerSetPoint;
    }

    public Float getUpperSetPoint() {
        return upperSetPoint;
    }

    public void setUpperSetPoint(Float upperSetPoint) {
        this.upperSetPoint = upperSetPoint;
    }

    public void setTemperatureScale(final TemperatureScale temperatureScale) {
        mTemperatureScale = temperatureScale;
    }

    public TemperatureScale getTemperatureScale() {
        return mTemperatureScale;
    }
}
