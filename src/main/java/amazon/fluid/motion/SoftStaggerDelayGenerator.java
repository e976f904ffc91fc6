package amazon.fluid.motion;

import amazon.fluid.alexa.R;

import android.content.Context;

/**
 * Delays incoming stagger animations by a set of discrete intervals. Delays come from a resource
 * array defined in this project.
 */
class SoftStaggerDelayGenerator implements DelayGenerator {
    private final int [] mDelays;

    public SoftStaggerDelayGenerator(Context context) {
        mDelays = context.getResources().getIntArray(R.array.f_motion_ss_incoming_item_delays);
    }

    /**
     * Returns the truncated index of the delay array.
     * @param index Index used to pick array element.
     * @return Delay for stagger items.
     */
    @Override
    public int getStartDelay(int index) {
        // Truncated index of the delay array we should access. This is an un-rolled calculation
        // that specifically defers to the last index in the array if the calculation goes over.
        final int delayArrayIndex = Math.min(index, mDelays.length - 1);
        return mDelays[delayArrayIndex];
    }
}
