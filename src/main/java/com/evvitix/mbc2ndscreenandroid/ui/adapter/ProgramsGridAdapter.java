/*
 * Backs a grid of programs with a list that can be narrowed by a title prefix and a channel id.
 * The full list given to the constructor stays in data, while programs holds what the grid
 * currently shows. Both start as the same list, and each filter run replaces programs with a new
 * list. getView binds each row from programs and keeps the program id in the row's holder, which
 * onClick reads to open the detail screen. setChannelFilter stores the channel and re-runs the
 * filter with the last search text, so both criteria apply together.
 */
package com.evvitix.mbc2ndscreenandroid.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.model.AirTime;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProgramsGridAdapter extends BaseAdapter implements Filterable, View.OnClickListener {

    private final static String LOG_TAG = "ProgramsGridAdapter";
    private final Context context;
    /**
     * Rows shown by the grid. This is set to the filter's result list, or to null when the filter
     * ran with no source data, which getCount treats as empty.
     */
    private List<Program> programs;
    /**
     * Unfiltered source list; the filter always reads from here, so any narrowing can be undone.
     */
    private List<Program> data;
    private Map<String, Channel> channels;
    private String filterChannelId;
    /**
     * Last search text, already lower-cased; it is kept between runs so a channel change can
     * re-filter with it.
     */
    private String filterProgramText;
    /**
     * Row image height, computed once from the first parent seen and then reused; 0 means it is
     * not yet computed.
     */
    private int mImageViewHeight = 0;

    private static class ViewHolder {
        TextView airingTime;
        TextView programTitle;
        ImageView programImage;
        ImageView programChannelImage;
        String programId;
    }

    public ProgramsGridAdapter(final Context context, List<Program> programs, Map<String, Channel> channels) {
        this.context = context;
        // Both fields start as the same list, so every program is shown before any filtering.
        this.data = programs;
        this.programs = programs;
        this.channels = channels;
        this.filterChannelId = null;
        this.filterProgramText = null;
    }

    /**
     * Set channel filter 
     * @param channelId
     */
    public void setChannelFilter(String channelId) {
        // Passing the stored text keeps the current search. A null text would also leave it
        // unchanged, since performFiltering only overwrites it for non-null input.
        this.filterChannelId = channelId;
        // call filter again
        getFilter().filter(filterProgramText);
    }

    /**
     * @return channel filter id
     */
    public String getFilterChannel() {
        return filterChannelId;
    }

    @Override
    public int getCount() {
        return programs != null ? programs.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return programs.get(i);
    }

    @Override
    public long getItemId(final int i) {
        // The position doubles as the id, so ids change whenever the filter changes the shown
        // list.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, final ViewGroup viewGroup) {
        final LinearLayout view;
        final ViewHolder holder;
        // A new row is inflated and its child views are cached in a ViewHolder stored as the row's
        // tag; a recycled row reuses that holder.
        if (convertView == null) {
            view = (LinearLayout) View.inflate(context, R.layout.program_element, null);
            holder = new ViewHolder();
            holder.airingTime = (TextView) view.findViewById(R.id.program_airingtime);
            holder.programTitle = (TextView) view.findViewById(R.id.program_title);
            holder.programImage = (ImageView) view.findViewById(R.id.program_image);
            holder.programChannelImage = (ImageView) view.findViewById(R.id.program_channel_image);
            view.setTag(holder);
        } else {
            view = (LinearLayout) convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The adapter itself handles row clicks and reads the holder from the row's tag.
        view.setOnClickListener(this);

        final Program program = programs.get(i);

        // update view for item (recycling view)
        holder.programId = program.getProgramID();
        holder.programTitle.setText(program.getTitle());
        // Computed from the first parent only; later rows reuse the cached height.
        if (mImageViewHeight == 0) {
            mImageViewHeight = ImageUtil.calculateImageHeight(viewGroup);
        }
        ImageUtil.setImageHeight(holder.programImage, mImageViewHeight);
        ImageUtil.displayImage(holder.programImage, program.getThumbnail(), ImageUtil.ImageSize.NORMAL, null);

		// Set program time in grid
        AirTime nextAirTime = program.getClosestAirTime();
        // A program with a closest air time shows that time and the logo of that air time's
        // channel. Otherwise the not-scheduled label is shown and the logo is hidden.
        if (nextAirTime != null) {
        	holder.airingTime.setText(nextAirTime.getAiringTimeString(this.context));
	        final Channel channel = channels.get(nextAirTime.getChannel());
	        ImageUtil.displayImage(holder.programChannelImage, channel.getLogoUrl(), null);
	        // set channel logo in grid
	        holder.programChannelImage.setVisibility(View.VISIBLE);
        } else {
        	holder.airingTime.setText(R.string.lbl_program_not_scheduled);
        	holder.programChannelImage.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Android runs performFiltering off the main thread and publishResults on it. The result list
     * is therefore built separately and only swapped in at publish time.
     */
    private Filter programFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence s) {
            // search filter
            if (s != null) {
                // Null input keeps the previous text. The text is lower-cased with the default
                // locale, the same way the titles are lower-cased below.
                filterProgramText = s.toString().toLowerCase(Locale.getDefault());
            }
            FilterResults fr = new FilterResults();
            ArrayList<Program> resList = new ArrayList<Program>();
            Log.d(LOG_TAG, "Filtering programs by name: " + filterProgramText + " and channel: " + filterChannelId);
            // With no source list, values stays null and count stays 0.
            if (data != null) {
				for (Program p : data) {
					// check name
					if (filterProgramText != null && !filterProgramText.isEmpty()) {
						// Case-insensitive prefix match: the text "ne" keeps "News" but drops
						// "Evening News".
						if (!p.getTitle().toLowerCase(Locale.getDefault())
								.startsWith(filterProgramText)) {
							continue;
						}
					}
					// check channel id
					String aChannelId = null; 
					AirTime nextAirTime = p.getClosestAirTime();
					if (nextAirTime != null) {
						aChannelId = nextAirTime.getChannel();
					}
					// if program is not scheduled, channel id is not available, so the program is always shown
					if (filterChannelId != null && aChannelId != null) {
						// Only programs with a known channel are checked. With channel filter "a",
						// a program airing next on "b" is dropped, while one airing on "a" or one
						// not scheduled is kept.
						if (!aChannelId.equals(filterChannelId)) {
							continue;
						}
					}
					resList.add(p);
				}
                fr.values = resList;
                fr.count = resList.size();
            }
            return fr;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence s, FilterResults fr) {
            // Replaces the shown list. When count is 0 the grid is told its data is invalid rather
            // than just changed.
            programs = (ArrayList<Program>) fr.values;
            if (fr.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
            Log.d(LOG_TAG, "Filtering finishid, " + fr.count + " programs filtered..");
        }

    };

    @Override
    public Filter getFilter() {
        return programFilter;
    }

    @Override
    public void onClick(View v) {
        // Works only on rows built in getView, whose tag holds a ViewHolder carrying the program
        // id.
        ViewHolder holder = (ViewHolder) v.getTag();
        // launch detail view
        context.startActivity(ProgramDetailActivity.INTENT_VIEW(context, holder.programId));
    }
}
