package amazon.fluid.motion;

import amazon.fluid.alexa.R;

import android.content.Context;

/**
 * Gets the delays for each line in the wake animation based on its line position.
 */
class WakeLineDelayGenerator implements DelayGenerator {
    private final int[] mStartDelays;

    public WakeLineDelayGenerator(final Context context) {
        mStartDelays = context.getResources().getIntArray(R.array.f_motion_wake_line_start_delays);
    }

    @Override
    public int getStartDelay(final int linePosition) {
        // Positions past the end reuse the last delay. With 3 entries, position 5 uses index 2.
        // The array needs at least one entry.
        final int arrayIndex = Math.min(linePosition, mStartDelays.length - 1);
        return mStartDelays[arrayIndex];
    }
}
