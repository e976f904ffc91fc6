package amazon.fluid.motion;

/**
 * Package-private interface for getting a delay time using user-defined parameters.
 */
interface StartDelayGenerator {
    /**
     * Returns the start delay given an secondary index.
     * @param index Secondary index.
     */
    public int getStartDelay(int index);
}
