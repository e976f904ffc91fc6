/*
 * Collects one line of text through the soft keyboard and returns it to the calling activity. The
 * nested Builder writes the text, hint, input type and IME options into intent extras and starts
 * the activity for a result. On creation the activity copies those extras onto the edit text, and
 * on every resume it hides its content. It then posts two delayed tasks: one focuses the editor and shows the
 * keyboard, the other fades the content back in. A confirming editor action finishes with
 * RESULT_OK and the text; the nav icon or the private back action finishes with RESULT_CANCELED.
 */
package amazon.fluid.activity;

import amazon.fluid.alexa.R;
import amazon.fluid.util.ThemeManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Activity that shows the soft keyboard for an editor and returns the entered text as its result.
 */
public class KeyboardProxyActivity extends Activity {
    public static final int DEFAULT_IME_OPTIONS = EditorInfo.IME_ACTION_DONE;
    public static final int DEFAULT_INPUT_TYPE = EditorInfo.TYPE_CLASS_TEXT;
    /**
     * Intent String extra used for returning the contents of the edit text if a user has confirmed the input.
     */
    public static final String RESULT_TEXT_ENTERED = String.format("%s.TEXT_ENTERED", KeyboardProxyActivity.class.getSimpleName());
    /**
     * Every extra key is the simple class name plus a suffix, for example
     * "KeyboardProxyActivity.TEXT", so caller and activity always agree on the keys.
     */
    private static final String TAG = KeyboardProxyActivity.class.getSimpleName();
    private static final String DEFAULT_PRIVATE_IME_OPTIONS = "BackAction";
    private static final String DEFAULT_HINT = "";
    private static final String DEFAULT_TEXT = "";
    /**
     * Private IME action used for detecting a cancel event.
     */
    private static final int PRIVATE_IME_ACTION_BACK_BUTTON = 536870913;
    /**
     * String extra used for setting the initial text in the editor.
     */
    private static final String EXTRA_TEXT = String.format("%s.TEXT", KeyboardProxyActivity.class.getSimpleName());
    /**
     * String extra used for setting the hint in the editor.
     */
    private static final String EXTRA_HINT = String.format("%s.HINT", KeyboardProxyActivity.class.getSimpleName());
    /**
     * Integer extra used for setting the input type for the editor.
     */
    private static final String EXTRA_INPUT_TYPE = String.format("%s.INPUT_TYPE", KeyboardProxyActivity.class.getSimpleName());
    /**
     * Integer extra used for setting the ime actions for the editor.
     */
    private static final String EXTRA_IME_OPTIONS = String.format("%s.IME_OPTIONS", KeyboardProxyActivity.class.getSimpleName());
    /**
     * Integer extra used for setting the delay for showing the soft keyboard.
     */
    private static final String EXTRA_SHOW_KEYBOARD_DELAY = String.format("%s.SHOW_KEYBOARD_DELAY", KeyboardProxyActivity.class.getSimpleName());
    /**
     * The Builder never writes EXTRA_SHOW_KEYBOARD_DELAY, so intents built by it always fall back
     * to this 200 ms value.
     */
    private static final int DEFAULT_SHOW_KEYBOARD_DELAY_MILLIS = 200;
    /**
     * With the defaults, focusing runs at 200 ms and the fade-in starts at 1000 ms, finishing at
     * 1333 ms.
     */
    private static final int FALLBACK_VISIBILITY_DELAY_MILLIS = 1000;
    private static final int FALLBACK_VISIBILITY_ANIMATION_DURATION_MILLIS = 333;
    private View mContentView;
    private EditText mEditText;
    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the inflated views pick it up.
        ThemeManager themeManager = new ThemeManager(this);
        setTheme(themeManager.getRecommendedTheme());
        
        setContentView(R.layout.f_activity_keyboard_proxy);
        // This is the window's root content container; onResume fades its alpha.
        mContentView = findViewById(android.R.id.content);
        mEditText = findViewById(R.id.f_edit_text);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // This runs once at creation, so typed text is kept when the activity resumes.
        // It assumes the intent carries extras.
        bindEditTextAttributes(mEditText, getIntent().getExtras());

