/*
 * Creates EditText views and binds input type, maximum length and three events: text changed, done
 * key and back key. init reads the properties. bind blocks view events, runs the text-view
 * binding, applies the edit-text properties and unblocks. Each event gets either a framework
 * listener that emits a ViewEvent, when the caller passes an EventListener, or a call to the
 * caller's onBind. The text watcher is stored in a view tag, so repeated binds of one view reuse
 * it instead of adding more. EditTextWrapper lets scripts focus the field and show the soft
 * keyboard.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.amazon.gloria.R;
import com.amazon.gloria.Script;
import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.AndroidIntent;
import com.amazon.gloria.property.AndroidIntentProperty;
import com.amazon.gloria.property.IntegerProperty;
import com.amazon.gloria.property.MappedProperty;
import com.amazon.gloria.resources.Ids;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON key:
 * <li>
 * <p><b>Android View</b>: {@code android.widget.EditText}</p>
 * <p><b>Json type</b>: {@code EditText}</p>
 * </li>
 * <p>
 * EditText:
 * <h3>Content</h3>
 * <ul>
 * <li>inputType</li>
 * <li>maxLength</li>
 * <p/>
 * <li>onTextChanged</li>
 * <li>onDoneKey</li>
 * <li>onBackKey</li>
 * </ul>
 * </p>
 * <p>{@inheritDoc}</p>
 */
public class ProtoEditText extends ProtoTextView {

    private final static boolean DEBUG = false;

    /**
     * Event names sent through ViewEvent by the listeners below.
     */
    public static final String EVENT_TEXT_CHANGED = "TextChanged";
    public static final String EVENT_DONE_KEY = "DoneKey";
    public static final String EVENT_BACK_KEY = "BackKey";

    /**
     * Template keys whose intents are attached to those events.
     */
    public static final String PROPERTY_ON_TEXT_CHANGED = "onTextChanged";
    public static final String PROPERTY_ON_DONE_KEY = "onDoneKey";
    public static final String PROPERTY_ON_BACK_KEY = "onBackKey";

    /**
     * OnEditorActionListener compares the IME action id with this value to raise EVENT_BACK_KEY;
     * the field is public and not final.
     */
    public static int IME_ACTION_BACK_BUTTON = 536870913;

