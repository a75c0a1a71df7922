/*
 * Shows the program grid as a staggered grid that a filter view can narrow to one channel, with
 * pull-to-refresh to reload the data. onCreate takes programs and channels from the data model and
 * picks the starting channel from the argument or the stored config, then builds the adapter
 * before onCreateView wires up the grid, filter, header and listeners. A refresh asks the network
 * manager to update the grid, and its callback ends the refresh animation; on success it also
 * refills the program list and re-runs the adapter filter. Scrolling down hides the filter and the
 * host's advertisement, and scrolling up shows them again.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.etsy.android.grid.StaggeredGridView;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.Cfg;
import com.evvitix.mbc2ndscreenandroid.app.Constants;
import com.evvitix.mbc2ndscreenandroid.app.DataModel;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.model.FilterItem;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.ui.activity.AdvertisementListener;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.ProgramsGridAdapter;
import com.evvitix.mbc2ndscreenandroid.util.MbcDataUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ProgramFragment extends FragmentWithFilter {

    /**
     * Filter entry that carries the channel id it selects; the id stays null for the all-channels
     * entry, so a null filter value means no channel restriction.
     */
    public static class ProgramFilterItem extends FilterItem {
    	
        private String mChannelId;

        ProgramFilterItem(String label, String iconUrl) {
			super(label, iconUrl);
		}

        public void setChannelId(String channelId) {
              mChannelId = channelId;
        }

        public String getChannelId() {
              return mChannelId;
        }
  }
	
	/**
	 * Bundle key for the optional channel id; a missing or null value makes onCreate fall back to
	 * the stored filter.
	 */
	private static final String ARG_CHANNEL_ID = "CHANNEL_ID";

    	/**
	 * The fragment should not be created directly, rather created through this factory method.
	 */
	public static ProgramFragment newInstance(String channelId) {
		ProgramFragment frag = new ProgramFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CHANNEL_ID, channelId);
		frag.setArguments(args);
		return frag;
	}
	
	private ProgramsGridAdapter mAdapter;
	
	/**
	 * Starts empty and is replaced in onCreate when the data model is valid; after that,
	 * refreshProgramsData clears and refills this same list object instead of replacing it.
	 */
	private List<Program> mPrograms = new ArrayList<Program>();
        /**
         * Channels keyed by String; its values feed the filter items, and it stays empty when the
         * data model is invalid at creation.
         */
        private Map<String, Channel> mChannels = new HashMap<String, Channel>();
	
	private AdvertisementListener mAdListener;
	private PullToRefreshLayout   mPullToRefreshLayout;
	
	/**
	 * Built lazily on first use by getFilterItems and then reused, so positions stay the same
	 * across calls.
	 */
	private ArrayList<ProgramFilterItem> mFilterItems;
	
	@Override
	protected void onFilterChanged(int filterPosition) {
		AppUtil.getCfg(getActivity()).setFilterPositionPrograms(getFilterValue());
		mAdapter.setChannelFilter(getFilterValue());
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		if(activity instanceof AdvertisementListener) {
			mAdListener = (AdvertisementListener)activity;
		} else {
			throw new RuntimeException("activity doesn't implement AdvertisementListener");
		}
	}
	
    /**
     * When the data model is not valid the list is left empty, so old programs are dropped rather
     * than kept.
     */
    private void refreshProgramsData() {
      mPrograms.clear();
      DataModel dataModel = AppUtil.getDataModel(getActivity());
      if (dataModel.isValid()) {
          List<Program> programs = getAndSortPrograms(dataModel);
          mPrograms.addAll(programs);
      }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// read arguments
		String channelId = getArguments().getString(ARG_CHANNEL_ID);
		final Cfg cfg = AppUtil.getCfg(getActivity());
		
		if (channelId == null) {
		    // get channel filter from cfg only if no argument was specified
		    channelId = cfg.getFilterPositionPrograms();
		} else {
		    // ensure that filter is set correctly
		    cfg.setFilterPositionPrograms(channelId);
		}

		
		
		DataModel dataModel = AppUtil.getDataModel(getActivity());
		if (dataModel.isValid()) {
		    mPrograms = getAndSortPrograms(dataModel);
		    mChannels = dataModel.getChannelsModel().getChannels();
		}
		
		// With an invalid data model the adapter is built over empty collections, and the filter
		// list built later holds only the all-channels entry.
		mAdapter = new ProgramsGridAdapter(getActivity(), mPrograms, mChannels);
		if (channelId != null) {
		    mAdapter.setChannelFilter(channelId);
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_programs));
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.f_program, container, false);

		mPullToRefreshLayout = (PullToRefreshLayout) root.findViewById(R.id.programs_pulltorefresh_layout);
		ActionBarPullToRefresh.from(getActivity())
		.listener(mOnRefreshListener)
		.setup(mPullToRefreshLayout);
		
		initFilter(root.findViewById(R.id.f_program_filter), 
				    	Constants.FilterType.GRID_VIEW,
				    	getFilterItems(),
				    	getFilterPositionOfAdapterFilter(),
				    	R.string.lbl_pick_the_channel);

		
		StaggeredGridView gridView = (StaggeredGridView)root.findViewById(R.id.programs_grid_view);
		// guarantee that the grid will be filled with rows from top of the screen below filter view 
		gridView.addHeaderView(createHeader());
		gridView.setAdapter(mAdapter);
		// Image loading keeps running while the user drags but pauses during a fling, and scroll
		// events are still passed on to ProgramGridOnScrollListener.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new ProgramGridOnScrollListener()));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		        // start activity for program view
		        Program p = (Program) mAdapter.getItem(pos-1); /** take into account header (-1) */
		        if (p != null) {
		          getActivity().startActivity(ProgramDetailActivity.INTENT_VIEW(getActivity(), p.getProgramID()));
		        }
		      }
		});

		return root;
	}
	
	/**
	 * Creates a view that can be added as a header for the grid, that way
	 * the first row will be not off-screen.
	 * 
	 * @return view that can be used as header inside list
	 */
	private View createHeader() {
	  // A plain empty view used only for its height, which matches the filter view.
	  View header = new View(getActivity());
	  ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getFilterHeight());
	  header.setLayoutParams(layoutParams);
	  return header;
	}


	/**
	 * Copies the program map's values into a new list before sorting, so the sort works on that
	 * list and not on the data model's map.
	 */
	private List<Program> getAndSortPrograms(DataModel dataModel) {
		List<Program> programs= new ArrayList<Program>(dataModel.getProgramModel().getPrograms().values());
		return MbcDataUtil.sortProgramsArabsFirst(programs);
	}

	/**
	 * Index 0 is always the all-channels entry, which has a label and no channel id, followed by
	 * one icon-only entry per channel in the map's iteration order; with two channels the list
	 * holds three entries.
	 */
	private ArrayList<ProgramFilterItem> getFilterItems() {

            if (mFilterItems == null) {
                mFilterItems = new ArrayList<ProgramFilterItem>(mChannels.size()+1);

                // add select all item
                mFilterItems.add(new ProgramFilterItem(getResources().getString(R.string.lbl_programs_all_channels), null));

                for(Channel channel : mChannels.values()) {
                  ProgramFilterItem pfi = new ProgramFilterItem(null, channel.getLogoUrl());
                  pfi.setChannelId(channel.getId());
                  mFilterItems.add(pfi);
                }
            }
            
            return mFilterItems;
	}

	/**
	 * Holds the fragment weakly so that a pending grid update does not keep it reachable, and
	 * touches it only while it is still added, since completePullToRefresh uses the layout created
	 * in onCreateView.
	 */
	private static class UpdateListener implements NetworkManager.UpdateListener {

		private final WeakReference<ProgramFragment> mProgramFragmentWeakReference;

		public UpdateListener(ProgramFragment programFragment) {
			mProgramFragmentWeakReference = new WeakReference<ProgramFragment>(programFragment);
		}

		@Override
		public void updated() {
			ProgramFragment programFragment = mProgramFragmentWeakReference.get();
			if ((programFragment != null) && programFragment.isAdded()) {
			     programFragment.completePullToRefresh();
			     programFragment.update();
			}
		}
		
		@Override
		public void updateFailed(NetworkManager.UpdateError error) {
			ProgramFragment programFragment = mProgramFragmentWeakReference.get();
			if ((programFragment != null) && programFragment.isAdded()) {
				programFragment.completePullToRefresh();
			}
		}
	}

	/**
	 * Re-runs the adapter's filter with a null constraint only after the program list has been
	 * refilled.
	 */
	private void update() {
	  refreshProgramsData();
	  mAdapter.getFilter().filter(null);
	}

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
		
		@Override
		public void onRefreshStarted(View view) {
			UpdateListener updateListener = new UpdateListener(ProgramFragment.this);
			// Each pull creates a new weakly held listener and asks the network manager for a grid
			// update.
			AppUtil.getNetworkManager(ProgramFragment.this.getActivity()).updateGrid(updateListener, true);
		}
	};
	
	private void completePullToRefresh() {
		mPullToRefreshLayout.setRefreshComplete();
	}
	
	private class ProgramGridOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * First visible position seen on the previous callback, starting at 0.
		 */
		private int myLastVisiblePos;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// no op
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			// Only the first visible position is compared: going from 3 to 5 hides the filter and
			// the ad, going from 5 to 2 shows them, and an unchanged position does nothing.
			int currentFirstVisPos = view.getFirstVisiblePosition();
			
			if (currentFirstVisPos > myLastVisiblePos) {
				// scrolled down (towards the bottom) -> hide filter and ad
				mFilterView.hide();
				mAdListener.hideAdvertisement();
			}

			if (currentFirstVisPos < myLastVisiblePos) {
				// scrolled up (towards the top) -> show filter and ad
				mFilterView.show();
				mAdListener.showAdvertisement();
			}

			myLastVisiblePos = currentFirstVisPos;
		}
	}
	
	private String getFilterValue() {
            // Returns null when position 0, the all-channels entry, is selected.
            return getFilterItems().get(getFilterPosition()).getChannelId();
	}
	
	private int getFilterPositionOfAdapterFilter() {
	
		if (mAdapter.getFilterChannel() != null) {
                    // get the position of Channel
                    ArrayList<ProgramFilterItem> fitems = getFilterItems();
                    for (int i = 0; i < fitems.size(); i++) {
                        ProgramFilterItem filterItem = fitems.get(i);
                        if(mAdapter.getFilterChannel().equals(filterItem.getChannelId())) {
                            return i;
                        }
                    }
		}
		
		return 0;
        }
}
