/*
 * Turns the button into a volume control for the music stream: a click toggles a popup holding a
 * vertical seek bar, and the button icon shows the current level in one of four bands. Seek bar
 * moves are converted to stream volumes and handed to an AsyncVolumeChanger, whose result
 * callbacks snap the bar back on failure. While attached to a window, a Settings.System observer
 * resyncs the bar and icon from the AudioManager, and a screen-off receiver closes the popup.
 * mLastUserChange is shared by these paths, so system updates are ignored for one second after any
 * user change.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

public class VolumeButton extends ImageButton {

    /**
     * Popup height in pixels, used when the style gives no android:height.
     */
    private static final int DEFAULT_POPUP_HEIGHT = 900;
    /**
     * Delay in milliseconds before the seek bar is announced as focused to accessibility services.
     */
    private static final int TIMEOUT_SEND_ACCESSIBILITY_EVENT = 200;
    /**
     * Splits the maximum volume into three equal bands, which pick the low, medium or high icon.
     */
    private static final int VOLUME_STEP_DENOMINATOR = 3;
    /**
     * Milliseconds after a user change during which settings changes do not resync the UI.
     */
    private static final long VOLUME_CHANGE_THRESHOLD = 1000;

    private final Drawable mHighDrawable;
    private final Drawable mLowDrawable;
    private final Drawable mMediumDrawable;
    private final Drawable mMuteDrawable;

    private final int mVolumePopupHeight;
    private AccessibilityManager mAccessibilityManager;
    private AsyncVolumeChanger mAsyncVolumeChanger;
    private AudioManager mAudioManager;

    private View mAnchorView;

    /**
     * Set by the seek bar listener and by both async result callbacks, and compared against
     * VOLUME_CHANGE_THRESHOLD in SettingsContentObserver.updateUi.
     */
    private long mLastUserChange;
    private final ScreenReceiver mReceiver;
    private final IntentFilter mScreenFilter;

    private OnVolumeChangedListener mOnVolumeChangedListener;
    private final SettingsContentObserver mSettingsContentObserver;

    /**
     * Caller's click listener, stored by the overridden setOnClickListener and run by mOnClick
     * before the popup is toggled.
     */
    private View.OnClickListener mSetClick;
    private final VerticalSeekBar mVerticalSeek;
    private AsyncVolumeChanger.OnVolumeChangeListener mVolumeChangedListener =
        new AsyncVolumeChanger.OnVolumeChangeListener() {

            // The bar is moved back to the volume the stream really has, without firing
            // mVolumeListener, and the timestamp is refreshed so the observer does not undo it at
            // once.
            @Override
            public void onVolumeChangeFailed(int requestedVolume, int actualVolume) {
                final int progress = volumeToProgress(actualVolume);
                setSeekBarProgress(progress);
                mLastUserChange = System.currentTimeMillis();
            }

            @Override
            public void onVolumeChangeSuccess(int requestedVolume) {
                mLastUserChange = System.currentTimeMillis();
            }

        };
    final PopupWindow mPopup;
    private final Runnable mFocusSeekBarRunnable = new Runnable() {

        @Override
        public void run() {
            mVerticalSeek.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    };
    /**
     * Installed through super.setOnClickListener in the constructor, so a caller's listener is
     * added to this behaviour and never replaces it.
     */
    private final View.OnClickListener mOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mSetClick != null) {
                mSetClick.onClick(v);
            }
            if (mPopup.isShowing()) {
                dismiss();
            } else {
                showVolumeControl();
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener mVolumeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Integer division truncates. For example, a stream maximum of 15, a bar maximum of
            // 100 and progress 50 give 750 / 100 = 7.
            int targetVolume = (mAsyncVolumeChanger.getMaxVolume() * progress) / seekBar.getMax();
            // Stamped before the volume is set, so the settings change this call causes falls
            // inside the one-second window.
            mLastUserChange = System.currentTimeMillis();
            mAsyncVolumeChanger.setVolumeAsync(targetVolume);
            if (mOnVolumeChangedListener != null) {
                mOnVolumeChangedListener.onVolumeChanged(targetVolume);
            }
            // The icon follows the requested volume at once, without waiting for the async result.
            updateVolumeIcon(targetVolume);
        }
    };

    public VolumeButton(Context context) {
        this(context, null);
    }

    public VolumeButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_volumeButtonStyle);
    }

    public VolumeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The popup is shown against this button unless setParentView supplies another view.
        mAnchorView = this;

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.f_VolumeButton, defStyle, 0);
        mMuteDrawable = a.getDrawable(R.styleable.f_VolumeButton_f_muteDrawable);
        mLowDrawable = a.getDrawable(R.styleable.f_VolumeButton_f_lowDrawable);
        mMediumDrawable = a.getDrawable(R.styleable.f_VolumeButton_f_mediumDrawable);
        mHighDrawable = a.getDrawable(R.styleable.f_VolumeButton_f_highDrawable);
        mVolumePopupHeight = a.getDimensionPixelSize(R.styleable.f_VolumeButton_android_height,
                DEFAULT_POPUP_HEIGHT);

        // Replaced by a new instance each time the popup opens in showVolumeControl.
        mAsyncVolumeChanger = new AsyncVolumeChanger(context, AudioManager.STREAM_MUSIC,
                                                     mVolumeChangedListener);

        View root = View.inflate(context, R.layout.f_volume_slider_popup, null);

        ImageView indicator = (ImageView) root.findViewById(R.id.f_volume_max_indicator);
        indicator.setImageDrawable(mHighDrawable);
        ImageView mute = (ImageView) root.findViewById(R.id.f_volume_mute_indicator);
        mute.setEnabled(false);
        mute.setImageDrawable(mMuteDrawable);
        mVerticalSeek = (VerticalSeekBar) root.findViewById(R.id.volume_vertical_seekbar);
        mVerticalSeek.setOnSeekBarChangeListener(mVolumeListener);
        // Width wraps the content, and height is the fixed styled height that
        // getVolumePopupPosition also subtracts.
        mPopup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, mVolumePopupHeight);
        mPopup.setBackgroundDrawable(a.getDrawable(R.styleable.f_VolumeButton_f_popupBackground));

        // Creates and caches the AudioManager. The next statement would do so anyway.
        getAudioManager();

        //Set up initial status
        updateVolumeIcon(getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
        // super is called because this class's own override only stores the listener.
        super.setOnClickListener(mOnClick);
        // Recycled only after the popup background, the last styled attribute, has been read.
        a.recycle();

        // The Handler binds to the constructing thread's looper, so observer callbacks run on that
        // thread.
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        mScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
    }

    /**
     * Maps a stream volume to the matching seek bar progress.
     */
    private int volumeToProgress(int volume) {
        // Inverse of the mapping in onProgressChanged. For example, a bar maximum of 100, a stream
        // maximum of 15 and volume 7 give 700 / 15 = 46.
        return (mVerticalSeek.getMax() * volume) / mAsyncVolumeChanger.getMaxVolume();
    }

    /**
     * The bar is updated without firing mVolumeListener, so no volume is written back and
     * mLastUserChange is left unchanged.
     */
    void updateUiFromService() {
        int currentVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        int targetProgress = volumeToProgress(currentVolume);
        setSeekBarProgress(targetProgress);
        updateVolumeIcon(currentVolume);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mSetClick = l;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resyncs the UI because the volume may have changed while the view was detached.
        updateUiFromService();
        final Context context = getContext().getApplicationContext();
        if (context != null) {
            context.registerReceiver(mReceiver, mScreenFilter);
            final ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                // Unregistering first means repeated attaches leave only one registration of the
                // observer.
                contentResolver.unregisterContentObserver(mSettingsContentObserver);
                // With notifyForDescendants set to true, a change to any URI under Settings.System
                // triggers the observer.
                contentResolver.registerContentObserver(Settings.System.CONTENT_URI,
                        true,
                        mSettingsContentObserver);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final Context context = getContext().getApplicationContext();
        if (context != null) {
            // Pairs with the registration in onAttachedToWindow, on the same application context.
            context.unregisterReceiver(mReceiver);
            final ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                contentResolver.unregisterContentObserver(mSettingsContentObserver);
            }
        }
    }

    /**
     * Dismisses the volume popup if it is showing.
     */
    public void dismiss() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    private AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    private void showVolumeControl() {
        updateVolumePopupPosition();
        // Each time the popup opens, the bar starts from the live stream volume.
        int currentVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        setSeekBarProgress(volumeToProgress(currentVolume));
        // Each opening builds a new changer that reports to the same result listener.
        mAsyncVolumeChanger = new AsyncVolumeChanger(getContext(),
                AudioManager.STREAM_MUSIC, mVolumeChangedListener);
        if (mAccessibilityManager.isEnabled()){
            // Move accessibility focus to the seek bar after a short delay
            removeCallbacks(mFocusSeekBarRunnable);
            postDelayed(mFocusSeekBarRunnable, TIMEOUT_SEND_ACCESSIBILITY_EVENT);
        }
    }

    /**
     * pos starts as the button's screen position. The popup's root is measured without limits to
     * get its natural width, x is shifted to centre it over the button, and y is moved up by the
     * popup height so the popup ends at the button's top. For example, with a button at x=100 that
     * is 60 wide and a popup 40 wide, x becomes 110.
     */
    protected void getVolumePopupPosition(int[] pos) {
        getLocationOnScreen(pos);
        // (1 << 30) - 1 is the largest size a MeasureSpec can hold, because its top two bits store
        // the mode.
        mPopup.getContentView().getRootView().measure(
                MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.UNSPECIFIED));

        //Center the popup container
        if (mPopup.getContentView().getParent() instanceof FrameLayout) {
            mPopup.getContentView().setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
        }
        pos[0] += (getWidth() - mPopup.getContentView().getRootView().getMeasuredWidth()) / 2;
        pos[1] -= mVolumePopupHeight;
    }

    private void updateVolumePopupPosition() {
        int[] pos = new int[2];
        // An open popup is only moved; -1 keeps its current width and height.
        if (mPopup.isShowing()) {
            getVolumePopupPosition(pos);
            mPopup.update(pos[0], pos[1], -1, -1);
        } else {
            // Making the popup focusable lets it take focus and key events while open.
            mPopup.setFocusable(true);
            // The popup is shown at (0,0) first, so its content is placed in the popup window
            // before it is measured and its parent is checked, and update then moves it into
            // place.
            mPopup.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, 0, 0);
            getVolumePopupPosition(pos);
            mPopup.update(pos[0], pos[1], -1, -1);
        }
    }

    /**
     * Only the view passed to showAtLocation changes. The position is still computed from this
     * button.
     */
    void setParentView(View v) {
        mAnchorView = v;
    }

    void setOnVolumeChangedListener(OnVolumeChangedListener onVolumeChangedListener) {
        mOnVolumeChangedListener = onVolumeChangedListener;
    }

    private void updateVolumeIcon(int volume) {
        final int max = mAsyncVolumeChanger.getMaxVolume();
        // For example, a maximum of 15 gives a step of 5: 0 is mute, 1–4 low, 5–9 medium and 10–15
        // high. A maximum below 3 gives a step of 0, so any nonzero volume shows high.
        final int volumeStep = max / VOLUME_STEP_DENOMINATOR;
        if (volume == 0) {
            setImageDrawable(mMuteDrawable);
        } else if (volume < volumeStep) {
            setImageDrawable(mLowDrawable);
        } else if (volume < volumeStep * 2) {
            setImageDrawable(mMediumDrawable);
        } else {
            setImageDrawable(mHighDrawable);
        }
    }

    private void setSeekBarProgress(int progress) {
        // The listener is detached around the change, so setting the progress from code does not
        // write the volume back or stamp mLastUserChange.
        mVerticalSeek.setOnSeekBarChangeListener(null);
        mVerticalSeek.setProgress(progress);
        mVerticalSeek.setOnSeekBarChangeListener(mVolumeListener);
    }

    interface OnVolumeChangedListener {

        void onVolumeChanged(int volume);
    }

    private class SettingsContentObserver extends ContentObserver {

        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateUi();
        }

        /**
         * The overload that takes a URI exists from API 16. Both overloads route to updateUi.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            updateUi();
        }

        /**
         * Update the UI only if the user hasn't changed the volume within the threshold time.
         */
        private void updateUi() {
            // For example, if the user last changed the volume at t, a settings change at t+400 is
            // ignored, while one at t+1500 closes the popup and resyncs.
            if (System.currentTimeMillis() - mLastUserChange > VOLUME_CHANGE_THRESHOLD) {
                dismiss();
                updateUiFromService();
            }
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The registered filter holds only ACTION_SCREEN_OFF, but the action is still checked
            // before dismissing.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (mPopup.isShowing()) {
                    dismiss();
                }
            }
        }
    }
}
