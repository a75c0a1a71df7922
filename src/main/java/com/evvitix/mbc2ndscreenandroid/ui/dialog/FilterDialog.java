/*
 * Presents filter items in a dialog without a title bar, either as a list with icon resources or
 * as a grid with icon URLs, and reports the tapped item to the screen that opened it. newInstance
 * stores several values in the arguments: the items, display type, default position, optional
 * label resource and whether the caller is a fragment or an activity. onAttach uses that caller
 * type to find the listener, and onCreateView builds the matching adapter and header. A tap
 * updates the header icon, dismisses the dialog and then notifies the listener with the position
 * and item.
 */
package com.evvitix.mbc2ndscreenandroid.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.Constants.FilterType;
import com.evvitix.mbc2ndscreenandroid.model.FilterItem;
import com.evvitix.mbc2ndscreenandroid.ui.OnFilterItemClickListener;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.FilterAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.ProgramFilterAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableTextView;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.ArrayList;

public class FilterDialog extends DialogFragment {
	
	private static final String TAG = LogUtil.makeLogTag(FilterDialog.class);
	
    private static final String ARG_CALLER = "CALLER";

	private static final String ARG_FILTER_ITEMS = "FILTER_ITEMS";
	
	private static final String ARG_FILTER_POSITION = "FILTER_POSITION";
	
	private static final String ARG_FILTER_TYPE = "FILTER_TYPE";
	
	private static final String ARG_FILTER_LABEL_ID = "FILTER_LANEL_ID";
	
	private static final String FRG_DIALOG = "FILTER_DIALOG";
	
	private static final int CALLER_ACTIVITY = 2;
	
    private static final int CALLER_FRAGMENT = 1;
	
	private ImageView mBtnClose;
	
	private ImageView mIcon;
	
	private FontableTextView mLabel;
	
	private ListView mListView;
	/**
	 * Defaults to the list layout; only LIST_VIEW and GRID_VIEW are handled by the code below.
	 */
	private FilterType mFilterType = FilterType.LIST_VIEW;
	private ArrayList<? extends FilterItem> mFilterItems;
	private OnFilterItemClickListener mDialogCallbacks;
	private GridView mGridView;
	
	private AdapterView.OnItemClickListener mOnFilterItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is read from whichever view matches the current type; if neither matches,
			// it stays null.
			FilterItem selectedFilterItem = null;
			if(mFilterType == FilterType.LIST_VIEW) {
				 selectedFilterItem = (FilterItem) mListView.getAdapter().getItem(position);
			}
			if(mFilterType == FilterType.GRID_VIEW) {
				selectedFilterItem = (FilterItem) mGridView.getAdapter().getItem(position);
			}
			
			setSelectedFilterItem(selectedFilterItem);
			
			dismiss();
			
