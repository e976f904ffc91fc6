package amazon.fluid.motion;

import amazon.fluid.alexa.R;

import android.content.Context;

/**
 * Delays incoming chrome animations by a set of discrete intervals. Delays come from a resource
 * array defined in this project.
 */
class ChromeStartDelayGenerator implements StartDelayGenerator {
    private final int [] mStartDelays;

    public ChromeStartDelayGenerator(Context context) {
        mStartDelays = context.getResources().getIntArray(R.array.f_motion_incoming_chrome_delays);
    }

    /**
     * Returns the truncated index of the delay array.
     * @param numStaggerItems The size of the stagger container. It is needed to bound the index
     *        wrap-around of the array of delays.
     * @return Delay for the incoming chrome item
     */
    @Override
    public int getStartDelay(int numStaggerItems) {
        // Truncated index of the delay array we should access. This is an un-rolled calculation
        // that specifically defers to the last index in the array if the calculation goes over.
        final int delayArrayIndex =
                Math.min(Math.max(0, numStaggerItems - 1), mStartDelays.length - 1);
        // The count is shifted down by one, so both 0 and 1 map to index 0; with three delays, a
        // count of 5 uses index 2. An empty resource array throws.
        return mStartDelays[delayArrayIndex];
    }
}
