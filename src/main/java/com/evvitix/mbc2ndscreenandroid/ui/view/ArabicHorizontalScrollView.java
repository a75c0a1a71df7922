/*
 * A horizontal scroll view that jumps to its right end after each layout pass by default, and
 * reports scroll state changes and positions to a single OnScrollListener. Every touch event
 * passes through a gesture detector, and its callbacks turn down, scroll and fling gestures into
 * idle, touch-scroll and fling states via reportScrollStateChange. Each non-idle state posts a
 * ScrollFinishDetector. The detector polls getScrollX every 100 ms and calls onScroll while the
 * position changes, then reports idle once it stops. mLastScrollState is shared by both paths, so
 * a state is delivered only when it differs from the last one.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ArabicHorizontalScrollView extends HorizontalScrollView {

	private GestureDetectorCompat mGestureDetector;
	
	/**
	 * Starts idle, so the first onDown of a gesture produces no callback.
	 */
	private int mLastScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	
	private OnScrollListener mOnScrollListener;
	
	/**
	 * While true, every layout pass, including ones caused by content changes, resets the position
	 * to the right end; clear it to keep the user's position.
	 */
	private boolean mScrollRightOnLayout = true;
	
	public ArabicHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ArabicHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ArabicHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public boolean isScrollRightOnLayout() {
		return mScrollRightOnLayout;
	}

	public void setScrollRightOnLayout(boolean scrollRightOnLayout) {
		this.mScrollRightOnLayout = scrollRightOnLayout;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.mOnScrollListener = onScrollListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if (mScrollRightOnLayout) {
			// Runs after super.onLayout so the child already has its final width to scroll
			// against.
			fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// The detector's result is ignored, so HorizontalScrollView still performs the actual
		// scrolling from the same event.
		mGestureDetector.onTouchEvent(ev);
		
		return super.onTouchEvent(ev);
	}

	/**
	 * Returns the first child's width, so a child must be present; callers receive it as
	 * maxScrollX in onScroll.
	 */
	public int getMaxScrollX() {
		return getChildAt(0).getWidth();
	}



	private void init(Context context) {
		
		mGestureDetector = new GestureDetectorCompat(context, new GestureListener());
	}

	private void reportScrollStateChange(int newState) {
		
		if (newState == mLastScrollState) {
			return;
		}
		
		// The new state is only recorded when a listener is set, so with no listener every later
		// call still sees the old state.
		if (mOnScrollListener != null) {
			
			mLastScrollState = newState;
			mOnScrollListener.onScrollStateChanged(this, newState);
			
			if (newState != OnScrollListener.SCROLL_STATE_IDLE) {
				// Each non-idle change posts its own detector, so a touch scroll followed by a
				// fling has two detectors polling in parallel.
				post(new ScrollFinishDetector());
			}
		}
	}

	private void invokeScrollListener() {
		
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, getScrollX(), getMaxScrollX());
		}
	}

	public interface OnScrollListener {
		
		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
		public static final int SCROLL_STATE_FLING = 2;
		
		public void onScrollStateChanged(ArabicHorizontalScrollView view, int scrollState);
		
		public void onScroll(ArabicHorizontalScrollView view, int scrollX, int maxScrollX);
	}


	
	/**
	 * Each callback returns true so the detector keeps receiving the rest of the gesture.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDown(MotionEvent e) {
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
			return true;
		}
	}

	private class ScrollFinishDetector implements Runnable {
		
		/**
		 * Starts at 0, so if the view is still at scrollX 0 on the first run, idle is reported
		 * immediately.
		 */
		private int mLastScrollX;

		@Override
		public void run() {

			// we are still scrolling, continue, report scroll events as we go
			if (mLastScrollX != getScrollX()) {
				mLastScrollX = getScrollX();
				// Reschedules before notifying, so polling continues even while onScroll runs;
				// e.g. scrollX 0, then 120, then 120 gives one onScroll at 120, then idle 100 ms
				// later.
				postDelayed(this, 100);
				invokeScrollListener();
			} else {
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	}

}
