/*
 * Builds the Fluid-styled feedback that smart home presenters show: short and long banners, an
 * error banner whose text and metric both come from an ErrorInfo.ErrorCode, a no-Wi-Fi alert
 * dialog, and curved scroll indicators for small screens. An error code goes through
 * getErrorNotificationMessage, which first publishes a HandledError count metric named by
 * getMetricStringFromErrorCode and then maps the code to a string resource, so every message
 * lookup is also counted. The dialog path runs getMultimodalAlertDialog, then createNoWifiDialog,
 * then buildDialog, and its buttons either launch a settings intent through startIntent or cancel
 * the dialog. The scroll helpers act only when the small_screen boolean resource is true. They
 * wire scroll listeners that copy offset, extent and range into a CircleOnLineIndicator, and touch
 * listeners that show it.
 */
package com.amazon.multimodal.smarthome.presenters.utils;

import amazon.fluid.alexa.R;
import amazon.fluid.app.AlexaAlertDialog;
import amazon.fluid.app.AlexaAlertDialog.Builder;
import amazon.fluid.widget.CircleOnLineIndicator;
import amazon.fluid.widget.FluidToast.Banner;
import amazon.fluid.widget.VerticalScrollingListView;
import amazon.fluid.widget.VerticalScrollingScrollView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.Toast;

import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.common.NotificationBanner;

/**
 * A utility class for the Fluid elements used in the SmartHome presenter module.
 */
public class FluidLibUtils {

    /**
     * Key that getMultimodalAlertDialog recognises; it is the only case in its switch, so any
     * other key value yields null.
     */
    public static final int NO_WIFI_DIALOG_KEY = 0;
    private static String TAG = FluidLibUtils.class.getSimpleName();
    private final static SHLogger logger = new SHLogger(
            "MULTIMODALSMARTHOMEPRESENTERS: ", FluidLibUtils.class.getSimpleName());

