package amazon.fluid.motion;

import amazon.fluid.alexa.R;

import android.content.Context;

/**
 * Gets the durations for each line in the wake animation based on its line position.
 */
class WakeLineDurationGenerator implements DurationGenerator {
    private final int[] mDurations;

    public WakeLineDurationGenerator(final Context context) {
        mDurations = context.getResources().getIntArray(R.array.f_motion_wake_line_durations);
    }

    @Override
    public int getDuration(final int linePosition) {
        // Positions past the end reuse the last duration. With 3 entries, position 5 uses index 2.
        // The array needs at least one entry.
        final int arrayIndex = Math.min(linePosition, mDurations.length - 1);
        return mDurations[arrayIndex];
    }
}
