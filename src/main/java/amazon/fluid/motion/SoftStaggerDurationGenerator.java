package amazon.fluid.motion;

import amazon.fluid.alexa.R;

import android.content.Context;

/**
 * Used to get animation durations for incoming transitions. each level of durations indicate
 * which row is being animated. That is, row 1 has some set duration, while its row adjacent
 * objects (row 1, column 2 & 3) have the same exact duration.
 */
class SoftStaggerDurationGenerator implements DurationGenerator {
    private final int [] mDurations;

    public SoftStaggerDurationGenerator(Context context) {
        mDurations = context.getResources().getIntArray(
                R.array.f_motion_ss_incoming_item_durations);
    }

    /**
     * Returns the truncated index of the duration array.
     * @param index Index used to pick array element.
     * @return Duration for stagger items.
     */
    @Override
    public int getDuration(int index) {
        // Truncated index of the duration array we should access. This is an un-rolled calculation
        // that specifically defers to the last index in the array if the calculation goes over.
        final int durationArrayIndex = Math.min(index, mDurations.length - 1);
        return mDurations[durationArrayIndex];
    }
}
