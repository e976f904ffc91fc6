package com.amazon.client.metrics.nexus;

/**
 * Config of the alarm scheduler: interval and Wi-Fi.
 */
public class AlarmUploadSchedulerConfig extends SchedulerConfig {

    private AlarmUploadSchedulerConfig() {
    }

    public AlarmUploadSchedulerConfig(long intervalSeconds, boolean requireWifiOnlyUpload) {
        super(intervalSeconds, requireWifiOnlyUpload);
    }
}
