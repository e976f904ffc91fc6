/*
 * Result of a set-thermostat-mode request, built with the implicit no-argument constructor and
 * holding only the inherited outcome.
 */
package com.amazon.multimodal.smarthome.commons.response;

public class SetThermostatModeResponse extends BaseSmartHomeResponse{
    public void SetThermostatTemperatureResponse() {
        /**
         *Response for SetThermostatMode directive
         */
    }
}
