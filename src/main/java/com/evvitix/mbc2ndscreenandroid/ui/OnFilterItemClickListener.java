/*
 * Callback taking the clicked view's id together with its FilterItem.
 */
package com.evvitix.mbc2ndscreenandroid.ui;

import com.evvitix.mbc2ndscreenandroid.model.FilterItem;

public interface OnFilterItemClickListener {
	void onFilterItemClick(int viewId, FilterItem filterItem);
}
