package amazon.fluid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Fluid's toasts.
 */
public final class FluidToast {

    private FluidToast() {
    }

    /**
     * A toast shown as a banner across the top of the screen. Its text goes to the view's
     * {@code android:id/message} TextView (or to the view itself when that is a TextView), so a
     * subclass may {@link #setView(View) set} a view of its own.
     */
    public static class Banner extends Toast {
        private static final int BACKGROUND_COLOR = 0xE6232F3E;

        public Banner(Context context) {
            super(context);
            TextView text = new TextView(context);
            text.setId(android.R.id.message);
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(BACKGROUND_COLOR);
            text.setGravity(Gravity.CENTER);
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            setView(text);
            setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        }

        public static Banner makeText(Context context, CharSequence text, int duration) {
            Banner result = new Banner(context);
            result.setText(text);
            result.setDuration(duration);
            return result;
        }

        @Override
        public void setText(CharSequence s) {
            View view = getView();
            View message = view.findViewById(android.R.id.message);
            ((TextView) (message != null ? message : view)).setText(s);
        }

        @Override
        public void setText(int resId) {
            setText(getView().getContext().getText(resId));
        }
    }
}