    // allow templates to refer to editText input types by these key strings
    private static final Map<String, Integer> sInputType = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    static {
        // Each value ORs an InputType class with a variation or flag; for example,
        // "numberDecimalSigned" is TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_SIGNED |
        // TYPE_NUMBER_FLAG_DECIMAL. Lookups ignore case.
        sInputType.put("date", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        // "dateTime" is the bare datetime class with no variation bits.
        sInputType.put("dateTime", InputType.TYPE_CLASS_DATETIME);
        sInputType.put("time", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
        sInputType.put("number", InputType.TYPE_CLASS_NUMBER);
        sInputType.put("numberSigned", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        sInputType.put("numberDecimal", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        sInputType.put("numberDecimalSigned", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        sInputType.put("numberPassword", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        sInputType.put("phone", InputType.TYPE_CLASS_PHONE);
        sInputType.put("text", InputType.TYPE_CLASS_TEXT);
        sInputType.put("textEmailAddress", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        sInputType.put("textEmailSubject", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
        sInputType.put("textFilter", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        sInputType.put("textLongMessage", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
        sInputType.put("textPassword", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        sInputType.put("textPersonName", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        sInputType.put("textPhonetic", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PHONETIC);
        sInputType.put("textPostalAddress", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        sInputType.put("textShortMessage", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        sInputType.put("textUri", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        sInputType.put("textVisiblePassword", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        sInputType.put("textWebEditText", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
        sInputType.put("textWebEmailAddress", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        sInputType.put("textWebPassword", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        // Combines the text class with a flag rather than a variation.
        sInputType.put("textNoSuggestions", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public static final String TYPE = "EditText";
    public static final Class<? extends View> VIEW_CLASS = android.widget.EditText.class;
    private MappedProperty<Integer> mInputType;
    private IntegerProperty mMaxLength;
    private AndroidIntentProperty mOnDoneKeypress;
    private AndroidIntentProperty mOnTextChanged;
    private AndroidIntentProperty mOnBackKeypress;

    public ProtoEditText(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        super.init(context, metrics);
        // The template's "inputType" string resolves through sInputType to the bit mask passed to
        // setInputType.
        mInputType = MappedProperty.create(mTemplate, "inputType", sInputType);
        mMaxLength = IntegerProperty.create(mTemplate, "maxLength");
        mOnDoneKeypress = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_DONE_KEY);
        mOnTextChanged = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_TEXT_CHANGED);
        mOnBackKeypress = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_BACK_KEY);
    }

    //
    // nb: bind() does not check values for style, they should be set in the constructor
    @Override
    public android.widget.EditText inflate(Context context) {
        android.widget.EditText editText;
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup parent = ensureDummyParent(context);
            editText = (android.widget.EditText)inflater.inflate(mLayoutResId, parent, false);
        } else {
            editText = new android.widget.EditText(context, null,
                    mStyleResId != 0 ? 0 : android.R.attr.editTextStyle, mStyleResId);
        }
        return editText;
    }

    //
    // currently listener can be null, a ViewFactory.EventListener (internal view) or a ViewFactory.Listener (composite core view)
    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        // The block is taken before super.bind, so the inherited text binding also runs inside it.
        Object block = ViewEvent.block(view);
        try {
        super.bind(view, data, listener);
        // Non-EditText views still got the parent binding, and they must be unblocked here before
        // the early return.
        if (!(view instanceof android.widget.EditText)) {
            ViewEvent.unblock(view, block);
            return;
        }
        android.widget.EditText editText = (android.widget.EditText) view;
        if (ready(mInputType, data)) {
            editText.setInputType(mInputType.get(data, mAttributes));
        }
        if (ready(mMaxLength, data)) {
            int length = mMaxLength.get(data, mAttributes);
            // setFilters replaces the whole filter array, so any earlier filters on the view are
            // dropped; maxLength 10 leaves a single LengthFilter(10).
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
        if (ready(mOnDoneKeypress, data)) {
            AndroidIntent doneData = mOnDoneKeypress.get(data, mAttributes);
            if (listener instanceof ViewFactory.EventListener) {
                // The listener carries the done-key intent and emits EVENT_DONE_KEY when the IME
                // reports IME_ACTION_DONE.
                OnEditorActionListener.assign(editText, true, doneData);
            } else if (listener != null) {
                listener.onBind(editText, mOnDoneKeypress.getKey(), doneData);
            }
        }
        if (ready(mOnTextChanged, data)) {
            AndroidIntent textData = mOnTextChanged.get(data, mAttributes);
            if (listener instanceof ViewFactory.EventListener) {
                // assign reuses a watcher already tagged on this view and only swaps its data.
                OnTextChangedWatcher.assign(editText, textData);
            } else if (listener != null) {
                listener.onBind(editText, mOnTextChanged.getKey(), textData);
            }
        }
        if (ready(mOnBackKeypress, data)) {
            AndroidIntent backData = mOnBackKeypress.get(data, mAttributes);
            if (listener instanceof ViewFactory.EventListener) {
                // Shares the done key's listener, which picks the event by the action id it
                // receives.
                OnEditorActionListener.assign(editText, false, backData);
            } else if (listener != null) {
                listener.onBind(editText, mOnBackKeypress.getKey(), backData);
            }
        }
        } catch (JSONException e) {
            ViewEvent.unblock(view, block);
            throw e;
        }
        // Every path that reaches the EditText branch ends here with the same token.
        ViewEvent.unblock(view, block);
    }

    /**
     * @hide
     */
    @Script.Wrapper(android.widget.EditText.class)
    public static class EditTextWrapper extends ProtoTextView.TextViewWrapper {

        /**
         * The keyboard is requested only if requestFocus succeeds and the input method service is
         * available; flags 0 ask for no special behavior.
         */
        @Script.METHOD
        public static void showSoftInput(android.widget.EditText editText) {
            if (editText.requestFocus()) {
                InputMethodManager imm =
                        (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    Log.d(ProtoBase.TAG, "script invoking soft keyboard on edit text");
                    imm.showSoftInput(editText, 0);
                }
            }
        }
    }

    /**
     * TextWatcher that emits EVENT_TEXT_CHANGED after every edit, carrying the bound intent as
     * data and the view's full current text as the extra.
     */
    private static class OnTextChangedWatcher implements TextWatcher {

        private final TextView mTextView;
        /**
         * Not final, so a rebind can update the event payload without registering a second
         * watcher.
         */
        private Object mData;

        public static void assign(TextView v, Object o) {
            // If the tag slot already holds a watcher, only its data changes. Otherwise a new
            // watcher is stored there and registered. Binding one view twice therefore still sends
            // one event per edit.
            Object tag = v.getTag(R.id.text_view_watcher_tag);
            if (tag instanceof OnTextChangedWatcher) {
                OnTextChangedWatcher watcher = (OnTextChangedWatcher) tag;
                watcher.mData = o;
            } else {
                OnTextChangedWatcher watcher = new OnTextChangedWatcher(v, o);
                v.setTag(R.id.text_view_watcher_tag, watcher);
                v.addTextChangedListener(watcher);
            }
        }

        private OnTextChangedWatcher(TextView textView, Object data) {
            mTextView = textView;
            mData = data;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The extra is read from the view's getText rather than from the Editable argument.
            ViewEvent.obtain(mTextView, EVENT_TEXT_CHANGED)
                    .setData(mData)
                    .setExtra(mTextView.getText().toString())
                    .send();
        }
    }

    /**
     * Maps IME actions to events: IME_ACTION_DONE sends DoneKey, and an id equal to
     * IME_ACTION_BACK_BUTTON sends BackKey. Each carries its own bound data and the current text.
     */
    private static class OnEditorActionListener implements TextView.OnEditorActionListener {

        private Object mDoneData;
        private Object mBackData;

        /**
         * One listener per view, kept under editor_action_listener_tag, so binding the back key
         * keeps the done key's data and the other way round.
         */
        public static void assign(TextView v, boolean done, Object data) {
            Object tag = v.getTag(R.id.editor_action_listener_tag);
            OnEditorActionListener listener;
            if (tag instanceof OnEditorActionListener) {
                listener = (OnEditorActionListener) tag;
            } else {
                listener = new OnEditorActionListener();
                v.setTag(R.id.editor_action_listener_tag, listener);
                v.setOnEditorActionListener(listener);
            }
            if (done) {
                listener.mDoneData = data;
            } else {
                listener.mBackData = data;
            }
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ViewEvent.obtain(textView, EVENT_DONE_KEY)
                        .setData(mDoneData)
                        .setExtra(textView.getText().toString())
                        .send();
            }
            else if (actionId == IME_ACTION_BACK_BUTTON){
                ViewEvent.obtain(textView, EVENT_BACK_KEY)
                        .setData(mBackData)
                        .setExtra(textView.getText().toString())
                        .send();

            }
            // Returning false leaves the action unconsumed, so the framework still runs its
            // default handling, such as hiding the keyboard on done.
            return false;
        }
    }
}
