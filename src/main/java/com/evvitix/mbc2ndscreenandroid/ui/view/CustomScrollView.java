/*
 * Lets one listener, set through setScrollViewListener, hear of every scroll change after
 * ScrollView has handled it itself.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A vertical ScrollView that tells its listener of every scroll change.
 */
public class CustomScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * Only one listener is held; a later call replaces it, and while it is null scrolling reports
	 * to no one.
	 */
	private ScrollViewListener mScrollViewListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		mScrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mScrollViewListener != null) {
			// The listener gets this view with the new and old offsets, so one listener can tell
			// several scroll views apart.
			mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
