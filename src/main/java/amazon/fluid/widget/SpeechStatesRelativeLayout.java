package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The RelativeLayout that Fluid's speech-aware containers ({@link ShadowFrame}) build on.
 */
public class SpeechStatesRelativeLayout extends RelativeLayout {

    public SpeechStatesRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
