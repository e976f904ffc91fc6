/*
 * Holds a thermostat's lower, upper and target set points as strings, together with their
 * temperature scale, as a plain mutable value carrier with getters, setters and a bracketed
 * toString for logging.
 */
package com.amazon.multimodal.smarthome.context.data;

import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;

public class ThermostatData {
    /**
     * These initial values never survive construction, because the only constructor assigns all
     * four fields; a null argument stays null rather than falling back to the empty string or
     * UNKNOWN.
     */
    private String targetSetPoint = "";
    private String upperSetPoint = "";
    private String lowerSetpoint = "";
    private TemperatureScale temperatureScale = TemperatureScale.UNKNOWN;

    public ThermostatData(final String lowerSetpoint, final String upperSetPoint, final String targetSetPoint,
                          final TemperatureScale temperatureScale) {
        this.lowerSetpoint = lowerSetpoint;
        this.upperSetPoint = upperSetPoint;
        this.targetSetPoint = targetSetPoint;
        this.temperatureScale = temperatureScale;
    }

    public String getTargetSetPoint() {
        return targetSetPoint;
    }

    public void setTargetSetPoint(String targetSetPoint) {
        this.targetSetPoint = targetSetPoint;
    }

    public String getLowerSetpoint() {
        return lowerSetpoint;
    }

    public void setLowerSetpoint(String lowerSetpoint) {
        this.lowerSetpoint = lowerSetpoint;
    }

    public String getUpperSetPoint() {
        return upperSetPoint;
    }

    public void setUpperSetPoint(String upperSetPoint) {
        this.upperSetPoint = upperSetPoint;
    }

    public TemperatureScale getTemperatureScale() {
        return temperatureScale;
    }

    public void setTemperatureScale(TemperatureScale temperatureScale) {
        this.temperatureScale = temperatureScale;
    }

    /**
     * Produces text such as "Target set point: [72], Lower set point: [68], Upper set point: [76],
     * Scale: [<scale>]", which lists lower before upper in a different order from the
     * constructor's arguments.
     */
    @Override
    public String toString() {
        return "Target set point: [" + targetSetPoint + "], Lower set point: [" + lowerSetpoint + "], Upper set point:" +
                " ["
                + upperSetPoint + "], Scale: [" + temperatureScale + "]";
    }
}
