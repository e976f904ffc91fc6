package amazon.fluid.util;

import amazon.fluid.R;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * OnClickListener wrapper for views which contain multiple focusable items.
 * When content with multiple focusable items is being accessed in a non-touch mode, the item to be
 * activated becomes ambiguous. This wrapper provides more explicit access to focusable items
 * in this scenario.
 *
 * When run in a non-touch mode and multiple focusable items are present, this wrapper will display
 * a selection dialog with the text/contentDescription of each of the clickable items. Selecting one
 * of these will cause the click of that elements, otherwise no action will be performed.
 *
 * When run in touch mode or when there is only one or less clickable elements, this wrapper will
 * invoke the provided click listener.
 */
public class MultipleFocusableOnClickListener implements View.OnClickListener {

    /**
     * Tag used by every log call in this class, including those made from the static helpers
     * shared with the item click listener.
     */
    private static final String LOG_TAG = MultipleFocusableOnClickListener.class.getName();

    /**
     * Joins the separate accessibility event texts of one view into a single dialog label, e.g.
     * "Play" and "Song" become "Play Song".
     */
    private static final String DEFAULT_SEPARATOR = " ";

    private final View.OnClickListener mWrappedListener;

    private String mRowDescription;

    /**
     * Uses no row description, so the root entry falls back to the generic select-row string when
     * it has no text of its own.
     */
    public MultipleFocusableOnClickListener(View.OnClickListener wrapped) {
        this(wrapped, null);
    }

    public MultipleFocusableOnClickListener(View.OnClickListener wrapped, String rowDescription) {
        // Failing here keeps onClick from having to check for a missing listener on every click.
        if (wrapped == null) {
            throw new IllegalArgumentException("Wrapped listener is required");
        }
        mWrappedListener = wrapped;
        mRowDescription = rowDescription;
    }

    public void setRowDescription(String rowDescription) {
        mRowDescription = rowDescription;
    }

    public String getRowDescription() {
        return mRowDescription;
    }

    @Override
    public final void onClick(View v) {
        if (v.isInTouchMode()) {
            // When in touch mode, no need for any special treatment.
            mWrappedListener.onClick(v);
        } else {
            // On non-touch mode, enter more complex logic to determine the correct item and
            // to handle multi-focusability of the content.
            handleClick(v, mRowDescription, new ClickCallback() {
                @Override
                public void performClickOnOriginalView(View originalView) {
                    mWrappedListener.onClick(originalView);
                }
            });
        }
    }