        View navIcon = findViewById(R.id.f_nav_icon);
        // If the layout has no nav icon, only the private back editor action can cancel.
        if (navIcon != null) {
            navIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithCancelled();
                }
            });
        } else {
            Log.w(TAG, "Unable to find the navIcon from the layout. No cancel action will be set on the fallback option. Users could get stuck.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Content starts hidden and is faded in after a fallback delay.
        mContentView.setAlpha(0f);


        final int showKeyboardDelay = getIntent().getIntExtra(EXTRA_SHOW_KEYBOARD_DELAY, DEFAULT_SHOW_KEYBOARD_DELAY_MILLIS);
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusKeyboard(mEditText, mInputMethodManager);
            }
        }, showKeyboardDelay);

        // This task keeps the focus on the editor and then animates alpha from 0 to 1.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.requestFocus();

                //Forcing a view to a visible state in the event the transition fails or is too slow.
                mContentView.animate().alpha(1f).setDuration(FALLBACK_VISIBILITY_ANIMATION_DURATION_MILLIS).start();
            }
        }, FALLBACK_VISIBILITY_DELAY_MILLIS);
    }

    /**
     * Absent keys fall back to the defaults. For example, with no EXTRA_INPUT_TYPE the editor uses
     * TYPE_CLASS_TEXT and the action defaults to IME_ACTION_DONE.
     */
    private void bindEditTextAttributes(EditText editText, Bundle attributes) {
        editText.setHint(attributes.getCharSequence(EXTRA_HINT, DEFAULT_HINT));
        editText.setImeOptions(attributes.getInt(EXTRA_IME_OPTIONS, DEFAULT_IME_OPTIONS));
        editText.setInputType(attributes.getInt(EXTRA_INPUT_TYPE, DEFAULT_INPUT_TYPE));
        editText.setText(attributes.getCharSequence(EXTRA_TEXT, DEFAULT_TEXT));
        editText.setPrivateImeOptions(DEFAULT_PRIVATE_IME_OPTIONS);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every confirming action (go, search, send, next, done) returns the current text,
                // whichever one was configured.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        finishWithOk(v.getText().toString());
                        break;
                    case PRIVATE_IME_ACTION_BACK_BUTTON:
                        finishWithCancelled();
                        break;
                    // Any other action ID, such as IME_ACTION_PREVIOUS or IME_ACTION_NONE, is not
                    // handled by the listener.
                    default:
                        return false;
                }
                // Returning true consumes the action, so the editor applies no default handling.
                return true;
            }
        });
    }

    private void focusKeyboard(EditText editText, InputMethodManager inputMethodManager) {
        //Clearing focus prior to requesting it again.
        editText.clearFocus();
        editText.requestFocus();

        inputMethodManager.showSoftInput(editText, 0);
        // This places the cursor after any prefilled text; for "abc" the selection index is 3.
        editText.setSelection(editText.getText().length());
    }

    private void finishWithOk(String text) {
        Intent data = new Intent();
        // Callers read the text from the result intent under RESULT_TEXT_ENTERED.
        data.putExtra(RESULT_TEXT_ENTERED, text);
        setResult(RESULT_OK, data);
        finish();
    }

    private void finishWithCancelled() {
        // Callers get a non-null result intent that has no RESULT_TEXT_ENTERED extra.
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * Fields start at the activity's defaults, so an unset builder opens an empty text editor with
     * a Done action.
     */
    public static class Builder {
        private Activity mActivity;
        private CharSequence mText = DEFAULT_TEXT;
        private CharSequence mHint = DEFAULT_HINT;
        private int mInputType = DEFAULT_INPUT_TYPE;
        private int mImeOptions = DEFAULT_IME_OPTIONS;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder setHint(CharSequence hint) {
            mHint = hint;
            return this;
        }

        public Builder setInputType(int inputType) {
            mInputType = inputType;
            return this;
        }

        public Builder setImeOptions(int imeOptions) {
            mImeOptions = imeOptions;
            return this;
        }

        public void startActivityForResult() {
            Intent intent = new Intent(mActivity, KeyboardProxyActivity.class);
            // A null text or hint is replaced with an empty string before it is put into the
            // intent.
            intent.putExtra(EXTRA_TEXT, mText != null ? mText : DEFAULT_TEXT);
            intent.putExtra(EXTRA_HINT, mHint != null ? mHint : DEFAULT_HINT);
            // Only negative values fall back to the defaults; for example, -1 becomes
            // TYPE_CLASS_TEXT, while 0 is passed through unchanged.
            intent.putExtra(EXTRA_INPUT_TYPE, mInputType > -1 ? mInputType : DEFAULT_INPUT_TYPE);
            intent.putExtra(EXTRA_IME_OPTIONS, mImeOptions > -1 ? mImeOptions : DEFAULT_IME_OPTIONS);
            // The layout resource ID is used as the request code, so onActivityResult must compare
            // against R.layout.f_activity_keyboard_proxy to recognise this result.
            mActivity.startActivityForResult(intent, R.layout.f_activity_keyboard_proxy);
        }
    }
}
