package com.evvitix.mbc2ndscreenandroid.ui.view.schedule;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Data source for a schedule grid: rows with row headers, column headers, and a varying number of
 * items per row, each placed by start column and span. Views are obtained with convertView reuse,
 * like in Android list adapters. The get*View methods may return null where headers aren't
 * supported. Observers registered here are told when the data changes or becomes invalid.
 */
public interface ScheduleAdapter {
	/**
	 * Returns the number of available columns
	 *
	 * @return The columns count, zero if none
	 */
	int getColumnCount();

	/**
	 * Returns the number of headers.
	 *
	 * @return The headers count
	 */
	int getHeadersCount();

	/**
	 * Returns number of rows for schedule.
	 * @return row count, zero is none
	 */
	int getRowCount();

	/**
	 * Returns row header data
	 * @param row
	 * @return header data
	 */
	Object getRowHeaderItem(int row);

	/**
	 * Returns number of items per row
	 * @param row
	 * @return number of items in row
	 */
	int getRowItemCount(int row);

	/**
	 * Returns a single item in row
	 * @param row
	 * @param columnIndex
	 * @return schedule item
	 */
	ScheduleItem getItem(int row, int columnIndex);

	/**
	 * Returns column header data
	 * @param columnIndex
	 * @return header data
	 */
	Object getColumnHeaderItem(int columnIndex);

	/**
	 * Indicates whether this adapter data is empty.
	 * @return true if this adapter data is empty
	 */
	boolean isEmpty();

	/**
	 * Returns the view for this particular row and column
	 *
	 * @param row
	 *            The row index
	 * @param column
	 *            The column index
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified row and column
	 */
	View getView(int row, int column, View convertView,
				 ViewGroup parent);

	/**
	 * Returns the view for a particular row header, or null if row headers
	 * aren't supported. Row headers typically are scrollable in the vertical
	 * direction, so they should not consist of one item only as in the case of
	 * a channel column, but could also contain other data such as a horizon
	 * view.
	 *
	 * @param row
	 *            The row header index, starting from 0
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return The row header view, or null if row headers aren't supported.
	 */
	View getRowHeaderView(int row, View convertView, ViewGroup parent);

	/**
	 * Returns the view for a particular column header or null if column headers
	 * aren't supported.
	 *
	 * @param column
	 *            The column header index, starting from 0
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return The column header view, or null if column headers aren't
	 *         supported.
	 */
	View getColumnHeaderView(int column, View convertView,
							 ViewGroup parent);

	/**
	 * Returns a view for the corner between row headers and column headers, or
	 * null if rows or columns headers aren't supported.
	 *
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the corner, or null if rows or columns
	 *         headers aren't supported.
	 */
	View getCornerView(ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 *
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 *
	 * @param observer
	 *            the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * One entry in a row. It gives its own start column and span rather than relying on its index
	 * within the row, so an item can cover several columns. Its payload is returned untyped by
	 * getItem.
	 */
	interface ScheduleItem {
		/**
		 * Returns start column
		 * @return startColumn
		 */
		int getStartColumn();

		/**
		 * Returns column span
		 * @return columnSpan
		 */
		int getColumnSpan();

		/**
		 * Returns items data
		 * @return item data
		 */
		Object getItem();
	}
}
