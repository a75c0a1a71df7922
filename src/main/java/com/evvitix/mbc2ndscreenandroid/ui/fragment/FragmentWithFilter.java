package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evvitix.mbc2ndscreenandroid.app.Constants;
import com.evvitix.mbc2ndscreenandroid.model.FilterItem;
import com.evvitix.mbc2ndscreenandroid.ui.OnFilterItemClickListener;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.FilterDialog;
import com.evvitix.mbc2ndscreenandroid.ui.view.FilterView;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;

import java.util.ArrayList;

/**
 * Fragment that can (optionally) use filter. Filter is displayed based on screen
 * size (in case of tablets it's inside {@code FilterDialog}, for other devices it's inside
 * fragment {@code FilterView}).
 */
public abstract class FragmentWithFilter extends Fragment implements OnFilterItemClickListener {
    
    protected FilterDialog mFilterDialog;

    protected FilterView mFilterView;

    /**
     * -1 means no item is selected; it stays -1 when initFilter returns early or gets no items.
     */
    private int mFilterPosition = -1;
    
    /**
     * On tablets the items live in mFilterDialog, which initFilter creates only on tablets, so
     * initFilter must run before the first toggle. On phones the list opens and closes inside the
     * inline FilterView.
     */
    private FilterView.FilterToggleListener mFilterToggleListener = new FilterView.FilterToggleListener() {
        
        @Override
        public void toggleList() {
            if (ActivityUtil.isTablet(getActivity())) {
                mFilterDialog.show(getActivity().getSupportFragmentManager());
            } else {
                mFilterView.toggleList();
            }
        }
    };
    
    /**
     * Initializes filter layout based on filterView (argument).
     * 
     * @param filterView - the view that was inflated (it can be FilterView or not)
     * @param filterType - the type of filter to use
     * @param filterItems - filter items to use
     * @param initialPosition - position of filter item that will be displayed initially
     * @param filterLabelID - filter label to display in FilterDialog
     */
    protected void initFilter(View filterView, Constants.FilterType filterType, ArrayList<? extends FilterItem> filterItems, 
            int initialPosition, Integer filterLabelID) {
        // Anything other than a FilterView ends setup here and leaves all filter fields unchanged,
        // so later calls see mFilterView as null.
        if (filterView != null && filterView instanceof FilterView) {
            mFilterView = (FilterView) filterView;
            mFilterView.setFilterType(filterType);
            mFilterView.setToggleListener(mFilterToggleListener);
        } else {
            return;
        }
        mFilterPosition = initialPosition;
        FilterItem selectedFilterItem = null;
        if (filterItems == null || filterItems.isEmpty()) {
            mFilterPosition = -1;
        } else {
            // An out-of-range start position falls back to the first item. For example,
            // initialPosition 5 with 3 items selects index 0.
            if (mFilterPosition < 0 || mFilterPosition >= filterItems.size()) {
                mFilterPosition = 0;
            }
            selectedFilterItem = filterItems.get(mFilterPosition);
        }
        // A null item is passed when the list is null or empty.
        mFilterView.setSelectedFilterItem(selectedFilterItem);
        // Items go either to the dialog (tablets) or to the inline view (phones), never to both.
        if (ActivityUtil.isTablet(getActivity())) {
            mFilterDialog = FilterDialog.newInstance(filterItems, filterType, 
                    mFilterPosition, this, filterLabelID);
        } else {
            mFilterView.setFilterItems(filterItems);
            mFilterView.setFilterListener(this);
        }
    }
    
    /**
     * Returns height of filter layout.
     * Measures filter and returns it's measured height.
     * @return filter view height
     */
    protected int getFilterHeight() {
        int height = 0;
        if (mFilterView != null) {
            // A measure spec of 0 is UNSPECIFIED with size 0, so the view reports the height it
            // wants without any parent limit. The result is 0 when there is no filter view.
            mFilterView.measure(0, 0);
            height = mFilterView.getMeasuredHeight();
        }
        return height;
    }
    
    /**
     * Return filter position.
     * 
     * @return filter positions
     */
    protected int getFilterPosition() {
        return mFilterPosition;
    }
    
    /**
     * Callback when filter item has been clicked.
     */
    @Override
    public void onFilterItemClick(int position, FilterItem selectedFilterItem) {
        // Clicking the position that is already selected does nothing and does not call
        // onFilterChanged.
        if (mFilterPosition != position) {
            mFilterPosition = position;
            // On tablets the choice came from the dialog, so the inline view's label is updated
            // here. On phones this method does not set it.
            if (ActivityUtil.isTablet(getActivity())) {
                mFilterView.setSelectedFilterItem(selectedFilterItem);
            }
            onFilterChanged(mFilterPosition);
        }
    }
    
    /**
     * Callback when filter changes.
     * 
     * @param filterPosition - current filter position 
     */
    protected abstract void onFilterChanged(int filterPosition);
}
