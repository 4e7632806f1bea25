/*
 * Turns a fling into a scrollBy call on the wheel view, passing only the vertical velocity;
 * returning true marks the fling as consumed.
 */
package app.wheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.contrarywind.view.WheelView;

public final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
  public final WheelView wheelView;

  public FlingGestureListener(WheelView wheelView) {
    this.wheelView = wheelView;
  }

  @Override public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    wheelView.scrollBy(velocityY);
    return true;
  }
}
