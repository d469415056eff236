/*
 * Reports horizontal flings to the listener as SWIPE_LEFT or SWIPE_RIGHT, and double taps as
 * onDoubleTap. The activity must pass its touch events to onTouchEvent, which feeds an Android
 * GestureDetector whose callbacks come back to this same object; without that forwarding nothing
 * is ever reported.
 */
package com.pelletra.android.scout;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns an activity's touch events into swipes and double taps for its listener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private final GestureDetector mDetector;
	private final SimpleGestureListener mListener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		mDetector = new GestureDetector(context, this);
		mListener = listener;
	}

	public void onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float distance = e2.getX() - e1.getX();

		// Only the horizontal parts count: a 150 px fling at velocity 60 is dropped, and so is an
		// 80 px one however fast. Returning false leaves the fling unconsumed.
		if (Math.abs(distance) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY)
			return false;

		// A positive distance means the finger ended right of where it started, so +120 px gives
		// SWIPE_RIGHT.
		mListener.onSwipe(distance > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		mListener.onDoubleTap();
		return true;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}
}
