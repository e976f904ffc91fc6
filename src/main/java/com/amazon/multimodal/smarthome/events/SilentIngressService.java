/*
 * Foreground service that is the entry point for smart-home requests. Intents carrying a "payload"
 * go straight to SmartHomeIntentHandler, while other starts prefetch device states and show the
 * dashboard. The dashboard comes from a cached directive when one exists, followed by a background
 * refresh of that cache. Otherwise the service registers a receiver and starts
 * SmartHomeDashboardActivity as a loading screen, then builds the dashboard once that activity's
 * onResume broadcasts the shared action back. Every start promotes the service to the foreground
 * when allowed and restarts a 30-second self-stop timer.
 */
package com.amazon.multimodal.smarthome.events;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.amazon.alexa.multimodal.service.utils.ForegroundServiceHelper;
import com.amazon.alexapfm.utils.DeviceUtils;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.utils.CommonUtils;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.commons.utils.VersionInfo;
import com.amazon.multimodal.smarthome.context.EventContextMetaData;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.SmartHomeGloriaDirectiveManager;
import com.amazon.multimodal.smarthome.presenters.utils.FetchStatesUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.WeblabUtil;

public class SilentIngressService extends Service {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            SilentIngressService.class.getSimpleName());
    private static final String ACTION = "com.amazon.gloria.smarthome.SMARTHOME";
    private static final String MULTIMODAL_SMARTHOME = "MULTIMODALSMARTHOME";
    /**
     * This notification id is used only on the pre-O foreground path; O and later take the id from
     * ForegroundServiceHelper.
     */
    private static final int FOREGROND_SERVICE_ID = 1605;
    /**
     * Milliseconds the service stays alive after its latest start command before exit runs, that
     * is 30 seconds.
     */
    private final int TIMEOUT_EXIT_DELAY = 30000;
    private Handler mHandler = new Handler();
    /**
     * Overwritten on every start command, so the receiver and the background cache refresh read
     * the "source" and "eventTime" extras of the most recent start, not necessarily the one that
     * triggered them.
     */
    private Intent startIntent;
    private long interactionStartTime;
    /**
     * The receiver is registered on the first lazy launch only, so each resume broadcast builds
     * the dashboard once.
     */
    private boolean mReceiverRegistered;

    public SilentIngressService() {

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        final String methodName = "onStartCommand";
        startIntent = intent;
        logger.methodEntry(methodName);
        final Context context = getApplicationContext();

        // The payload extra selects the directive path; for SIP starts, a missing eventTime falls
        // back to -1 and source may be null.
        if (intent.hasExtra("payload")) {
            // Process Gloria directives
            SmartHomeIntentHandler.handle(intent, getApplicationContext());
        } else {
            // handle ingress requests from SIP invocation
             FetchStatesUtils.preFetchStatesForRecents(EventHandlerUtils.createFetchStateEventContext(context,
                 startIntent.getStringExtra("source"), startIntent.getLongExtra("eventTime", -1L)), true);
            // The lazy path runs only when no cached dashboard could be shown; a cache hit has
            // already displayed the list and scheduled its refresh.
            if (!launchSmartHomeDashboardFromCache(context)) {
                logger.logi(methodName, "Cache not available, continuing with lazy launch");
                launchSmartHomeDashboard(context);
            }
        }

        startAsForeground(context);
        resetExitTimeout();

        return Service.START_NOT_STICKY;
    }

    /**
     * The receiver is registered before the activity starts because the activity's onResume
     * broadcast is what triggers invokeDashboard; a broadcast sent before registration would be
     * missed.
     */
    protected void launchSmartHomeDashboard(final Context context) {
        if (!mReceiverRegistered) {
            registerReceiver(receiver, new IntentFilter(ACTION));
            mReceiverRegistered = true;
        }
        showLoadingActivity(context);
    }

    /**
     * Returns true only when the directive manager showed the cached "GET_ENTITIES_MRU" list.
     * Either way it publishes exactly one count metric, hit or miss, under the versioned program
     * name.
     */
    protected boolean launchSmartHomeDashboardFromCache(final Context context) {
        String methodName = "launchSmartHomeDashboardFromCache";
        logger.methodEntry(methodName);

        // Show the dashboard directive from cache if it exists
        final boolean isDirectiveShown = SmartHomeGloriaDirectiveManager.getInstance().showListFromCache(context,
                "GET_ENTITIES_MRU",
                startIntent.getLongExtra("eventTime", -1L),
                startIntent.getStringExtra("source"));
        if (isDirectiveShown) {
            logger.logi(methodName, "Dashboard loaded from cache");
            updateLaunchDashboardCache(context);
            MetricsUtils.publishCountMetric(context,
                    "SH_EH_PkgName",
                    EventHandlerMetricUtils.getVersionedMetricProgramName(context),
                    "SmarthHomeDashboard",
                    "DashboardLaunchCacheHit");
        } else {
            logger.loge(methodName, "Cannot launch dashboard from cached directive");
            MetricsUtils.publishCountMetric(context,
                    "SH_EH_PkgName",
                    EventHandlerMetricUtils.getVersionedMetricProgramName(context),
                    "SmarthHomeDashboard",
                    "DashboardLaunchCacheMiss");
            return false;
        }
        return true;
    }

    /**
     * Builds the same event context as invokeDashboard but flags it as a cache-update directive
     * and runs it off the calling thread, so the cache shown now is refreshed for the next launch
     * without blocking this start.
     */
    protected void updateLaunchDashboardCache(final Context context) {
        // update the cache duly
        CommonUtils.runOnBGThread(new Runnable() {
            @Override
            public void run() {

                WeblabUtil.initWeblab(getApplicationContext(), null, false);

                // Create EventContextMetaData
                EventContextMetaData eventContextMetaData = new EventContextMetaData();
                eventContextMetaData.setSourceInfo(startIntent.getStringExtra("source"));
                eventContextMetaData.setEventTime(startIntent.getLongExtra("eventTime", -1L));
                // Both time fields take the same "eventTime" extra, which is -1 when absent.
                eventContextMetaData.setSipInvocationEventTime(startIntent.getLongExtra("eventTime", -1L));

                SmartHomeEventContext eventContext = SmartHomeEventContext.builder(context)
                        .withListToken(EventHandlerUtils.generateListToken("sip_list_template.json"))
                        .withContextMetaData(EventHandlerUtils.getMetaDataForUIMode(eventContextMetaData, context))
                        .withNavigationId("GET_ENTITIES_MRU")
                        .withIsUpdateCacheDirective(true)
                        .build();

                SmartHomeEventHandlerManager.getInstance().handle(eventContext, "");
            }
        });
    }

    /**
     * The service goes foreground only when EventHandlerUtils allows it; otherwise it stays a
     * background service that relies on the exit timer alone.
     */
    private void startAsForeground(Context context) {
        if (EventHandlerUtils.shouldStartSmartHomeForegroundService(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ForegroundServiceHelper fgServiceHelper = ForegroundServiceHelper.getInstance();
                startForeground(fgServiceHelper.getForegroundServiceNotificationId(),
                        fgServiceHelper.getForegroundServiceNotification(getApplicationContext()));
            } else {
                startForeground(FOREGROND_SERVICE_ID, buildForegroundNotification());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the receiver's thread after the dashboard activity has resumed. It builds a
     * "GET_ENTITIES_MRU" event context from the sip list template and the start intent's source
     * and time, and hands it to the handler manager as an ordinary request that is not a cache
     * update.
     */
    private void invokeDashboard(Context context) {
        final String methodName = "invokeDashboard";
        logger.methodEntry(methodName);

        // In case sysui intent comes before weblab.
        WeblabUtil.initWeblab(getApplicationContext(), null, false);

        // Create EventContextMetaData
        EventContextMetaData eventContextMetaData = new EventContextMetaData();
        eventContextMetaData.setSourceInfo(startIntent.getStringExtra("source"));
        eventContextMetaData.setEventTime(startIntent.getLongExtra("eventTime", -1L));
        eventContextMetaData.setSipInvocationEventTime(startIntent.getLongExtra("eventTime", -1L));

        SmartHomeEventContext eventContext = SmartHomeEventContext.builder(context)
                .withListToken(EventHandlerUtils.generateListToken("sip_list_template.json"))
                .withContextMetaData(EventHandlerUtils.getMetaDataForUIMode(eventContextMetaData, context))
                .withNavigationId("GET_ENTITIES_MRU")
                .withIsUpdateCacheDirective(false)
                .build();

        SmartHomeEventHandlerManager.getInstance().handle(eventContext, "");
    }

    private void exit() {
        logger.logi("exit", "Performing exit operation");
        stopForeground(true);
        stopSelf();
    }

    private void resetExitTimeout() {
        logger.logi("resetExitTimeout", "Setting Timeout for service");
        // Clearing every pending callback keeps at most one exit runnable queued, so each new
        // start moves the stop to 30 seconds after the latest start rather than the first.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logger.logi("resetExitTimeout", "Exiting service");
                exit();
            }
        }, TIMEOUT_EXIT_DELAY);
    }


    private void showLoadingActivity(Context context) {
        logger.logi("showLoadingActivity", "starting the activity");
        Intent sendIntent = new Intent(context, SmartHomeDashboardActivity.class);
        sendIntent.setAction(ACTION);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY keeps the loading activity out of the back stack once the user leaves it;
        // NEW_TASK is required because the start comes from a service context.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        logger.logi("showLoadingActivity", "Starting the LoadingActivity. Sending the intent.");
        context.startActivity(sendIntent);
    }

    /**
     * Receives the ACTION broadcast that SmartHomeDashboardActivity sends from onResume. The
     * dashboard is built only when the intent is non-null, the device is registered and the action
     * matches; an unregistered device gets the devices-not-found screen instead.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String methodName = "onReceive";

            // In case sysui intent comes before weblab.
            WeblabUtil.initWeblab(getApplicationContext(), null, false);

            if (intent == null) {
                logger.logwtf(methodName, "Dropping Event [Null Intent]");
            } else if (!DeviceUtils.isDeviceRegistered(context)) {
                // Check to make sure device is registered
                logger.loge(methodName, "Device not registered");
                FragmentUtils.showDevicesNotFoundErrorScreen(context);
            } else {
                logger.logd(methodName, "Intent Action: " + intent.getAction());
                if (!ACTION.equals(intent.getAction())) {
                    // Check to make sure we do nothing for action we are not interested in
                    logger.logwtf(methodName, "Dropping Event [Invalid Action received]");
                } else {
                    logger.logi(methodName, "Invoking Dashboard");
                    invokeDashboard(context);
                }
            }
        }
    };

    /**
     * Drops the foreground state on every destroy path, including a system stop that never went
     * through exit.
     */
    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
        logger.logi("onDestroy", "Destroying multimodal smarthome sysui listener");
    }

    /**
     * Builds an ongoing notification whose title, text and ticker all use the same fixed string.
     * On O and later a notification channel is created and assigned before build, because
     * notifications without a channel are not shown there.
     */
    private Notification buildForegroundNotification() {
        final Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder
                .setOngoing(true)
                .setContentTitle(MULTIMODAL_SMARTHOME)
                .setContentText(MULTIMODAL_SMARTHOME)
                .setSmallIcon(R.drawable.f_ic_smart_appliance)
                .setTicker(MULTIMODAL_SMARTHOME);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            EventHandlerUtils.createNotificationChannel(this);
            notificationBuilder.setChannelId("com.amazon.multimodal.smarthome");
        }

        return notificationBuilder.build();
    }

    private String getMetricProgramName(Context context) {
        return String.format(
                "%s_%s",
                "MultimodalSmartHome",
                VersionInfo.getInstance(context).getVersion()
        );
    }
}