			// The listener is called after dismiss is requested, and only while one is attached.
			if(mDialogCallbacks != null) {
				mDialogCallbacks.onFilterItemClick(position, selectedFilterItem);
			}
		}
	};
	
	private View.OnClickListener mOnBtnCloseListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public static FilterDialog newInstance(ArrayList<? extends FilterItem> items, FilterType filterType, int defaulItemPosition, OnFilterItemClickListener caller, Integer filterLabelID) {
		FilterDialog dialog = new FilterDialog();
		dialog.setCancelable(true);
		dialog.setFilterType(filterType);
		dialog.setFilterItems(items);
        int callerType;
        // A fragment caller becomes the target fragment so onAttach can find it again after
        // recreation, while an activity caller is found from the attaching activity; any other
        // caller throws.
        if (caller instanceof Fragment) {
            callerType = CALLER_FRAGMENT;
            dialog.setTargetFragment((Fragment) caller, -35);
        } else if (caller instanceof Activity) {
            callerType = CALLER_ACTIVITY;
        } else {
            throw new RuntimeException("Caller should be Activity or Fragment implementing "+FilterDialog.class);
        }
        
        Bundle args = new Bundle();
        
        args.putInt(ARG_CALLER, callerType);
        args.putParcelableArrayList(ARG_FILTER_ITEMS, items);
        args.putInt(ARG_FILTER_POSITION, defaulItemPosition);
        args.putSerializable(ARG_FILTER_TYPE, filterType);
        // A null label is stored as 0, which onCreateView treats as having no label.
        args.putInt(ARG_FILTER_LABEL_ID, filterLabelID == null ? 0 : filterLabelID);
        dialog.setArguments(args);
        
        return dialog;
	}
	
	public void setFilterType(FilterType filterType) {
		this.mFilterType = filterType;
	}

	public void show(FragmentManager fm) {
        show(fm, FRG_DIALOG);
    }
	
	@Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The caller type decides whether the listener is the target fragment or the host
        // activity; the cast fails if that object does not implement OnFilterItemClickListener.
        if (getArguments().getInt(ARG_CALLER) == CALLER_FRAGMENT) {
 
            mDialogCallbacks = (OnFilterItemClickListener) getTargetFragment();
        } else {
           
        	mDialogCallbacks = (OnFilterItemClickListener) activity;
        }
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_filter_dialog, container);
		mBtnClose = (ImageView) view.findViewById(R.id.f_filter_dialog_btn_close);
		mBtnClose.setOnClickListener(mOnBtnCloseListener);
		mIcon = (ImageView) view.findViewById(R.id.f_filter_dialog_icon);
		mLabel = (FontableTextView) view.findViewById(R.id.f_filter_dialog_label);
		mListView = (ListView) view.findViewById(R.id.f_filter_dialog_list);
		mGridView = (GridView) view.findViewById(R.id.filter_dialog_grid);
		
		int filterLabelID = getArguments().getInt(ARG_FILTER_LABEL_ID);
		
		if (filterLabelID != 0) {
            mLabel.setText(filterLabelID);
        }
		
		// The dialog starts at the default position from the arguments. On restore, the type is
		// read from the arguments too, and the items only when the field is empty.
		int itemPosition = getArguments().getInt(ARG_FILTER_POSITION, 0);
		if (savedInstanceState != null) {
            mFilterType = (FilterType) getArguments().getSerializable(ARG_FILTER_TYPE);
            if (mFilterItems == null)
                mFilterItems = getArguments().getParcelableArrayList(ARG_FILTER_ITEMS);
        }
		
		if(mFilterType == FilterType.LIST_VIEW) {
			mListView.setAdapter(new FilterAdapter(getActivity(), mFilterItems));
			mListView.setOnItemClickListener(mOnFilterItemClickListener);
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		}
		if(mFilterType == FilterType.GRID_VIEW) {
			mGridView.setAdapter(new ProgramFilterAdapter(getActivity(), mFilterItems));
			mGridView.setOnItemClickListener(mOnFilterItemClickListener);
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}
		// The header starts from the item at the default position; with no items, the
		// empty-selection branch of setSelectedFilterItem runs.
		setSelectedFilterItem(mFilterItems == null ? null : mFilterItems.get(itemPosition));
		return view;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a tap after detaching does not reach the old caller.
		mDialogCallbacks = null;
		
	}
	
	public void setFilterItems(ArrayList<? extends FilterItem> items) {
		mFilterItems = items;
	}
	
	private void setSelectedFilterItem(FilterItem selectedItem) {
		// With no selection, the list type hides the icon through resource 0 and sets label
		// resource 0, while the grid type loads an empty URL and hides the label. A selected item
		// changes only the icon and never the label.
		if(selectedItem == null) {
			if(mFilterType == FilterType.LIST_VIEW) {
			 setIcon(0);
			 setLabel(0);
			}
			if(mFilterType == FilterType.GRID_VIEW) {
				 setIcon("");
				 setLabel("");
			}
		} else {
			if(mFilterType == FilterType.LIST_VIEW) {
				setIcon(selectedItem.getIconId());
			}
			if(mFilterType == FilterType.GRID_VIEW) {
				setIcon(selectedItem.getIconUrl());
			}
		}
	}
	
	private void setIcon(int resId) {
		mIcon.setImageResource(resId);
		// Resource 0 means no icon, so the view is hidden rather than left empty.
		mIcon.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
	}
	
	private void setLabel(int labelId) {
		mLabel.setText(labelId);
	}
	
	private void setIcon(String url) {
		// The URL variant always shows the icon view, even for an empty URL.
		mIcon.setVisibility(View.VISIBLE);
    	ImageUtil.displayImage(mIcon, url);
	}
	
	private void setLabel(String labelId) {
		// A null or empty label hides the label view; a non-empty one is set but does not make a
		// hidden label visible again.
		if(labelId == null || labelId.isEmpty()) {
			mLabel.setVisibility(View.GONE);
			return;
		}
		mLabel.setText(labelId);
	}
	
}
