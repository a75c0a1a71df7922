/*
 * Shows stream entries the same way StreamAdapter does, but reports every row as view type 3 of
 * four declared types. The list therefore recycles these rows only among other type-3 rows.
 */
package com.evvitix.mbc2ndscreenandroid.ui.adapter;

import android.content.Context;

import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;

import java.util.List;

public class UserProfileActivityAdapter extends StreamAdapter {
	public UserProfileActivityAdapter(Context context, List<StreamEntryModel> streamEntries,
			StreamEntryListener adapterCallbacks) {
		super(context, streamEntries, adapterCallbacks);
	}

	@Override
	public int getItemViewType(int position) {
		return 3;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
}
