/*
 * Abstract base for device filters; it adds nothing to Filter, so each subclass implements filter
 * itself.
 */
package com.amazon.multimodal.smarthome.commons.filter;

public abstract class DeviceFilter extends Filter {
}
