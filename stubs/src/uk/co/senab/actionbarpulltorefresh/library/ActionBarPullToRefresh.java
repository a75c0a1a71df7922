/*
 * Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh (its extra-abc is not served):
 * sets up a PullToRefreshLayout, whose SwipeRefreshLayout takes the gesture, to call the listener.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {

		private OnRefreshListener mOnRefreshListener;

		SetupWizard() {
		}

		/** The layout's child is pullable in any case. */
		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			mOnRefreshListener = listener;
			return this;
		}

		/** A pull on the layout calls the listener with the layout. */
		public void setup(final PullToRefreshLayout pullToRefreshLayout) {
			final OnRefreshListener listener = mOnRefreshListener;
			pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (listener != null) {
						listener.onRefreshStarted(pullToRefreshLayout);
					}
				}
			});
		}
	}
}
