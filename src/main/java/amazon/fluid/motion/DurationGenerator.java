package amazon.fluid.motion;

/**
 * Package-private interface for generating a stagger animation duration based on index.
 */
interface DurationGenerator {
    /**
     * Returns the duration time given an index.
     */
    public int getDuration(int index);
}
