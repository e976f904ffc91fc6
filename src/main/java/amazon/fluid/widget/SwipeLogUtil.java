/*
 * Formats touch events for debug logging. dumpTouchInfo writes four debug lines for an event,
 * naming its action through actionToString and measuring its offset from the given down point.
 * SwipeListener calls both helpers only when its DEBUG flag is set.
 */
package amazon.fluid.widget;

import android.util.Log;
import android.view.MotionEvent;

final class SwipeLogUtil {
  /**
   * The private constructor blocks instances, so only the static helpers are used.
   */
  private SwipeLogUtil() {
  }

  public static void dumpTouchInfo(String logTag, String prefix, MotionEvent event, float downX, float downY) {
    float x = event.getX();
    // The offsets are signed distances from the down point: downX 100 and x 130 give dx 30, while
    // x 70 gives dx -30.
    float dx = x - downX;
    float y = event.getY();
    float dy = y - downY;
    Log.d(logTag, String.format("%s: %s", prefix, actionToString(event.getAction())));
    Log.d(logTag, String.format("%s: downX: %f, x: %f, dx: %f", prefix, downX, x, dx));
    Log.d(logTag, String.format("%s: downY: %f, y: %f, dy: %f", prefix, downY, y, dy));
    // Compares the signed offsets, not their absolute values, so dx -30 with dy 5 logs false.
    Log.d(logTag, String.format("%s: dx > dy? %s", prefix, dx > dy));
  }

  public static String actionToString(int action) {
    String result;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        result = "ACTION_DOWN";
        break;
      case MotionEvent.ACTION_UP:
        result = "ACTION_UP";
        break;
      case MotionEvent.ACTION_CANCEL:
        result = "ACTION_CANCEL";
        break;
      case MotionEvent.ACTION_OUTSIDE:
        result = "ACTION_OUTSIDE";
        break;
      case MotionEvent.ACTION_MOVE:
        result = "ACTION_MOVE";
        break;
      case MotionEvent.ACTION_HOVER_MOVE:
        result = "ACTION_HOVER_MOVE";
        break;
      case MotionEvent.ACTION_SCROLL:
        result = "ACTION_SCROLL";
        break;
      case MotionEvent.ACTION_HOVER_ENTER:
        result = "ACTION_HOVER_ENTER";
        break;
      case MotionEvent.ACTION_HOVER_EXIT:
        result = "ACTION_HOVER_EXIT";
        break;
      default:
        // The full action value is matched, so ACTION_POINTER_DOWN, or any action that carries
        // pointer-index bits, yields UNKNOWN.
        result = "UNKNOWN";
    }
    return result;
  }
}
