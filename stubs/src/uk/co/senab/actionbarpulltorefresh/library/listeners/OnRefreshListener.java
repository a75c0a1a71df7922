/*
 * Stand-in for ActionBar-PullToRefresh's OnRefreshListener (its extra-abc is not served): told
 * when the user has pulled a list to refresh it.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

	public void onRefreshStarted(View view);
}
