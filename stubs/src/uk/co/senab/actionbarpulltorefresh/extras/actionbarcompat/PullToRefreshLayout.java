/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (its extra-abc is not served): a
 * support-core-ui SwipeRefreshLayout around one scrolling child; ActionBarPullToRefresh sets it
 * up.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullToRefreshLayout extends SwipeRefreshLayout {

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Ends the refresh that a pull started. */
	public void setRefreshComplete() {
		setRefreshing(false);
	}
}