    /**
     * Shared by every dialog built here as the negative-button handler. It calls cancel() rather
     * than dismiss(), so an OnCancelListener set on the dialog also runs when the user presses
     * this button, not only on back or outside touch.
     */
    private static final OnClickListener DEFAULT_CANCEL_LISTENER = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, final int which) {
            dialog.cancel();
        }
    };

    /**
     * Creates an {@link AlexaAlertDialog} given the appropriate key.
     *
     * @param key The key associated with the dialog you would like to create.
     * @param cancelListener A listener that runs when the dialog is canceled.
     * @param context The context in which the application is running.
     * @return An instance of the {@link AlexaAlertDialog} that corresponds to the given key.
     */
    public static AlexaAlertDialog getMultimodalAlertDialog(final int key,
            DialogInterface.OnCancelListener cancelListener, final Context context) {

        // Stays null when the key matches no case, so callers must null-check the result.
        AlexaAlertDialog dialog = null;

        switch (key) {
            case NO_WIFI_DIALOG_KEY:
                dialog = createNoWifiDialog(context);
                // createNoWifiDialog always returns builder.create(), so the dialog is non-null
                // here. The cancel listener is attached after creation and also fires from the
                // negative button, because DEFAULT_CANCEL_LISTENER cancels.
                if (cancelListener != null) {
                    dialog.setOnCancelListener(cancelListener);
                }
                break;

        }

        return dialog;
    }

    /**
     * Creates a {@link amazon.fluid.widget.FluidToast Fluid Toast} given the application's context and the desired message.
     *
     * @param context The context in which the application is running.
     * @param messageText A descriptive summary of the toast's message.
     */
    public static void createToast(Context context, CharSequence messageText) {
        // Toast.LENGTH_SHORT is passed as the Banner duration; createLongToast differs only by
        // passing LENGTH_LONG.
        final Banner toast = Banner.makeText(context, messageText, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Creates a {@link amazon.fluid.widget.FluidToast Fluid Toast} given the application's context and the desired message.
     *
     * @param context The context in which the application is running.
     * @param messageText A descriptive summary of the toast's message.
     */
    public static void createLongToast(Context context, CharSequence messageText) {
        final Banner toast = Banner.makeText(context, messageText, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Creates a {@link NotificationBanner Notification Banner} given the application's context and the errorCode.
     *
     * @param context The context in which the application is running.
     * @param errorCode Error code associated with an exception sent by the cloud.
     */
    public static void createErrorNotificationToast(Context context, ErrorInfo.ErrorCode errorCode) {
        // The code is logged on entry, before the lookup below publishes its metric.
        logger.methodEntry("createErrorNotificationToast", "ErrorCode: " + errorCode);
        // This lookup also publishes the HandledError metric, so each notification shown is
        // counted once.
        String textMessage = getErrorNotificationMessage(context, errorCode);
        // The duration is always LENGTH_LONG. An unmapped code still shows a banner, with empty
        // text.
        final NotificationBanner toast = NotificationBanner.makeText(context, textMessage, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Gets the error message associated with a given error code. If you would like to change wich error messages to show to the user, add the error message string to your app and add the string Id in
     * here
     *
     * @param context The application context.
     * @param errorCode Error code associated with an exception sent by the cloud.
     * @return Error message associated with the given error code.
     */
    public static String getErrorNotificationMessage(Context context, ErrorInfo.ErrorCode errorCode) {
        String textMessage;
        // The metric is published before the switch, so it is sent even for codes whose message
        // falls to the default case. errorCode must not be null, because switching on a null enum
        // throws NullPointerException before any text is chosen.
        publishMetricForHandledErrors(context, errorCode);
        // Several codes share one message. For example, ENDPOINT_BUSY and INVALID_DIRECTIVE both
        // resolve to errormessage_device_unreachable_error, while the metric keeps them apart as
        // EndpointBusy and InvalidDirective.
        switch (errorCode) {
            case FAILED_REQUEST_TIMED_OUT:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_network_connection_issue);
                break;
            case FAILED_NAME_EMPTY:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.name_empty_error);
                break;
            case FAILED_NAME_ALREADY_EXISTS:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.name_already_exists_error);
                break;
            case FAILED_SERVER_ERROR:
            case FAILED_CLIENT_ERROR:
            case FAILED_UNKNOWN_ERROR:
            case FAILURE_TO_SEND:
            case MISSING_CAPABILITY:
            case INTERNAL_ERROR:
            case JSONEXCEPTION:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.error_general);
                break;
            case APPLIANCEDRIVERHOSTINGSERVICEEXCEPTION:
            case ENDPOINT_UNREACHABLE:
            case BRIDGE_UNREACHABLE:
            case ENDPOINT_BUSY:
            case INCOMPATIBLEAPPLIANCEDRIVERRESPONSEEXCEPTION:
            case INVALID_DIRECTIVE:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_device_unreachable_error);
                break;
            case GROUP_ENDPOINT_UNREACHABLE:
            case GROUP_BRIDGE_UNREACHABLE:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_group_device_not_reachable_error);
                break;
            case GROUP_CONTROL_PARTIALLY_SUCCESSFUL:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_group_device_not_reachable_partial_success_error);
                break;
            case ALREADY_IN_OPERATION:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_device_already_in_use);
                break;
            case NO_SUCH_ENDPOINT:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_device_not_exists_error);
                break;
            case AMAZONBRIDGEOFFLINEEXCEPTION:
            case AMZN_BRIDGE_ISSUE:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_amazonbridgeoffline);
                break;
            case ENDPOINT_LOW_POWER:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_battery_low);
                break;
            case EXPIRED_AUTHORIZATION_CREDENTIAL:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_skill_unresponsive);
                break;
            case FIRMWARE_OUT_OF_DATE:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_firmware_update_required);
                break;
            case HARDWARE_MALFUNCTION:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_device_malfunction);
                break;
            case INVALID_VALUE:
            case RATE_LIMIT_EXCEEDED:
            case UNWILLING_TO_SET_VALUE:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_unsupported_requested_value_for_device);
                break;
            case APPLIANCEDRIVERHOSTINGSERVICECLIENTEXCEPTION:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_server_unresponsive);
                break;
            case TEMPERATURE_VALUE_OUT_OF_RANGE:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_temperature_out_of_range);
                break;
            case RequestedSetpointsTooCloseException:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_setpoints_too_close);
                break;
            case CONSENT_NOT_GRANTED:
                textMessage = context.getString(com.amazon.multimodal.smarthome.presenters.R.string.errormessage_consent_not_granted);
                break;
            // Codes not listed above, such as any newly added enum constant, produce an empty
            // string rather than a resource lookup.
            default:
                textMessage = "";
                break;
        }
        return textMessage;
    }

    /**
     * Gets metric string from the corresponding ErrorCode.
     *
     * @param errorCode Error Code associated with an exception sent by the cloud.
     * @return Metric string associated with the given error code.
     */
    public static String getMetricStringFromErrorCode(ErrorInfo.ErrorCode errorCode) {
        // The initial value is the fallback for any code without its own case. For example,
        // TEMPERATURE_VALUE_OUT_OF_RANGE, RequestedSetpointsTooCloseException and
        // CONSENT_NOT_GRANTED have specific user messages but are counted here as UnknownError.
        String metricStringForHandledError = "UnknownError";
        // There is no default branch, so the initial value above is returned for unmatched codes.
        // A null errorCode throws NullPointerException at this switch.
        switch (errorCode) {
            case FAILED_REQUEST_TIMED_OUT:
                metricStringForHandledError = "NetworkIssue";
                break;
            case FAILED_NAME_EMPTY:
                metricStringForHandledError = "EmptyNameInput";
                break;
            case FAILED_NAME_ALREADY_EXISTS:
                metricStringForHandledError = "NameAlreadyExists";
                break;
            case FAILED_SERVER_ERROR:
                metricStringForHandledError = "ServerError";
                break;
            case FAILED_CLIENT_ERROR:
                metricStringForHandledError = "ClientError";
                break;
            case FAILED_UNKNOWN_ERROR:
                metricStringForHandledError = "UnknownError";
                break;
            case FAILURE_TO_SEND:
                metricStringForHandledError = "FailureToSend";
                break;
            case MISSING_CAPABILITY:
                metricStringForHandledError = "MissingCapability";
                break;
            case INTERNAL_ERROR:
                metricStringForHandledError = "InternalError";
                break;
            case JSONEXCEPTION:
                metricStringForHandledError = "JsonException";
                break;
            case APPLIANCEDRIVERHOSTINGSERVICEEXCEPTION:
                metricStringForHandledError = "ApplianceDriverHostingServiceException";
                break;
            case ENDPOINT_UNREACHABLE:
                metricStringForHandledError = "EndpointUnreachable";
                break;
            case BRIDGE_UNREACHABLE:
                metricStringForHandledError = "BridgeUnreachable";
                break;
            case ENDPOINT_BUSY:
                metricStringForHandledError = "EndpointBusy";
                break;
            case INCOMPATIBLEAPPLIANCEDRIVERRESPONSEEXCEPTION:
                metricStringForHandledError = "IncompatibleApplianceDriverResponseException";
                break;
            case INVALID_DIRECTIVE:
                metricStringForHandledError = "InvalidDirective";
                break;
            case GROUP_ENDPOINT_UNREACHABLE:
                metricStringForHandledError = "EndpointUnreachableGroup";
                break;
            case GROUP_BRIDGE_UNREACHABLE:
                metricStringForHandledError = "BridgeUnreachableGroup";
                break;
            case GROUP_CONTROL_PARTIALLY_SUCCESSFUL:
                metricStringForHandledError = "GroupControlPartialSuccessful";
                break;
            case ALREADY_IN_OPERATION:
                metricStringForHandledError = "AlreadyInOperation";
                break;
            case NO_SUCH_ENDPOINT:
                metricStringForHandledError = "NoSuchEndpoint";
                break;
            case AMAZONBRIDGEOFFLINEEXCEPTION:
                metricStringForHandledError = "AmazonBridgeOfflineException";
                break;
            case AMZN_BRIDGE_ISSUE:
                metricStringForHandledError = "AmazonBridgeIssue";
                break;
            case ENDPOINT_LOW_POWER:
                metricStringForHandledError = "EndpointLowPower";
                break;
            case EXPIRED_AUTHORIZATION_CREDENTIAL:
                metricStringForHandledError = "ExpiredAuthorizationCredential";
                break;
            case FIRMWARE_OUT_OF_DATE:
                metricStringForHandledError = "FirmwareOutOfDate";
                break;
            case HARDWARE_MALFUNCTION:
                metricStringForHandledError = "HardwareMalfunction";
                break;
            case INVALID_VALUE:
                metricStringForHandledError = "InvalidValue";
                break;
            case RATE_LIMIT_EXCEEDED:
                metricStringForHandledError = "RateLimitExcedded";
                break;
            case UNWILLING_TO_SET_VALUE:
                metricStringForHandledError = "UnwillingToSetValue";
                break;
            case APPLIANCEDRIVERHOSTINGSERVICECLIENTEXCEPTION:
                metricStringForHandledError = "ApplianceDriverHostingServiceClientException";
                break;
        }

        return metricStringForHandledError;
    }

    /**
     * Called only from getErrorNotificationMessage; it counts under the HandledError name with the
     * per-code metric string.
     */
    private static void publishMetricForHandledErrors(Context context, ErrorInfo.ErrorCode errorCode) {
        MetricsUtils.publishCountMetric(context, "com.amazon.gloria.smarthome", "MultiModalSmartHome",
                "HandledError", getMetricStringFromErrorCode(errorCode));
    }

    /**
     * Same as the handled-error metric but for state-read failures: the name is StatesHandledError
     * and the value gets a GetStateFailure_ prefix. For example, ENDPOINT_BUSY is published as
     * GetStateFailure_EndpointBusy.
     */
    public static void publishMetricForStateHandledErrors(Context context, ErrorInfo.ErrorCode errorCode) {
        MetricsUtils.publishCountMetric(context, "com.amazon.gloria.smarthome", "MultiModalSmartHome",
                "StatesHandledError", "GetStateFailure_" + getMetricStringFromErrorCode(errorCode));
    }

    /**
     * No-op unless the small_screen boolean resource is true. The indicator is looked up by id
     * inside view, while the RecyclerView is passed directly. A missing indicator or null
     * RecyclerView is skipped by the null check in the setup method.
     */
    public static void curvedScrollBarRecyclerView(Context context, View view, RecyclerView recyclerView, int circleIndicatingId) {
        if (context.getResources().getBoolean(com.amazon.multimodal.smarthome.presenters.R.bool.small_screen)) {
            CircleOnLineIndicator circleOnLineIndicator = view.findViewById(circleIndicatingId);
            setupCurvedScrollbarRecyclerView(context, circleOnLineIndicator, recyclerView);
        }
    }

    /**
     * Each call adds another scroll listener rather than replacing one, so a RecyclerView should
     * be set up once. The touch listener, in contrast, replaces any earlier OnTouchListener on the
     * view.
     */
    private static void setupCurvedScrollbarRecyclerView(Context context, final CircleOnLineIndicator circleOnLineIndicator, RecyclerView recyclerView) {
        if (recyclerView != null && circleOnLineIndicator != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Any scroll state change, including the start of a drag or a fling, re-shows
                    // the indicator. Unlike the ScrollView and ListView setups, it is not shown up
                    // front.
                    circleOnLineIndicator.show();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The three compute* values are read fresh on every scroll callback, so the
                    // indicator tracks content size changes as well as position.
                    int verticalScrollViewExtent = recyclerView.computeVerticalScrollExtent();
                    int verticalScrollViewScrollOffset = recyclerView.computeVerticalScrollOffset();
                    int verticalScrollViewRange = recyclerView.computeVerticalScrollRange();
                    circleOnLineIndicator.setExtents(verticalScrollViewScrollOffset, verticalScrollViewExtent, verticalScrollViewRange);
                }
            });

            // Touch events are passed to the gesture detector first.
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureListener());
            // Every touch goes through the detector. When GestureListener reports an event as
            // handled, this listener returns true and the view's own onTouchEvent is skipped for
            // that event.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

        }
    }

    /**
     * No-op unless small_screen is true. Both views are found by id under view; if either is
     * absent, setupCurvedScrollbar does nothing.
     */
    public static void curvedScrollBar(Context context, View view, int scrollViewId, int circleIndicatingId) {
        if (context.getResources().getBoolean(com.amazon.multimodal.smarthome.presenters.R.bool.small_screen)) {
            CircleOnLineIndicator circleOnLineIndicator = view.findViewById(circleIndicatingId);
            VerticalScrollingScrollView scrollView = view.findViewById(scrollViewId);
            setupCurvedScrollbar(circleOnLineIndicator, scrollView);
        }
    }

    /**
     * The ListView is cast to VerticalScrollingListView, so on small screens it must be that
     * subclass or a ClassCastException is thrown. The cast also picks the ListView overload of
     * setupCurvedScrollbar.
     */
    public static void curvedScrollBar(Context context, View view, ListView listView, int circleIndicatingId) {
        if (context.getResources().getBoolean(com.amazon.multimodal.smarthome.presenters.R.bool.small_screen)) {
            CircleOnLineIndicator circleOnLineIndicator = view.findViewById(circleIndicatingId);
            setupCurvedScrollbar(circleOnLineIndicator, (VerticalScrollingListView) listView);
        }
    }

    /**
     * Sets curved scroll indicator for views with a scrollview.
     */
    private static void setupCurvedScrollbar(final CircleOnLineIndicator circleOnLineIndicator, final VerticalScrollingScrollView scrollView) {
        if (scrollView != null && circleOnLineIndicator != null) {
            // The ViewTreeObserver callback fires when anything in the view tree scrolls, not only
            // this view. Each call reads this view's offset, extent and range again, so the
            // indicator always reflects this view. Repeated setup adds duplicate listeners.
            addScrollChangedListenerWhileAttached(scrollView, new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int verticalScrollViewExtent = scrollView.computeVerticalScrollExtent();
                    int verticalScrollViewScrollOffset = scrollView.computeVerticalScrollOffset();
                    int verticalScrollViewRange = scrollView.computeVerticalScrollRange();
                    circleOnLineIndicator.setExtents(verticalScrollViewScrollOffset, verticalScrollViewExtent, verticalScrollViewRange);
                }
            });
            // The indicator is shown immediately at setup, before any scroll happens, and
            // touchListener re-shows it on every touch.
            circleOnLineIndicator.show();
            touchListener(scrollView, circleOnLineIndicator);
        }
    }

    /**
     * Sets curved scroll indicator for views with a ListView.
     */
    private static void setupCurvedScrollbar(final CircleOnLineIndicator circleOnLineIndicator, final VerticalScrollingListView listView) {
        if (listView != null && circleOnLineIndicator != null) {
            // Same tree-wide scroll callback as the ScrollView version, reading the ListView's own
            // offset, extent and range.
            addScrollChangedListenerWhileAttached(listView, new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int verticalScrollViewExtent = listView.computeVerticalScrollExtent();
                    int verticalScrollViewScrollOffset = listView.computeVerticalScrollOffset();
                    int verticalScrollViewRange = listView.computeVerticalScrollRange();
                    circleOnLineIndicator.setExtents(verticalScrollViewScrollOffset, verticalScrollViewExtent, verticalScrollViewRange);
                }
            });
            circleOnLineIndicator.show();
            touchListener(listView, circleOnLineIndicator);
        }
    }

    /**
     * Keeps the listener on the window's observer only while the view is attached, so a fragment
     * view that is destroyed and built again does not leave its old listener behind.
     */
    private static void addScrollChangedListenerWhileAttached(View view,
            final ViewTreeObserver.OnScrollChangedListener listener) {
        if (view.isAttachedToWindow()) {
            view.getViewTreeObserver().addOnScrollChangedListener(listener);
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnScrollChangedListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnScrollChangedListener(listener);
            }
        });
    }

    /**
     * This replaces any OnTouchListener already set on the view, because a View holds only one.
     */
    private static void touchListener(View scrollView, final CircleOnLineIndicator circleOnLineIndicator) {
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                circleOnLineIndicator.show();
                // Returning false leaves the event unconsumed, so the view still scrolls normally
                // after the indicator is shown.
                return false;
            }
        });
    }

    /**
     * Creates the dialog shown when there is no Wi-Fi connection.
     *
     * @param context The context in which the application is running.
     */
    public static AlexaAlertDialog createNoWifiDialog(final Context context) {
        Resources resources = context.getResources();
        Builder builder = new Builder(context);

        // Title, message and button labels come from the Fluid library's R, not the presenters
        // module's R.
        String title = resources.getString(R.string.f_no_wifi_title);
        String message = resources.getString(R.string.f_no_wifi_message);
        String affirm = resources.getString(R.string.f_wifi_settings);
        String negate = resources.getString(R.string.f_no_wifi_cancel);

        // The target action string is read from a resource only when the button is pressed;
        // context is captured for that later call.
        OnClickListener affirmListener = new OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                startIntent(context, context.getResources().getString(amazon.fluid.R.string.f_wifi_settings_intent));
            }
        };

        // The negative button gets DEFAULT_CANCEL_LISTENER, so pressing it cancels the dialog and
        // triggers any OnCancelListener set later by getMultimodalAlertDialog.
        buildDialog(builder, title, message, affirm, affirmListener, negate, DEFAULT_CANCEL_LISTENER);
        return builder.create();
    }

    /**
     * Sets only the title, message and positive button; the seven-argument overload builds on this
     * and adds the negative button.
     */
    private static void buildDialog(Builder dialogBuilder, String title, String message, String positive, DialogInterface.OnClickListener posListener) {
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positive, posListener);
    }

    private static void buildDialog(Builder dialogBuilder, String title, String message, String positive, OnClickListener posListener, String negative, OnClickListener negListener) {
        buildDialog(dialogBuilder, title, message, positive, posListener);
        dialogBuilder.setNegativeButton(negative, negListener);
    }

    /**
     * intentString is used as an Intent action, so whichever activity answers that action is
     * launched.
     */
    private static void startIntent(Context context, String intentString) {
        try {
            Intent i = new Intent(intentString);
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
            // starting an activity from a non-Activity context without it throws.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            logger.loge("startIntent", "Couldn't find activity", ex);
        }
    }

    /**
     * Decides which touches the RecyclerView's OnTouchListener reports as handled.
     */
    private static class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is what lets the GestureDetector go on to recognise later
            // gestures such as flings. It also makes the touch listener consume the down event.
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        /**
         * A fling counts as handled only when it moves right or stays still horizontally and its
         * horizontal speed is at least its vertical speed. For example, velocityX 800 with
         * velocityY 300 returns true. velocityX -800 returns false, and velocityX 200 with
         * velocityY 900 returns false, so mostly vertical flings are left unconsumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (velocityX < 0 || Math.abs(velocityX) < Math.abs(velocityY)) {
                return false;
            }
            return true;
        }
    }
}
