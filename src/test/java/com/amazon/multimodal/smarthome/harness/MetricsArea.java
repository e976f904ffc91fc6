package com.amazon.multimodal.smarthome.harness;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.amazon.client.metrics.thirdparty.GenericMetricsServiceAdapter;

import standin.EventUploadServer;
import standin.WeblabServer;

/**
 * The metrics area's part of the start: the metrics upload, backup upload and experiment
 * stand-ins up on this machine, with the settings pointing the code at them. Treatments that the
 * experiment stand-in allots come from the environment: WEBLAB_ALLOT="NAME=T2 NAME2=C".
 * After each step it prints what the stand-ins and the metrics service received and the jobs
 * scheduled.
 */
public final class MetricsArea {
    static EventUploadServer metricsUpload;
    static EventUploadServer backupUpload;
    static WeblabServer weblab;

    public static void setUp(Application app) throws Exception {
        metricsUpload = new EventUploadServer();
        backupUpload = new EventUploadServer();
        weblab = new WeblabServer();
        for (String stage : new String[] {"prod", "preprod"}) {
            System.setProperty("nexus.endpoint." + stage, metricsUpload.url());
        }
        for (String region : new String[] {"na", "eu", "fe"}) {
            System.setProperty("sushi.endpoint." + region, backupUpload.url());
        }
        for (String stage : new String[] {"prod", "gamma"}) {
            System.setProperty("weblab.endpoint." + stage, weblab.url());
        }
        String allot = System.getenv("WEBLAB_ALLOT");
        if (allot != null) {
            for (String item : allot.trim().split("\\s+")) {
                weblab.allot(item.substring(0, item.indexOf('=')), item.substring(item.indexOf('=') + 1));
            }
        }
    }

    public static void report(Application app) {
        metricsUpload.takeReceived().forEach(line -> System.out.println("  metrics upload received: " + line));
        backupUpload.takeReceived().forEach(line -> System.out.println("  backup upload received: " + line));
        weblab.takeReceived().forEach(line -> System.out.println("  weblab service received: " + line));
        GenericMetricsServiceAdapter.getInstance(app).takeRecorded()
                .forEach(line -> System.out.println("  metric recorded: " + line));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            System.out.println("  job scheduled: " + job.getService().getClassName() + " " + job.getExtras());
        }
    }
}