    /**
     * Shared with MultipleFocusableOnItemClickListener. The callback decides what clicking the
     * root view means, so both list rows and plain views reuse the same selection dialog.
     */
    static void handleClick(View clickedView, String rowDescription, final ClickCallback clickCallback) {
        // Attempt to find all clickable items in the view.
        final HashMap<Object, CharSequence> clickableDescriptions = new LinkedHashMap<Object, CharSequence>();
        // A LinkedHashMap keeps discovery order, so dialog index "which" lines up with the key
        // order used to resolve the selection. The root is always added first.
        extractClickableItemsFromView(clickedView, clickableDescriptions, true, rowDescription);

        // The root is always included, so size 1 means the root alone and the original click runs
        // without a dialog.
        if (clickableDescriptions.size() <= 1) {
            // No ambiguous case. With one or less clickable items assume the provided handler
            // should be invoked.
            clickCallback.performClickOnOriginalView(clickedView);
        } else {
            // Multiple clickable items were determined, provide a selection to perform the
            // intended click.
            Resources resources = clickedView.getContext().getResources();
            String select_option = resources.getString(R.string.f_multiple_focusable_select_option);
            // Values come out in the same insertion order as keySet() below; this index alignment
            // is what lets "which" map back to a key.
            CharSequence[] values = clickableDescriptions.values().toArray(
                    new CharSequence[clickableDescriptions.size()]);
            new AlertDialog.Builder(clickedView.getContext())
                    .setTitle(select_option)
                    .setItems(values, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Keys are taken in the same order as the values shown in the dialog,
                            // so index "which" picks the matching item.
                            Object[] objects = clickableDescriptions.keySet().toArray();
                            if (which >= objects.length) {
                                // Should not happen as long as the array from above is mapping properly
                                Log.e(LOG_TAG, "Selected item that doesn't have a match in the set, " +
                                        "which: " + which + ", descriptions: " + objects.length);
                            } else {
                                Object clickedObject = objects[which];
                                // Identity comparison, because the root view is itself one of the
                                // map keys.
                                if (clickedObject == clickedView) {
                                    // The parent was selected, invoke the original handler
                                    clickCallback.performClickOnOriginalView(clickedView);
                                } else {
                                    performClick(clickedObject, clickedView);
                                }
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Recursive depth-first walk. Views that are not visible, together with their whole subtree,
     * contribute nothing.
     */
    @TargetApi(15)
    private static void extractClickableItemsFromView(View view,
                                               HashMap<Object, CharSequence> clickableDescriptions,
                                               boolean isRoot, String rowDescription) {
        if (view.getVisibility() == View.VISIBLE) {
            // The root is added even when it is not clickable, so the dialog always offers the row
            // itself as one option.
            if (view.isClickable() || isRoot) {
                // Add view
                CharSequence displayedDescription = getDisplayedDescription(view, isRoot, rowDescription);
                // Keys are either Views or ClickableSpans; performClick handles exactly these two
                // kinds. A key that is added twice keeps its first position.
                clickableDescriptions.put(view, displayedDescription);
            }

            if (Build.VERSION.SDK_INT >= 15 && view instanceof TextView) {
                // Only exists on 15+, add until version check can be removed
                TextView textView = (TextView) view;
                CharSequence text = textView.getText();
                if (text instanceof Spanned) {
                    // Spanned allows for embedded, clickable items within it so process this
                    // view's text and see if any spanned items exist that can be clicked

                    Spanned spannedDescription = (Spanned)text;
                    // Each span's label is the text it covers, e.g. a span over characters 4 to 9
                    // of "Tap here now" is labelled "here ".
                    ClickableSpan[] spans = spannedDescription.getSpans(0, spannedDescription.length(), ClickableSpan.class);
                    for (ClickableSpan span : spans) {
                        int start = spannedDescription.getSpanStart(span);
                        int end = spannedDescription.getSpanEnd(span);
                        clickableDescriptions.put(span, spannedDescription.subSequence(start, end));
                    }
                }
            }

            if (view instanceof ViewGroup) {
                int childCount = ((ViewGroup) view).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // Children are never roots, so they are listed only when clickable themselves.
                    extractClickableItemsFromView(((ViewGroup) view).getChildAt(i), clickableDescriptions, false, rowDescription);
                }
            }
        }
    }

    /**
     * rowView is passed to span clicks because ClickableSpan.onClick expects a view, and the item
     * has none of its own.
     */
    private static void performClick(Object itemToClick, View rowView) {
        if (itemToClick instanceof View) {
            ((View) itemToClick).performClick();
        } else if (itemToClick instanceof ClickableSpan) {
            ((ClickableSpan) itemToClick).onClick(rowView);
        } else {
            Log.e(LOG_TAG, "Did not know how to perform click for item: " + itemToClick);
        }
    }

    /**
     * Label order: accessibility event content, then the view's content description, then the row
     * description or a default string for the root, else the class name.
     */
    private static CharSequence getDisplayedDescription(View view, boolean isRoot, String rowDescription) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        view.onInitializeAccessibilityEvent(event);
        view.onPopulateAccessibilityEvent(event);
        CharSequence eventDescription = getEventDescription(event);
        // Recycled only after the description has been read from the event.
        event.recycle();
        if (TextUtils.isEmpty(eventDescription)) {
            // Fall back to text based property view
            eventDescription = view.getContentDescription();
        }
        if (TextUtils.isEmpty(eventDescription)) {
            if (isRoot) {
                if (TextUtils.isEmpty(rowDescription)) {
                    // Supply default text for root view
                    eventDescription = view.getContext().getString(R.string.f_multiple_focusable_select_row);
                } else {
                    eventDescription = rowDescription;
                }
            } else {
                // Not great 2nd option for some of the widgets (radio buttons), but best we have otherwise
                eventDescription = view.getClass().getName();
                Log.w(LOG_TAG, "Displaying description using classname. This should be updated to have a content description");
            }
        }
        return eventDescription;
    }

    /**
     * An explicit content description wins; otherwise the non-empty event texts are joined with a
     * single space and empty ones are skipped.
     */
    private static CharSequence getEventDescription(AccessibilityEvent event) {
        CharSequence contentDescription = event.getContentDescription();
        if (TextUtils.isEmpty(contentDescription)) {
            StringBuilder aggregator = new StringBuilder();
            List<CharSequence> eventTexts = event.getText();
            for (CharSequence eventText : eventTexts) {
                if (!TextUtils.isEmpty(eventText)) {
                    if (aggregator.length() > 0) {
                        aggregator.append(DEFAULT_SEPARATOR);
                    }
                    aggregator.append(eventText);
                }
            }
            // May return an empty builder, which the caller treats as empty and then falls back.
            contentDescription = aggregator;
        }
        return contentDescription;
    }

    /**
     * Lets callers define what clicking the root means, for example routing it through
     * onItemClick.
     */
    interface ClickCallback {
        void performClickOnOriginalView(View view);
    }
}
