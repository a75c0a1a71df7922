/*
 * Shows a test schedule grid. On view creation it takes the channels, per-channel program lists
 * and column headers from the ProgramFactory singleton, passes them to an Adapter, and attaches
 * that adapter to the layout's ScheduleView. The Adapter maps each row to one channel and that
 * row's TestProgramWrapper items, which place programs by start column and span. ProgramHolder
 * caches each program cell's child views in the cell's tag so binding does not look them up again.
 */
package com.evvitix.mbc2ndscreenandroid.test;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.ui.view.schedule.BaseScheduleAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.view.schedule.ScheduleAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.view.schedule.ScheduleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleFragment extends Fragment {
	private Adapter mAdapter;
	private ScheduleView mScheduleView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_grid_tab, container, false);
		mScheduleView = (ScheduleView) view.findViewById(R.id.f_grid_schedule);
		mAdapter = new Adapter(getActivity());
		ProgramFactory factory = ProgramFactory.get();
		// setData runs before setAdapter, so the adapter already holds the factory data when the
		// view receives it.
		mAdapter.setData(factory.getWrappersByChannel(), factory.getChannels(), factory.getColumnHeaders());
		mScheduleView.setAdapter(mAdapter);
		return view;
	}
	
    /**
     * Holds the views of one gi_grid_program cell; createView stores it as the cell's tag and
     * bindView reuses it.
     */
    static class ProgramHolder {
        ProgramHolder(View v) {
            thumbnail = (ImageView) v.findViewById(R.id.gi_grid_program_thumbnail);
            name = (TextView) v.findViewById(R.id.gi_grid_program_name);
            time = (TextView) v.findViewById(R.id.gi_grid_program_time);
            description = (TextView) v.findViewById(R.id.gi_grid_program_description);
        }

        /**
         * Sets the name, time and description text; the thumbnail view is looked up but not filled
         * here.
         */
        void bindView(TestProgram program) {
            name.setText(program.getName());
            time.setText(program.getTime());
            description.setText(program.getDescription());
            // TODO thumbnail
        }

        ImageView thumbnail;
        TextView name;
        TextView time;
        TextView description;
    }
	
	/**
	 * Row i of the grid is channel i, and its cells are the wrappers in the i-th program list, in
	 * list order.
	 */
	class Adapter extends BaseScheduleAdapter {
        private final LayoutInflater mLayoutInflater;

        private List<List<TestProgramWrapper>> mPrograms = new ArrayList<>();
        private List<TestChannel> mChannels = new ArrayList<>();
        private List<String> mHeaders = new ArrayList<>();

        Adapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Takes all three lists together or none of them: a null list, or a program-row count that
         * differs from the channel count, leaves all three as empty immutable lists, so every row
         * keeps a matching channel.
         */
        public void setData(List<List<TestProgramWrapper>> programs, List<TestChannel> channels,
                List<String> headers) {
            if (programs == null || channels == null || headers == null
                    || programs.size() != channels.size()) {
                mPrograms = Collections.emptyList();
                mChannels = Collections.emptyList();
                mHeaders = Collections.emptyList();
            } else {
                mPrograms = programs;
                mChannels = channels;
                mHeaders = headers;
            }

            // Listeners are told the data is invalid when it ends up empty and changed otherwise.
            if (isEmpty()) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public View createView(final int row, int rowPosition, ViewGroup parent) {
            final View v = mLayoutInflater.inflate(R.layout.gi_grid_program, parent, false);
            v.setTag(new ProgramHolder(v));
            return v;
        }
        
        @Override
        public void bindView(final int row, int rowPosition, View view, ViewGroup parent) {
            ProgramHolder holder = (ProgramHolder) view.getTag();
            // A view that did not come from createView has no holder yet, so one is built and
            // stored for later binds.
            if (holder == null) {
                holder = new ProgramHolder(view);
                view.setTag(holder);
            }
            ScheduleAdapter.ScheduleItem item = getItem(row, rowPosition);
            // The cast holds because every TestProgramWrapper returns its TestProgram from
            // getItem.
            TestProgram program = (TestProgram) item.getItem();
            holder.bindView(program);
        }

        @Override
        public View createRowHeaderView(int row, ViewGroup parent) {
        	return mLayoutInflater.inflate(R.layout.ri_channel, parent, false);
        }

        /**
         * The channel header stays as inflated from ri_channel; no channel data is bound into it.
         */
        @Override
        public void bindRowHeaderView(int position, View view, ViewGroup parent) {
        }

        @Override
        public View createColumnHeaderView(int row, ViewGroup parent) {
        	return mLayoutInflater.inflate(R.layout.ci_item, parent, false);
        }

        @Override
        public void bindColumnHeaderView(int position, View view, ViewGroup parent) {
        	// The headers are Strings, and the ci_item root is cast straight to TextView.
        	String text = (String) getColumnHeaderItem(position);
        	((TextView) view).setText(text);
        }

        @Override
        public View getCornerView(ViewGroup parent) {
            return mLayoutInflater.inflate(R.layout.grid_corner, parent, false);
        }

        @Override
        public boolean isEmpty() {
            // Only the program lists decide emptiness; setData always replaces the channels and
            // headers with them.
            return mPrograms == null || mPrograms.isEmpty();
        }

        @Override
        public int getRowCount() {
            return mPrograms.size();
        }

        @Override
        public int getColumnCount() {
            // TestProgramWrapper measures columns in whole minutes, so 1440 columns (24 × 60)
            // cover one day.
            return 1440;
        }

        @Override
        public int getRowItemCount(int row) {
            // row must be below getRowCount; the count is the number of wrappers in that channel's
            // list, not the number of columns it covers.
            return mPrograms.get(row).size();
        }

        @Override
        public int getHeadersCount() {
            return mHeaders.size();
        }

        @Override
        public ScheduleAdapter.ScheduleItem getItem(int row, int rowPosition) {
            // rowPosition is an index into the row's list, not a column; the item's own start
            // column places it.
            return mPrograms.get(row).get(rowPosition);
        }

        @Override
        public Object getRowHeaderItem(int row) {
            return mChannels.get(row);
        }

        @Override
        public Object getColumnHeaderItem(int position) {
            return mHeaders.get(position);
        }

		
	}
}
