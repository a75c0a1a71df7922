package com.evvitix.mbc2ndscreenandroid.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.ui.view.FontHolder;

/**
 * A spinner's ArrayAdapter whose rows, the selected one and those of the drop-down, show in the
 * app's normal font. The row layouts' root must be a TextView, as for ArrayAdapter.
 */
public class FontableSpinnerArrayAdapter extends ArrayAdapter<String> {

	public FontableSpinnerArrayAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setFont((TextView) super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setFont((TextView) super.getDropDownView(position, convertView, parent));
	}

	private TextView setFont(TextView view) {
		view.setTypeface(FontHolder.getInstance(getContext()).getNormalFont());
		return view;
	}
}
