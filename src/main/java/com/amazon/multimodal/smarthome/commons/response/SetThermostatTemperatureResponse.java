package com.amazon.multimodal.smarthome.commons.response;

/**
 * Shared by both target temperature directives; only the base fields apply.
 */
public class SetThermostatTemperatureResponse extends BaseSmartHomeResponse{

    /**
     * Response for ThermostatController SetTargetTemperature Directive: {SetTargetTemperature, AdjustTargetTemperature}
     */
    public SetThermostatTemperatureResponse() {

    }
}
