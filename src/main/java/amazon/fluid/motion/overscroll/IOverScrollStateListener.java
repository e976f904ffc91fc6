/*
 * Callback taking a decor with its old and new over-scroll state codes.
 */
package amazon.fluid.motion.overscroll;

interface IOverScrollStateListener {
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
