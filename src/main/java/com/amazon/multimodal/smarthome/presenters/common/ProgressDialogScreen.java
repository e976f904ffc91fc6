/*
 * Modal progress dialog that shows a layout with an optional message and enforces a minimum
 * display time. onStart records when it appeared. dismissDialog then closes it at once, or
 * schedules the close for the rest of the delay, and calls the callback in either case. The back
 * button is ignored, so dismissDialog or dismiss is the only way to close it.
 */
package com.amazon.multimodal.smarthome.presenters.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.constants.CommonConstants;

public class ProgressDialogScreen extends AlertDialog {

    private static final SHLogger logger =
            new SHLogger(CommonConstants.LOG_PREFIX, ProgressDialogScreen.class.getName());

    private final Context mContext;
    private final long mDialogDismissDelayInMS;
    private final String mDialogTitleText;
    private final int mResourceId;

    // Stores the time in ms when the dialog was last started.
    private long mDialogDisplayStartTime;

    public ProgressDialogScreen(Context context,
                                long dialogDismissDelayInMS) {
        this(context, dialogDismissDelayInMS, null);
    }

    public ProgressDialogScreen(Context context,
                                long dialogDismissDelayInMS,
                                String dialogTitleText) {
        // Uses progress_dialog_details as the default layout. A null title leaves the layout's own
        // message text in place.
        this(context, dialogDismissDelayInMS, dialogTitleText, R.layout.progress_dialog_details);
    }

    public ProgressDialogScreen(Context context,
                                long dialogDismissDelayInMS,
                                String dialogTitleText,
                                int resource) {
        super(context);
        mContext = context;
        mDialogDismissDelayInMS = dialogDismissDelayInMS;
        mDialogTitleText = dialogTitleText;
        mResourceId = resource;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.methodEntry("onCreate");
        super.onCreate(savedInstanceState);

        if (mContext == null) {
            logger.loge("onCreate", "Null values passed for either context or inflater.");
        } else {
            // Any custom resource must contain a TextView with id progress_dialog_message, because
            // it is looked up and read below even when no title was given.
            View view = LayoutInflater.from(mContext).inflate(
                    mResourceId,
                    null);

            logger.logi("onCreate", "dialog title text is " + mDialogTitleText);
            if (mDialogTitleText != null) {
                TextView textView = (TextView) view.findViewById(R.id.progress_dialog_message);
                textView.setText(mDialogTitleText);
            }

            setContentView(view);

            final View test = view;
            TextView tv = (TextView) test.findViewById(R.id.progress_dialog_message);
            logger.logi("onCreate", "text is " + tv.getText());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        logger.methodEntry("onStart");
        // Reset on every show, using elapsedRealtime, which is monotonic and unaffected by
        // wall-clock changes.
        mDialogDisplayStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Must be called on a thread with a Looper, normally the UI thread, because new Handler()
     * binds to the caller's looper. Example: with a 1500 ms delay and a call 400 ms after start,
     * dismissal is posted 1100 ms later. A call at 2000 ms dismisses at once. If the dialog was
     * never started, the start time is 0, so the elapsed time is the whole uptime and dismissal is
     * immediate.
     */
    public void dismissDialog(final ProgressDialogDismissedCallback callback) {
        logger.methodEntry("dismissDialog", "Dismissing progress dialog!! ");

        long timeElapsed = SystemClock.elapsedRealtime() - mDialogDisplayStartTime;
        // An elapsed time exactly equal to the delay takes the posted branch with a 0 ms wait.
        if (timeElapsed > mDialogDismissDelayInMS) {
            dismiss();
            if (callback != null) {
                callback.onProgressDialogDismissed();
            }
        } else {
            long remainingTime = mDialogDismissDelayInMS  - timeElapsed;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    // The callback always runs after dismiss, in both branches, so the listener
                    // sees the dialog already closed.
                    if (callback != null) {
                        callback.onProgressDialogDismissed();
                    }
                }
            }, remainingTime);
        }
    }

    @Override
    public void onBackPressed() {
        // To prevent user from closing the dialog with the back button.
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Notified once the dialog has been closed through dismissDialog.
     */
    public interface ProgressDialogDismissedCallback {
        public void onProgressDialogDismissed();
    }
}
