/*
 * Integer codes for over-scroll phases: idle, dragging past either side, bouncing back.
 */
package amazon.fluid.motion.overscroll;

interface IOverScrollState {
    int STATE_IDLE = 0;
    int STATE_DRAG_START_SIDE = 1;
    int STATE_DRAG_END_SIDE = 2;
    int STATE_BOUNCE_BACK = 3;
}
