/*
 * Callback taking a decor, its state code and current offset; FluidOverScroll forwards only the
 * offset.
 */
package amazon.fluid.motion.overscroll;

public interface IOverScrollUpdateListener {
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
