package com.amazon.multimodal.smarthome.commons.metrics;

/*
 Constants used in the creation and capturing of Multimodal specific metrics
 */
public class MetricsConstant {
    /** The Metric name to be used when counting the number of times the User changes the state of a SmartHomeDevice */
    public static final String CHANGE_ACTION_NAME = "ChangeAction";
    /** The Metric name to be used when Measuring the Duration of a REST call */
    public static final String METHOD_NETWORK_CALL_DURATION = "NetworkCallDuration" ;
    /** The Metric name to be used when counting the number of times the User views a SmartHomeDevice
     * */
    public static final String VIEWCOUNT_COUNTER_NAME = "ViewCount";
    /** The Dimension Name to be used when capturing a change in state of a SmartHomeDevice that originated from the SmartHome Cloud*/
    public static final String CHANGE_FROM_CLOUD = "CloudChange";
    /** The Dimension Name to be used when capturing a change in state of a SmartHomeDevice that originated from the Device itself*/
    public static final String CHANGE_FROM_DEVICE = "DeviceChange";
}
