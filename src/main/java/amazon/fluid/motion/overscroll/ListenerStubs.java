/*
 * Provides do-nothing implementations of both over-scroll listener interfaces, for use wherever a
 * listener object is needed but no reaction is wanted.
 */
package amazon.fluid.motion.overscroll;

interface ListenerStubs {
    /**
     * Ignores every offset update it receives.
     */
    class OverScrollUpdateListenerStub implements IOverScrollUpdateListener {
        @Override
        public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {

        }
    }

    /**
     * Ignores every state change it receives.
     */
    class OverScrollStateListenerStub implements IOverScrollStateListener {
        @Override
        public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {

        }
    }
}
