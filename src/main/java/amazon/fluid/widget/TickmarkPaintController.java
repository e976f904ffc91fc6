/*
 * Draws a ring's tickmarks as short arcs through RingPaintController's drawSegment. Each arc spans
 * the sweep in degrees and is centred on its location. The Builder gathers the orientation, paint,
 * locations and sweep for the constructor. Afterwards the setters can replace the locations and
 * sweep, and drawTickmarks reads whatever they hold at draw time.
 */
package amazon.fluid.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathEffect;

/**
 * Draws the tickmarks of a ring: a short arc of the sweep's degrees centred on each tickmark
 * location (degrees along the ring from its start).
 */
class TickmarkPaintController extends RingPaintController {
    /**
     * Kept as the array given, not copied, so later changes the caller makes to it show up in the
     * next draw.
     */
    private int[] mTickmarkLocations;
    private float mSweep;

    TickmarkPaintController(int orientationAngle, Paint paint, int[] tickmarkLocations, float sweep) {
        super(orientationAngle, paint);
        mTickmarkLocations = tickmarkLocations;
        mSweep = sweep;
    }

    void drawTickmarks(Canvas canvas, int degreeOffset) {
        for (int location : mTickmarkLocations) {
            // The start moves back by half the sweep so the arc is centred: location 90, offset 0
            // and sweep 4 start at 88 and span 4 degrees.
            drawSegment(canvas, degreeOffset + location - mSweep / 2, mSweep);
        }
    }

    int[] getTickmarkLocations() {
        return mTickmarkLocations;
    }

    void setTickmarkLocations(int[] tickmarkLocations) {
        mTickmarkLocations = tickmarkLocations;
    }

    float getSweep() {
        return mSweep;
    }

    void setSweep(float sweep) {
        mSweep = sweep;
    }

    static class Builder extends RingPaintController.Builder {
        /**
         * Starts empty, so a controller built without withTickmarks draws nothing.
         */
        private int[] mTickmarks = new int[0];
        private float mSweep;

        /**
         * Overridden to narrow the return type, so chained calls stay on this Builder.
         */
        @Override
        Builder withOrientationAngle(int orientationAngle) {
            super.withOrientationAngle(orientationAngle);
            return this;
        }

        @Override
        Builder withPaint(int color, float thickness, PathEffect pathEffect) {
            super.withPaint(color, thickness, pathEffect);
            return this;
        }

        Builder withTickmarks(int[] tickmarks) {
            mTickmarks = tickmarks;
            return this;
        }

        Builder withSweep(float sweep) {
            mSweep = sweep;
            return this;
        }

        @Override
        TickmarkPaintController build() {
            return new TickmarkPaintController(mOrientationAngle, mPaint, mTickmarks, mSweep);
        }
    }
}
