package amazon.fluid.app;

import amazon.fluid.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Alert dialog with a title, a message or custom view, an optional background view,
 * and positive/negative buttons shown either as text or as drawables.
 */
public class AlexaAlertDialog extends Dialog implements DialogInterface {

    private Window mWindow;
    private ScrollView mScrollView;
    private TextView mTitleView;
    private View mScrollDivider;
    private TextView mMessageView;
    private ViewGroup mCustomViewContainer;
    private ViewGroup mBackgroundViewContainer;
    private Button mButtonPositive;
    private Button mButtonNegative;
    private ImageButton mImageButtonPositive;
    private ImageButton mImageButtonNegative;

    private CharSequence mButtonPositiveText;
    private Drawable mButtonPositiveDrawable;
    private CharSequence mButtonPositiveContentDescription;
    private Message mButtonPositiveMessage;
    private CharSequence mButtonNegativeText;
    private Drawable mButtonNegativeDrawable;
    private CharSequence mButtonNegativeContentDescription;
    private Message mButtonNegativeMessage;

    private Handler mHandler;

    /**
     * Text and image buttons share this listener; a button is matched by identity, so either
     * variant of the positive or negative button sends the same message.
     */
    private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            // Each click sends a copy of the stored message, so the stored one can be reused on
            // later clicks and stays valid if the buttons are set up again.
            if ((v == mButtonPositive || v == mImageButtonPositive) && mButtonPositiveMessage != null) {
                m = Message.obtain(mButtonPositiveMessage);
            } else if ((v == mButtonNegative || v == mImageButtonNegative)
                    && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, AlexaAlertDialog.this)
                    .sendToTarget();
        }
    };

    private CharSequence mTitleText;
    private CharSequence mMessageText;
    private View mCustomView;
    private View mBackgroundView;
    private int mCustomViewLayoutResId;


    protected AlexaAlertDialog(Context context, int themeResId) {
        super(context, resolveDialogTheme(context, themeResId));
        init(context);
    }

    /**
     * The theme is always taken from the theme attribute here, and cancel settings are applied
     * before the window is set up in init.
     */
    protected AlexaAlertDialog(Context context, boolean cancelable,
                            OnCancelListener cancelListener) {
        super(context, resolveDialogTheme(context, 0));
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        init(context);
    }

    protected AlexaAlertDialog(Context context) {
        // The resolved id is at least 0x01000000, so the other constructor keeps it unchanged.
        this(context, resolveDialogTheme(context, 0));
    }

    private static int resolveDialogTheme(Context context, int resid) {
        // Any value below 0x01000000, such as 0, is not a full resource id, so the theme comes
        // from the f_dialogTheme attribute of the context's theme; a full id is used unchanged.
        if (resid < 0x01000000) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.f_dialogTheme, outValue, true);
            resid = outValue.resourceId;
        }
        return resid;
    }

    /**
     * The window is fetched here and kept; the views inside it are looked up only once onCreate
     * has set the content view.
     */
    private void init(Context context) {
        mWindow = getWindow();
        mHandler = new ButtonHandler(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog shows its own title view from its layout, so the window title is turned off;
        // this must come before the content view is set.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setContentView(amazon.fluid.alexa.R.layout.f_alexa_alert_dialog);
        setUpView();
    }


    /**
     * Runs once from onCreate, so fields set before then are applied here; later setTitle and
     * setMessage calls update the views directly, while setView, setBackgroundView and setButton
     * calls made after this only change fields.
     */
    private void setUpView() {
        mScrollView = mWindow.findViewById(amazon.fluid.alexa.R.id.f_scrollView);
        mTitleView = mWindow.findViewById(amazon.fluid.alexa.R.id.f_alertTitle);
        // Pushes a title set before the views existed into the title view now that it is found.
        setTitle(mTitleText);

        mBackgroundViewContainer = mWindow.findViewById(amazon.fluid.alexa.R.id.f_background_container);
        // A background view is added only if the layout has a container for it; otherwise it is
        // ignored.
        if (mBackgroundView != null && mBackgroundViewContainer != null) {
            mBackgroundViewContainer.addView(mBackgroundView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        mMessageView = mWindow.findViewById(amazon.fluid.alexa.R.id.f_message);
        mCustomViewContainer = mWindow.findViewById(amazon.fluid.alexa.R.id.f_custom_layout);
        // A custom view or a positive layout id replaces the message; the message is applied only
        // when neither is set.
        if (mCustomView != null || mCustomViewLayoutResId > 0) {
            setUpCustomView();
        } else {
            setMessage(mMessageText);
        }

        setUpButtons();
    }

    public void setBackgroundView(View backgroundView) {
        mBackgroundView = backgroundView;
    }

    private void setUpButtons() {
        // Image buttons are used only when a positive drawable is set and the layout has the image
        // button; otherwise text buttons are set up, even if drawables were given.
        if (mButtonPositiveDrawable != null && mWindow.findViewById(amazon.fluid.alexa.R.id.f_imageButtonPositive) != null) {
            setUpImageButtons();
        } else {
            setUpStandardButtons();
        }
    }

    private void setUpImageButtons() {
        // Both drawables use the two-button panel; with only the positive drawable, the single
        // image button is used and any negative button is not shown.
        if (mButtonPositiveDrawable != null && mButtonNegativeDrawable != null) {
            setUpImageButtonPanel();
        } else {
            mImageButtonPositive = mWindow.findViewById(amazon.fluid.alexa.R.id.f_imageButtonPositive);
            setUpImageButton(mImageButtonPositive, mButtonPositiveDrawable, mButtonPositiveContentDescription);
        }
    }

    private void setUpImageButtonPanel() {
        View buttonPanel = mWindow.findViewById(amazon.fluid.alexa.R.id.f_imageButtonPanel);
        buttonPanel.setVisibility(View.VISIBLE);
        mImageButtonPositive = mWindow.findViewById(amazon.fluid.alexa.R.id.f_image_button_positive);
        mImageButtonNegative = mWindow.findViewById(amazon.fluid.alexa.R.id.f_image_button_negative);

        setUpImageButton(mImageButtonPositive, mButtonPositiveDrawable, mButtonPositiveContentDescription);
        setUpImageButton(mImageButtonNegative, mButtonNegativeDrawable, mButtonNegativeContentDescription);
    }

    private void setUpImageButton(ImageButton imageButton, Drawable drawable, CharSequence contentDescription) {
        if (imageButton != null && drawable != null) {
            imageButton.setImageDrawable(drawable);
            imageButton.setContentDescription(contentDescription);
            imageButton.setOnClickListener(mButtonClickListener);
            imageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The negative button is set up first because its presence decides which positive button is
     * used: the one placed beside it, or the standalone one.
     */
    private void setUpStandardButtons() {
        boolean hasButtonNegative = false;
        View buttonPanel = mWindow.findViewById(amazon.fluid.alexa.R.id.f_buttonPanel);
        buttonPanel.setVisibility(View.VISIBLE);
        mButtonNegative = mWindow.findViewById(amazon.fluid.alexa.R.id.f_buttonNegative);
        if (mButtonNegative != null && mButtonNegativeText != null) {
            mButtonNegative.setOnClickListener(mButtonClickListener);
            mButtonNegative.setText(mButtonNegativeText);
            mButtonNegative.setVisibility(View.VISIBLE);
            hasButtonNegative = true;
        }

        if (hasButtonNegative) {
            mButtonPositive = mWindow.findViewById(amazon.fluid.alexa.R.id.f_buttonPositiveWithNegative);
        }

        // This is also reached when the layout has no positive button meant for use beside a
        // negative one.
        if (mButtonPositive == null) {
            mButtonPositive = mWindow.findViewById(amazon.fluid.alexa.R.id.f_buttonPositive);
        }

        // A button with no text stays in whatever visibility the layout gives it and gets no click
        // listener.
        if (mButtonPositive != null && mButtonPositiveText != null) {
            mButtonPositive.setText(mButtonPositiveText);
            mButtonPositive.setOnClickListener(mButtonClickListener);
            mButtonPositive.setVisibility(View.VISIBLE);
        }
    }

    private void setUpCustomView() {
        if (mCustomViewContainer != null) {
            final View customView;
            if (mCustomView != null) {
                customView = mCustomView;
            } else if (mCustomViewLayoutResId > 0) {
                final LayoutInflater inflater = LayoutInflater.from(mWindow.getContext());
                // Inflated against the container so its layout parameters are read, but not
                // attached, since it is added just below.
                customView = inflater.inflate(mCustomViewLayoutResId, mCustomViewContainer, false);
            } else {
                customView = null;
            }
            if (customView != null) {
                // The message view is hidden so the custom view takes its place; this assumes the
                // layout has the message view.
                mMessageView.setVisibility(View.GONE);
                mCustomViewContainer.addView(customView);
                mCustomViewContainer.setVisibility(View.VISIBLE);
            } else {
                // Neither a view nor a positive layout id was given, so the empty container is
                // hidden.
                mCustomViewContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title is stored so it can be applied when the title view is found in setUpView.
        mTitleText = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setMessage(CharSequence message) {
        // A null message hides the message view rather than showing it empty.
        mMessageText = message;
        if (mMessageView != null) {
            if (mMessageText != null) {
                mMessageView.setVisibility(View.VISIBLE);
                mMessageView.setText(message);
            } else {
                mMessageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set the view to display in that dialog.
     */
    public void setView(View view) {
        // A view and a layout id are exclusive; setting one clears the other, and the last call
        // wins.
        mCustomView = view;
        mCustomViewLayoutResId = 0;
    }

    /**
     * Set the view to display in that dialog.
     */
    public void setView(int layoutResId) {
        mCustomView = null;
        mCustomViewLayoutResId = layoutResId;
    }

    /**
     * Key events go to the scroll view first, so keys it consumes for scrolling never reach the
     * dialog's own key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (handleScroll(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (handleScroll(event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles scrolling when a key is pressed.
     *
     * @param event the key event to scroll from
     */
    private boolean handleScroll(KeyEvent event) {
        // Returns false before onCreate, when the scroll view has not been found yet.
        return mScrollView != null && mScrollView.executeKeyEvent(event);
    }


    /**
     * Sets the text and click listener of a button.
     *
     * @param whichButton Which button, can be one of
     *            {@link DialogInterface#BUTTON_POSITIVE}, or
     *            {@link DialogInterface#BUTTON_NEGATIVE}.
     * @param text The text to display in the button.
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     */
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        setButtonFields(whichButton, text, null, null, listener);
    }

    /**
     * Sets the drawable and click listener of a button.
     *
     * @param whichButton Which button, can be one of
     *            {@link DialogInterface#BUTTON_POSITIVE}, or
     *            {@link DialogInterface#BUTTON_NEGATIVE}.
     * @param drawable The drawable to display in the button.
     * @param contentDescription The content description for the button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     */
    public void setButton(int whichButton, Drawable drawable,CharSequence contentDescription, OnClickListener listener) {
        setButtonFields(whichButton, null, drawable, contentDescription, listener);
    }

    /**
     * Keeps the current text and replaces only the listener; any drawable and content description
     * set for that button are cleared.
     */
    public void setButtonListener(int whichButton, OnClickListener listener) {
        setButton(whichButton, getButtonText(whichButton), listener);
    }

    /**
     * Text and drawable are stored together, so setting one form of a button replaces the other
     * form already stored for it.
     */
    private void setButtonFields(int whichButton, CharSequence text, Drawable drawable, CharSequence contentDescription, OnClickListener listener) {
        Message msg = null;
        // With no listener the button still dismisses the dialog when clicked, but sends no click
        // message.
        if (listener != null) {
            // The message targets this dialog's handler, with the button constant as its code and
            // the listener as its object.
            msg = mHandler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                mButtonPositiveText = text;
                mButtonPositiveDrawable = drawable;
                mButtonPositiveContentDescription = contentDescription;
                mButtonPositiveMessage = msg;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                mButtonNegativeText = text;
                mButtonNegativeDrawable = drawable;
                mButtonNegativeContentDescription = contentDescription;
                mButtonNegativeMessage = msg;
                break;
            default:
                // Only the positive and negative buttons are stored; any other constant is
                // rejected.
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Gets one of the buttons used in the dialog.
     * <p>
     * If a button does not exist in the dialog, null will be returned.
     *
     * @param whichButton The identifier of the button that should be returned.
     * For example, this can be {@link DialogInterface#BUTTON_POSITIVE}.
     * @return The button from the dialog, or null if a button does not exist.
     */
    public Button getButton(int whichButton) {
        // Returns null until onCreate has set up the buttons, and for a text button when image
        // buttons are in use.
        switch (whichButton) {
            case BUTTON_POSITIVE:
                return mButtonPositive;
            case BUTTON_NEGATIVE:
                return mButtonNegative;
            default:
                return null;
        }
    }

    /**
     * Returns null when text buttons are in use or before onCreate.
     */
    public ImageButton getImageButton(int whichButton) {
        switch (whichButton) {
            case BUTTON_POSITIVE:
                return mImageButtonPositive;
            case BUTTON_NEGATIVE:
                return mImageButtonNegative;
            default:
                return null;
        }
    }

    private CharSequence getButtonText(int whichButton) {
        switch (whichButton) {
            case BUTTON_POSITIVE:
                return mButtonPositiveText;
            case BUTTON_NEGATIVE:
                return mButtonNegativeText;
            default:
                return null;
        }
    }

    /**
     * Clicks go through this handler rather than straight to the listener, so the listener runs
     * after the click has returned and before the dismiss message queued behind it.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS_DIALOG = 1;

        /**
         * The handler holds the dialog weakly, so a message still queued does not keep a dismissed
         * dialog alive; the listener may then receive null as its dialog.
         */
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // A click message carries its button constant as the message code and its listener as
            // the object; the dismiss message carries the dialog itself as the object.
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    /**
     * Holds the values set on a {@link Builder} until they are applied to an
     * {@link AlexaAlertDialog}.
     */
    private static class AlertParams {
        final Context mContext;
        CharSequence mTitle;
        CharSequence mMessage;
        CharSequence mPositiveButtonText;
        Drawable mPositiveButtonDrawable;
        CharSequence mPositiveButtonContentDescription;
        OnClickListener mPositiveButtonListener;
        CharSequence mNegativeButtonText;
        Drawable mNegativeButtonDrawable;
        CharSequence mNegativeButtonContentDescription;
        OnClickListener mNegativeButtonListener;
        CharSequence mNeutralButtonText;
        OnClickListener mNeutralButtonListener;
        boolean mCancelable;
        OnCancelListener mOnCancelListener;
        OnDismissListener mOnDismissListener;
        OnKeyListener mOnKeyListener;
        View mCustomView;
        View mBackgroundView;
        int mCustomViewLayoutResId;

        /**
         * Dialogs built from these values are cancelable unless the builder says otherwise.
         */
        AlertParams(Context context) {
            mContext = context;
            mCancelable = true;
        }

        void apply(AlexaAlertDialog dialog) {
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            // A button is set only if it has text or a drawable, so a listener given alone is not
            // applied.
            if (mPositiveButtonText != null || mPositiveButtonDrawable != null) {
                dialog.setButtonFields(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonDrawable, mPositiveButtonContentDescription, mPositiveButtonListener);
            }
            if (mNegativeButtonText != null || mNegativeButtonDrawable != null) {
                dialog.setButtonFields(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonDrawable, mNegativeButtonContentDescription, mNegativeButtonListener);
            }
            if (mNeutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText,
                        mNeutralButtonListener);
            }

            // A view takes priority over a layout id, matching setView on the dialog.
            if (mCustomView != null) {
                dialog.setView(mCustomView);
            } else if (mCustomViewLayoutResId != 0) {
                dialog.setView(mCustomViewLayoutResId);
            }

            dialog.setCancelable(mCancelable);
            // A cancelable dialog is also canceled by a touch outside it; a non-cancelable one
            // keeps the platform setting.
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            if (mOnCancelListener != null) {
                dialog.setOnCancelListener(mOnCancelListener);
            }
            if (mOnDismissListener != null) {
                dialog.setOnDismissListener(mOnDismissListener);
            }
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            // Must be applied before the dialog is shown, since the background view is added only
            // when the views are set up.
            if (mBackgroundView != null) {
                dialog.setBackgroundView(mBackgroundView);
            }
        }

    }

    /**
     * Builder class for {@link AlexaAlertDialog} objects.
     * <p>
     * This class uses the Builder pattern to set the various properties of an
     * {@code AlexaAlertDialog} object. Use {@link #Builder(Context)} for the default
     * theme, or {@link #Builder(Context, int)} if a custom theme is needed.
     *
     * To display the dialog, use {@link #show()}.
     */
    public static class Builder {
        private final AlertParams mAlertParams;
        private int mTheme;

        /**
         * Constructor using a context for this builder and the {@link AlexaAlertDialog}
         * it creates.  The default alert dialog theme will be used.
         * @param context the parent context
         */
        public Builder(Context context) {
            this(context, AlexaAlertDialog.resolveDialogTheme(context, 0));
        }

        /**
         * Constructor using a context and theme for this builder and the {@link AlexaAlertDialog}
         * it creates.
         *
         * @param context the parent context
         * @param theme the resource Id of the theme to apply to the alert dialog
         */
        public Builder(Context context, int theme) {
            // Uses a themed context so resources and views fetched through getContext match the
            // dialog's theme.
            mAlertParams = new AlertParams(new ContextThemeWrapper(context,
                    AlexaAlertDialog.resolveDialogTheme(context, theme)));
            // The raw theme value is kept; the dialog constructor resolves it again, so 0 still
            // selects the theme attribute.
            mTheme = theme;
        }

        /**
         * Returns a {@link Context} with the appropriate theme for dialogs created by this Builder.
         * Applications should use this Context for obtaining LayoutInflaters for inflating views
         * that will be used in the resulting dialogs, as it will cause views to be inflated with
         * the correct theme.
         *
         * @return A Context for built Dialogs.
         */
        public Context getContext() {
            return mAlertParams.mContext;
        }

        /**
         * Set the title using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(int titleId) {
            // Resolved now through the themed context, so the stored value is the text, not the
            // id.
            mAlertParams.mTitle = mAlertParams.mContext.getText(titleId);
            return this;
        }

        /**
         * Set the title displayed in the {@link Dialog}.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(CharSequence title) {
            mAlertParams.mTitle = title;
            return this;
        }

        /**
         * Set the message to display using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessage(int messageId) {
            mAlertParams.mMessage = mAlertParams.mContext.getText(messageId);
            return this;
        }

        /**
         * Set the message to display.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessage(CharSequence message) {
            mAlertParams.mMessage = message;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         * @param textId The resource id of the text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to
         *                 use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(int textId, final OnClickListener listener) {
            mAlertParams.mPositiveButtonText = mAlertParams.mContext.getText(textId);
            mAlertParams.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         * @param text The text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to
         *                 use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            mAlertParams.mPositiveButtonText = text;
            mAlertParams.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a drawable and listener to be invoked when the positive button of the dialog is pressed.
         * @param drawable The image to display in the positive button
         * @param contentDescription The content description of the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to
         *                 use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(Drawable drawable, CharSequence contentDescription, final OnClickListener listener) {
            mAlertParams.mPositiveButtonDrawable = drawable;
            mAlertParams.mPositiveButtonContentDescription = contentDescription;
            mAlertParams.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         * @param textId The resource id of the text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(int textId, final OnClickListener listener) {
            mAlertParams.mNegativeButtonText = mAlertParams.mContext.getText(textId);
            mAlertParams.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param drawable The image to display in the negative button.
         * @param contentDescription The content description for the negative button.
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(Drawable drawable, CharSequence contentDescription, final OnClickListener listener) {
            mAlertParams.mNegativeButtonDrawable = drawable;
            mAlertParams.mNegativeButtonContentDescription = contentDescription;
            mAlertParams.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         * @param text The text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            mAlertParams.mNegativeButtonText = text;
            mAlertParams.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set a custom view resource to be the contents of the Dialog.
         *
         * @param layoutResId resource identifier of a layout file that will be
         *                    used by the Dialog
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setView(int layoutResId) {
            mAlertParams.mCustomView = null;
            mAlertParams.mCustomViewLayoutResId = layoutResId;
            return this;
        }

        /**
         * Set a custom view to be the contents of the Dialog.
         *
         * @param view The view to be the contents of the Dialog
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setView(View view) {
            mAlertParams.mCustomView = view;
            mAlertParams.mCustomViewLayoutResId = 0;
            return this;
        }

        /**
         * Sets whether the Dialog is cancelable or not.  Default is true.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setCancelable(boolean cancelable) {
            mAlertParams.mCancelable = cancelable;
            return this;
        }

        /**
         * Sets the callback that will be called if the Dialog is canceled.
         * Even in a cancelable dialog, the dialog may be dismissed for reasons other than
         * being canceled or one of the supplied choices being selected.
         * If you are interested in listening for all cases where the dialog is dismissed
         * and not just when it is canceled, see
         * {@link #setOnDismissListener(android.content.DialogInterface.OnDismissListener)
         * setOnDismissListener}.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         * @see #setCancelable(boolean)
         * @see #setOnDismissListener(android.content.DialogInterface.OnDismissListener)
         */
        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            mAlertParams.mOnCancelListener = onCancelListener;
            return this;
        }

        /**
         * Sets the callback that will be called when the dialog is dismissed for any reason.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            mAlertParams.mOnDismissListener = onDismissListener;
            return this;
        }

        /**
         * Sets the callback that will be called if a key is dispatched to the dialog.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            mAlertParams.mOnKeyListener = onKeyListener;
            return this;
        }

        /**
         * Set a background view for the dialog.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setBackgroundView(View backgroundView) {
            mAlertParams.mBackgroundView = backgroundView;
            return this;
        }

        /**
         * Creates an {@link AlexaAlertDialog} with the arguments supplied to this builder.
         * <p>
         * Calling this method does not display the dialog. If no additional
         * processing is needed, {@link #show()} may be called instead to both
         * create and display the dialog.
         *
         * @return A {@link AlexaAlertDialog} with the given attributes.
         */
        public AlexaAlertDialog create() {
            // Each call builds a new dialog from the current values, so one builder can create
            // several dialogs.
            final AlexaAlertDialog dialog = new AlexaAlertDialog(mAlertParams.mContext, mTheme);
            mAlertParams.apply(dialog);
            return dialog;
        }

        /**
         * Creates an {@link AlexaAlertDialog} with the arguments supplied to this builder and
         * immediately displays the dialog.
         *
         * @return The {@link AlexaAlertDialog} created by the {@link Builder} is returned.
         */
        public AlexaAlertDialog show() {
            final AlexaAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
