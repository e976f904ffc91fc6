package amazon.fluid.motion;

/**
 * Package-private interface for generating a stagger animation delay based on index.
 */
interface DelayGenerator {
    /**
     * Returns the start delay given an index.
     */
    public int getStartDelay(int index);
}
