/*
 * Reacts to the outcome of a request that adds a program to, or removes it from, favorites. On
 * success it applies that change to the shared favorites model. On failure it applies the opposite
 * change. Either way it shows a toast on the UI thread. Callbacks do nothing once the fragment has
 * been collected or is no longer added.
 */
package com.evvitix.mbc2ndscreenandroid.listeners;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;

import java.lang.ref.WeakReference;

public class FavoriteUpdateListener implements NetworkManager.UpdateListener {

	/**
	 * A weak reference does not keep the fragment reachable while the request is pending.
	 */
	private WeakReference<Fragment> mFragmentRef;
	/**
	 * True when the request being reported was an add, false when it was a remove.
	 */
	private boolean mFavorite;
	private String mProgramId;
	private String mProgramTitle;

	public FavoriteUpdateListener(Fragment f, String programId, String programTitle, boolean favorite) { 
		mFragmentRef = new WeakReference<Fragment>(f);
		mProgramId = programId;
		mFavorite = favorite;
		mProgramTitle = programTitle;
	}

	/**
	 * Returns null when the fragment is gone or not added, which guards the later `getActivity()`
	 * calls that a detached fragment could not serve.
	 */
	private Fragment getFragment() {
		if (mFragmentRef != null) {
			Fragment f = mFragmentRef.get();
			if (f != null && f.isAdded()) {
				return f;
			}
		} 
		return null;
	}

	@Override
	public void updated() {
		// The model change runs on the thread that delivers the callback; only the toast is posted
		// to the UI thread.
		final Fragment fragment = getFragment();

		if (fragment != null) {

			// add program to favorites
			if (mFavorite) {
				AppUtil.getDataModel(fragment.getActivity()).getFavoritesModel().add(mProgramId);
				fragment.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// show a popup message that the favorite was updated
						FontableToast.makeText(fragment.getActivity(), 
								fragment.getResources().getString(R.string.msg_added_to_favorites), 
								Toast.LENGTH_SHORT).show();

					}
				});

			} 
			// remove program from favorites
			else {
				AppUtil.getDataModel(fragment.getActivity()).getFavoritesModel().remove(mProgramId);
				fragment.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// show a popup message that the favorite was removed
						FontableToast.makeText(fragment.getActivity(), 
								fragment.getResources().getString(R.string.msg_removed_from_favorites), 
								Toast.LENGTH_SHORT).show();	  

					}
				});	
			}
		}
	}

	@Override
	public void updateFailed(NetworkManager.UpdateError updateError) {
		// On failure the model gets the reverse of the requested change: a failed add removes the
		// id, and a failed remove adds it back.
		final Fragment fragment = getFragment();

		if (fragment != null) {
			// adding program failed
			if (mFavorite) {
				// remove program from favorites
				AppUtil.getDataModel(fragment.getActivity()).getFavoritesModel().remove(mProgramId);
				fragment.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// show a popup message that adding to favorite failed
						FontableToast.makeText(fragment.getActivity(), 
								R.string.msg_program_favorites_add_failed, 
								Toast.LENGTH_SHORT).show();

					}
				});

			} 
			// removing program failed
			else {
				AppUtil.getDataModel(fragment.getActivity()).getFavoritesModel().add(mProgramId);
				fragment.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// show a popup message that removing from favorites failed
						FontableToast.makeText(fragment.getActivity(), 
								R.string.msg_program_favorites_remove_failed, 
								Toast.LENGTH_SHORT).show();	  
					}
				});	
			}
		}
	}

}
