/*
 * After each step, prints the newest dialog and the newest toast, each only once. The two static
 * fields remember what was last printed, compared by identity. Dialog text is looked up by
 * appcompat ids for an AlertDialog and by fluid ids otherwise. The window is saved through
 * Start.save under the owner's simple class name plus "-dialog". setUp does nothing.
 */
package com.amazon.multimodal.smarthome.harness;

import android.support.v7.app.AlertDialog;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The UI library's part of the start: prints the dialog and the banner that a step showed, and
 * saves the dialog's window as target/ACTIVITY-dialog.png.
 */
public final class FluidArea {
    private static Dialog sLastDialog;
    private static android.widget.Toast sLastToast;

    public static void setUp(Application app) {
    }

    public static void report(Application app) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog already printed or no longer showing is skipped, so the same dialog is not
        // reported again on later steps.
        if (dialog != null && dialog != sLastDialog && dialog.isShowing()) {
            sLastDialog = dialog;
            System.out.println("  dialog shown: " + text(dialog, android.support.v7.appcompat.R.id.alertTitle, amazon.fluid.R.id.f_alertTitle)
                    + " / " + text(dialog, android.R.id.message, amazon.fluid.R.id.f_message)
                    + (dialog instanceof AlertDialog ? " [" + ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]" : "")
                    + " -> " + Start.save(dialog.getWindow(), owner(dialog).getClass().getSimpleName() + "-dialog"));
        }
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != sLastToast) {
            sLastToast = toast;
            View message = toast.getView().findViewById(android.R.id.message);
            // If the toast's message view is missing or not a TextView, an empty text is printed.
            System.out.println("  banner shown: " + (message instanceof TextView ? ((TextView) message).getText() : ""));
        }
    }

    /** The activity whose window the dialog was shown over. */
    private static Context owner(Dialog dialog) {
        Context context = dialog.getContext();
        // Unwraps layers such as a theme wrapper until an Activity appears. If the chain ends
        // without one, the last context is returned and its class name labels the file.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static CharSequence text(Dialog dialog, int alertId, int fluidId) {
        // A missing view or one that is not a TextView yields "".
        View view = dialog.findViewById(dialog instanceof AlertDialog ? alertId : fluidId);
        return view instanceof TextView ? ((TextView) view).getText() : "";
    }
}
