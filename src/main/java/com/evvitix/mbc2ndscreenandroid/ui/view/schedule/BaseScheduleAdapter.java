/*
 * Supplies the view-recycling half of ScheduleAdapter as a template. Each of the three final
 * getters creates a view only when none is offered for reuse, then always binds data to it, so
 * subclasses implement separate create and bind methods. Observer bookkeeping goes to a
 * DataSetObservable, and the two notify methods tell every registered observer that the data
 * changed or became invalid. Counts, items and the corner view stay abstract.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view.schedule;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseScheduleAdapter implements ScheduleAdapter {
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	@Override
	public final View getView(int row, int rowPosition, View convertView,ViewGroup parent) {
		if (null == convertView) {
			convertView = createView(row, rowPosition, parent);
		}
		// Binding runs for fresh and reused views alike, so bindView must reset every piece of
		// state a recycled view may still carry.
		bindView(row, rowPosition, convertView, parent);
		return convertView;
	}

	public abstract View createView(int row, int rowPosition, ViewGroup parent);

	public abstract void bindView(int row, int rowPosition, View convertView,
			ViewGroup parent);

	@Override
	public final View getRowHeaderView(int row, View convertView,ViewGroup parent) {
		if (null == convertView) {
			convertView = createRowHeaderView(row, parent);
		}
		bindRowHeaderView(row, convertView, parent);
		return convertView;
	}

	public abstract View createRowHeaderView(int row, ViewGroup parent);

	public abstract void bindRowHeaderView(int row, View convertView,ViewGroup parent);

	@Override
	public final View getColumnHeaderView(int position, View convertView,ViewGroup parent) {
		if (null == convertView) {
			convertView = createColumnHeaderView(position, parent);
		}
		bindColumnHeaderView(position, convertView, parent);
		return convertView;
	}

	public abstract View createColumnHeaderView(int position, ViewGroup parent);

	public abstract void bindColumnHeaderView(int position, View convertView,ViewGroup parent);

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}

	public void notifyDataSetInvalidated() {
		mDataSetObservable.notifyInvalidated();
	}
}
