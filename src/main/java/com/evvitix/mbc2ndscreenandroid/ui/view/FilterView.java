/*
 * A collapsible filter bar made of a clickable header (icon plus label) over a dropdown that is
 * either a ListView or a GridView, chosen by the filter type. A header click is only forwarded to
 * FilterToggleListener, and opening the dropdown happens through toggleList. Picking an item
 * updates the header, closes the dropdown and notifies OnFilterItemClickListener. The whole bar
 * can slide out and back with animations, and a delayed hide is posted but skipped if
 * mIsHideCancelled is set before it runs. setFilterType must come before item clicks can work,
 * because only it attaches the item click listener, and the type also decides which adapter and
 * header setters are used.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.Constants;
import com.evvitix.mbc2ndscreenandroid.model.FilterItem;
import com.evvitix.mbc2ndscreenandroid.ui.OnFilterItemClickListener;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.FilterAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.ProgramFilterAdapter;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.List;

public class FilterView extends LinearLayout {

	@SuppressWarnings("unused")
	private static final boolean IS_DEBUG = false;
	@SuppressWarnings("unused")
	private static final String LOG_TAG = LogUtil.makeLogTag(FilterView.class);

	private ImageView mIcon;
	private FontableTextView mLabel;
	private ListView mListView;
	private GridView mGridView;

	/**
	 * Defaults to list mode, but no item click listener is attached until setFilterType is called.
	 */
	private Constants.FilterType mFilterType = Constants.FilterType.LIST_VIEW;

	private Animation mAnimationHide;
	private Animation mAnimationShow;

	/**
	 * Tracks the list and grid dropdowns separately; toggleList reads only the one matching the
	 * current type.
	 */
	private boolean mIsListVisible = false;
	private boolean mIsGridVisible = false;
	private boolean mIsFilterVisible = true;
	/**
	 * Read by mHideDelayRunnable when it fires; show, hide and cancelHiding set it, and
	 * hideDelayed clears it.
	 */
	private boolean mIsHideCancelled = false;

	private OnFilterItemClickListener mFilterListener;
	private FilterToggleListener mToggleListener;

	public interface FilterToggleListener {
		public void toggleList();
	}

	public FilterView(Context context) {
		this(context, null);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Attaches the shared item listener to the widget for the new type; the other widget keeps any
	 * listener it already had.
	 */
	public void setFilterType(Constants.FilterType filterType) {
		this.mFilterType = filterType;
		if (mFilterType == Constants.FilterType.LIST_VIEW) {
			mListView.setOnItemClickListener(mOnFilterItemClickListener);
		}
		if (mFilterType == Constants.FilterType.GRID_VIEW) {
			mGridView.setOnItemClickListener(mOnFilterItemClickListener);
		}
	}

	public void setFilterListener(OnFilterItemClickListener listener) {
		mFilterListener = listener;
	}

	public void setToggleListener(FilterToggleListener listener) {
		mToggleListener = listener;
	}

	/**
	 * Types other than list and grid leave both dropdowns untouched.
	 */
	public void toggleList() {
		if (mFilterType == Constants.FilterType.LIST_VIEW) {
			if (mIsListVisible) {
				hideList();
			} else {
				showList();
			}
		} else if (mFilterType == Constants.FilterType.GRID_VIEW) {
			if (mIsGridVisible) {
				hideGrid();
			} else {
				showGrid();
			}
		}
	}

	/**
	 * Builds a fresh adapter on every call: resource-based FilterAdapter for lists,
	 * ProgramFilterAdapter for grids.
	 */
	public void setFilterItems(List<? extends FilterItem> filterItems) {
		if (mFilterType == Constants.FilterType.LIST_VIEW) {
			mListView.setAdapter(new FilterAdapter(getContext(), filterItems));
		} else if (mFilterType == Constants.FilterType.GRID_VIEW) {
			mGridView.setAdapter(new ProgramFilterAdapter(getContext(), filterItems));
		}
	}

	/**
	 * A null item clears the header: in list mode id 0 hides the icon and empties the text, and in
	 * grid mode an empty label makes the label invisible.
	 */
	public void setSelectedFilterItem(FilterItem selectedItem) {
		if (selectedItem == null) {
			if (mFilterType == Constants.FilterType.LIST_VIEW) {
				setIcon(0);
				setLabel(0);
			}
			if (mFilterType == Constants.FilterType.GRID_VIEW) {
				setIcon("");
				setLabel("");
			}

		} else {
			if (mFilterType == Constants.FilterType.LIST_VIEW) {
				setIcon(selectedItem.getIconId());
				setLabel(selectedItem.getLabelId());
			}
			if (mFilterType == Constants.FilterType.GRID_VIEW) {
				setIcon(selectedItem.getIconUrl());
				setLabel(selectedItem.getLabel());
			}
		}
	}

	/**
	 * Marks pending delayed hides as cancelled, and does nothing while the list dropdown is open.
	 */
	public void hide() {
		mIsHideCancelled = true;

		if (mIsFilterVisible && !mIsListVisible) {
			mIsFilterVisible = false;
			startAnimation(mAnimationHide);
		}
	}

	public void hideDelayed() {
		hideDelayed(5000);
	}

	/**
	 * Does nothing when already hidden or when the view has no Handler because it is not attached.
	 * Earlier posts are not removed, so each call adds another pending run.
	 */
	public void hideDelayed(long delay) {
		if (mIsFilterVisible) {
			mIsHideCancelled = false;
			Handler handler = getHandler();
			if (handler != null) {
				handler.postDelayed(mHideDelayRunnable, delay);
			}
		}
	}

	/**
	 * Also cancels any pending delayed hide, so a show wins over a hide scheduled earlier.
	 */
	public void show() {
		mIsHideCancelled = true;

		if (!mIsFilterVisible) {
			mIsFilterVisible = true;
			startAnimation(mAnimationShow);
		}
	}

	public void cancelHiding() {
		mIsHideCancelled = true;
	}

	private View.OnClickListener mOnClickToggleToggle = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (mToggleListener != null) {
				mToggleListener.toggleList();
			}
		}
	};

	/**
	 * Shared by both animations: the show animation makes the view visible at start, and the hide
	 * animation sets it GONE at the end so it stops taking layout space.
	 */
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			if (mIsFilterVisible) {
				setVisibility(VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			clearAnimation();
			if (!mIsFilterVisible) {
				setVisibility(GONE);
			}
			
		}
	};

	/**
	 * Checks the flag at run time, so any show, hide or cancelHiding between posting and running
	 * stops it.
	 */
	private Runnable mHideDelayRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!mIsHideCancelled) {
				hide();
			}
		}
	};

	private AdapterView.OnItemClickListener mOnFilterItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Assumes both adapters return FilterItem objects from getItem.
			FilterItem selectedFilterItem = (FilterItem) parent.getAdapter().getItem(position);

			setSelectedFilterItem(selectedFilterItem);

			if (mFilterType == Constants.FilterType.LIST_VIEW) {
				hideList();
			}
			if (mFilterType == Constants.FilterType.GRID_VIEW) {
				hideGrid();
			}

			// The listener is notified after the header is updated and the dropdown closed, so it
			// sees the new state.
			if (mFilterListener != null) {
				mFilterListener.onFilterItemClick(position, selectedFilterItem);
			}
		}
	};

	private void initView() {
		setOrientation(VERTICAL);

		// Inflates into this layout with attachToRoot true, so the findViewById calls below search
		// the inflated children.
		LayoutInflater.from(getContext()).inflate(R.layout.filter, this, true);

		View toggle = findViewById(R.id.filter_toggle);
		toggle.setOnClickListener(mOnClickToggleToggle);

		mIcon = (ImageView) toggle.findViewById(R.id.filter_icon);
		mLabel = (FontableTextView) toggle.findViewById(R.id.filter_text);

		initList();
		initGrid();
		initAnimations();
	}

	private void initAnimations() {
		// Both animations need the listener; without it the view would never become GONE after
		// hiding.
		mAnimationHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
		mAnimationHide.setAnimationListener(mAnimationListener);

		mAnimationShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
		mAnimationShow.setAnimationListener(mAnimationListener);
	}

	private void initList() {
		mListView = (ListView) findViewById(R.id.filter_list);
		mListView.setBackgroundResource(R.drawable.default_bg_with_border);
	}

	private void hideList() {
		mIsListVisible = false;
		mListView.setVisibility(GONE);
	}

	private void showList() {
		mIsListVisible = true;
		mListView.setVisibility(VISIBLE);
	}

	private void initGrid() {
		mGridView = (GridView) findViewById(R.id.channel_filter_list);
	}

	private void hideGrid() {
		mIsGridVisible = false;
		mGridView.setVisibility(GONE);
	}

	private void showGrid() {
		mIsGridVisible = true;
		mGridView.setVisibility(VISIBLE);
	}

	/**
	 * Resource id 0 hides the icon instead of showing an empty image.
	 */
	private void setIcon(int iconResId) {
		mIcon.setImageResource(iconResId);
		mIcon.setVisibility(iconResId == 0 ? GONE : VISIBLE);
	}

	private void setLabel(int labelResId) {
		// A 0 id clears the text instead of passing 0 to setText(int), which would look up a
		// resource.
		if (labelResId == 0) {
			mLabel.setText(null);
		} else {
			mLabel.setText(labelResId);
		}
	}

	private void setIcon(String iconUrl) {
		// Only null hides the icon; any other string is handed to ImageUtil to load.
		if (iconUrl == null) {
			mIcon.setVisibility(GONE);
		} else {
			mIcon.setVisibility(VISIBLE);
			ImageUtil.displayImage(mIcon, iconUrl);
		}
	}

	private void setLabel(String label) {
		if (label == null || label.isEmpty()) {
			// INVISIBLE rather than GONE keeps the label's space, so the header height stays
			// stable.
			mLabel.setVisibility(INVISIBLE);
		} else {
			mLabel.setVisibility(VISIBLE);
			mLabel.setText(label);
		}
	}
}
