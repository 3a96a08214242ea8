/*
 * Wraps a GestureDetector that calls back into this listener, so the owning activity must forward
 * its touch events through onTouchEvent for anything to be detected. A fling becomes a swipe only
 * if it travels at least 100 px horizontally and farther across than up or down. A double tap is
 * passed on as it is.
 */
package cz.fenbevio.bitstampindex;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches that an activity hands over into swipes and double taps for its listener.
 * Only horizontal flings count as swipes: 3 to the left, 4 to the right.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public final static int SWIPE_LEFT = 3;
	public final static int SWIPE_RIGHT = 4;

	/**
	 * A fling shorter than this, in pixels, is not a swipe.
	 */
	private final static int SWIPE_MIN_DISTANCE = 100;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		this.detector = new GestureDetector(context, this);
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Returns whether the detector consumed the event.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// For example, dx −350 with dy 0 is a left swipe; dx 80, or dx 120 with dy 150, returns
		// false and leaves the fling unhandled.
		if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(dx) < Math.abs(dy))
			return false;
		listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}

	public static interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}
}
