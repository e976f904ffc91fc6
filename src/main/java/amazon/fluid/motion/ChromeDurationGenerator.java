package amazon.fluid.motion;

import amazon.fluid.alexa.R;

import android.content.Context;

/**
 * Used to get animation durations for incoming transitions. Specifically for Chrome items.
 */
class ChromeDurationGenerator implements DurationGenerator {
    private final int [] mDurations;

    public ChromeDurationGenerator(Context context) {
        mDurations = context.getResources().getIntArray(R.array.f_motion_incoming_chrome_durations);
    }

    /**
     * Returns the Duration for the incoming chrome object.
     * @param numStaggerItems Used to pick the index for the array of durations.
     * @return Duration for chrome objects.
     */
    @Override
    public int getDuration(int numStaggerItems) {
        // Pick index in the duration array bounded by the length of durations.
        final int durationArrayIndex =
                Math.min(Math.max(0, numStaggerItems), mDurations.length - 1);
        // Counts below 0 clamp to the first element and counts past the end clamp to the last;
        // with four durations, a count of 7 uses index 3. An empty resource array makes the index
        // -1 and throws.
        return mDurations[durationArrayIndex];
    }
}
