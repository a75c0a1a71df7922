/*
 * Shows a program's comments in an expandable list, with comments as groups and replies as
 * children, loaded page by page through the network manager. getCommentsFromServer records the
 * page and sets mHasRequestedMore, and GetCommentsListener hands the result back through a weak
 * reference to setDataForListview, or to completePullToRefresh on failure, either of which clears
 * the flag. Pull-to-refresh and a successful top-level comment broadcast reload page 1, scrolling
 * near the end requests the next page, and the flag keeps these requests from overlapping.
 * Replying opens SocialActionsActivity and remembers the parent ID so the result broadcast can
 * insert the reply locally.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.broadcast.SocialActionBroadcaster;
import com.evvitix.mbc2ndscreenandroid.model.comments.Comments;
import com.evvitix.mbc2ndscreenandroid.model.comments.Reply;
import com.evvitix.mbc2ndscreenandroid.ui.activity.SocialActionsActivity;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.CommentsAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.lang.ref.WeakReference;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Discussion Fragment displays discussion about a certain program.
 */
public class DiscussionFragment extends Fragment {

	private static final String ARG_PROGRAM_ID = "program_id";
	private static final String ARG_PROGRAM_TITLE = "program_title";
	private static final String ARG_PROGRAM_URL = "program_url";

	private static String LOG_TAG = LogUtil.makeLogTag(DiscussionFragment.class);

	/**
	 * Listview to display all comments
	 */
	private ExpandableListView listView;
	/**
	 * Adapter for the listview
	 */
	private CommentsAdapter adapter;

	private PullToRefreshLayout mPullToRefreshLayout;

	/**
	 * Instance of NetworkManager used to load comments.
	 */
	private NetworkManager mNetworkManager;

	/**
	 * Comment Parent ID
	 */
	private String mCommentParentId;

	/**
	 * Program ID for which comments to be loaded
	 */
	private String mProgramID;
	private String mProgramTitle;
	private String mProgramURL;

	private ProgressBar mProgressBar;

	/**
	 * True from the start of a request until completePullToRefresh; refresh, broadcast reloads and
	 * scroll paging skip new requests while it is set.
	 */
	private boolean mHasRequestedMore = false;
	/**
	 * Taken from the last response; scroll paging stops once a page reports no more comments.
	 */
	private boolean hasMore = true;
	/**
	 * Last requested page; on failure downloadFailed steps it back so the same page is requested
	 * again.
	 */
	private int page = 1;
	private TextView beFirstToComment;
	private ProgressBar fragmentProgressBar;

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefreshStarted(View view) {
			// A refresh started during a pending load sends no request; the pending load's
			// completePullToRefresh ends the refresh indicator.
			if (!mHasRequestedMore) {
				getCommentsFromServer(1);
			}
		}
	};

	private CommentsAdapter.OnCommentsListener mOnCommentsListener = new CommentsAdapter.OnCommentsListener() {

		@Override
		public void onCommentReply(String id) {

			// A second reply on the comment already pending is ignored; a different ID replaces
			// the pending parent after logging an error.
			if (id == null || id.equals(mCommentParentId)) {
				return;
			}

			if (mCommentParentId != null) {
				Log.e(LOG_TAG, "Another comment is being precessed.");
			}

			mCommentParentId = id;

			startActivity(SocialActionsActivity.INTENT_COMMENT(getActivity(), mProgramID, mCommentParentId, mProgramURL, mProgramTitle));
		}

		@Override
		public void onCommentToggleReplies(int position) {

			if (listView.isGroupExpanded(position)) {
				listView.collapseGroup(position);
			} else {
				listView.expandGroup(position);
			}
		}
	};

	private BroadcastReceiver mSocialBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("action.social.comment".equals(intent.getAction())) {
				// Result 0 is success and 1 a network problem; any other value, including the
				// default -1 when the extra is missing, only clears the pending parent below.
				int result = intent.getIntExtra("extra.result", -1);
				if (result == 0) {

					// A new top-level comment reloads page 1, unless a request is under way. A reply
					// is inserted into the adapter and its group expanded; a negative position means
					// the parent comment is not in the list.
					if (mCommentParentId == null) {
						if (!mHasRequestedMore) {
							getCommentsFromServer(1);
						}
					} else {

						String comment = intent.getStringExtra("extra.social.text");
						// The reply is built locally from the sent text rather than fetched again
						// from the server.
						Reply reply = new Reply(DiscussionFragment.this.getActivity(), comment);

						int groupPosition = DiscussionFragment.this.adapter.addReplyForComment(mCommentParentId, reply);

						if (groupPosition >= 0) {
							if (!DiscussionFragment.this.listView.isGroupExpanded(groupPosition)) {
								DiscussionFragment.this.listView.expandGroup(groupPosition);
							}
						}
					}
				} else if (result == 1) {

					FontableToast.makeText(getActivity(), R.string.msg_network_issue, Toast.LENGTH_SHORT).show();
				}

				// Cleared after every comment broadcast so the next reply can start.
				mCommentParentId = null;
			}
		}
	};

	public static DiscussionFragment newInstance(String programID, String programTitle, String programURL) {

		DiscussionFragment fragment = new DiscussionFragment();

		Bundle bundle = new Bundle();
		bundle.putString(ARG_PROGRAM_ID, programID);
		bundle.putString(ARG_PROGRAM_TITLE, programTitle);
		bundle.putString(ARG_PROGRAM_URL, programURL);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
		View view = inflater.inflate(R.layout.f_discussion, null);

		// The program fields are read here, so they are set before the header click and the first
		// request use them.
		mProgramID = getArguments().getString(ARG_PROGRAM_ID);
		mProgramTitle = getArguments().getString(ARG_PROGRAM_TITLE);
		mProgramURL = getArguments().getString(ARG_PROGRAM_URL);

		mNetworkManager = AppUtil.getNetworkManager(getActivity());

		View v = view.findViewById(R.id.f_discussion_header);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(SocialActionsActivity.INTENT_COMMENT(getActivity(), mProgramID, null, mProgramURL, mProgramTitle));
			}
		});

		// Init list view
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.f_discussion__ptr_layout);

		// Every child of the layout can start a pull, and the pull goes to mOnRefreshListener.
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(mOnRefreshListener).setup(mPullToRefreshLayout);

		mProgressBar = new ProgressBar(getActivity());
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.GONE);

		listView = (ExpandableListView)view.findViewById(R.id.f_discussion__listview);
		// Footer spinner, shown only while a next page is loading.
		listView.addFooterView(mProgressBar);

		ScrollListener scrollListener = new ScrollListener();
		// Image loading pauses during flings but not during ordinary scrolls, and scroll events
		// are passed on to ScrollListener for paging.
		PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true, scrollListener);
		listView.setOnScrollListener(pauseOnScrollListener);

		adapter = new CommentsAdapter(mOnCommentsListener, getActivity().getLayoutInflater());
		listView.setAdapter(adapter);

		beFirstToComment = (TextView) view.findViewById(R.id.f_discussion_no_comments_textview);
		fragmentProgressBar = (ProgressBar) view.findViewById(R.id.f_discussion_no_comments_progressBar);

		// Requests the first page each time the view is created.
		getCommentsFromServer(1);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregistering in onPause, so comment results are handled only while the
		// fragment is resumed.
		SocialActionBroadcaster.register(getActivity(), mSocialBroadCastReceiver);

		TrackingUtils.trackScreen(getActivity(), mProgramID, getString(R.string.analytics_discussion));
	}

	@Override
	public void onPause() {
		SocialActionBroadcaster.unregister(getActivity(), mSocialBroadCastReceiver);
		super.onPause();
	}

	// request comments from server
	public void getCommentsFromServer(int page) {
		// Recorded before the request because setDataForListview and downloadFailed read page when
		// the result arrives.
		this.page = page;
		mHasRequestedMore = true;
		fragmentProgressBar.setVisibility(View.VISIBLE);

		mNetworkManager.getComments(new GetCommentsListener(this), mProgramID, page);
	}

	public void setDataForListview(Comments comments) {
		fragmentProgressBar.setVisibility(View.GONE);
		beFirstToComment.setVisibility(View.GONE);

		hasMore = comments.hasMoreComments();

		// The empty-state text is decided only on page 1; an empty later page leaves it hidden.
		if (page == 1) {

			if (comments.getComments().size() == 0) {
				beFirstToComment.setVisibility(View.VISIBLE);
			}

		}

		completePullToRefresh();

		adapter.updateComments(comments);
	}

	private void completePullToRefresh() {

		fragmentProgressBar.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);

		// Loading is not requested any more
		mHasRequestedMore = false;

		// Update the loading status
		mPullToRefreshLayout.setRefreshComplete();
	}

	/**
	 * Static and holding only a weak reference, so a pending request does not keep the fragment
	 * alive; isAdded drops results that arrive after the fragment is detached.
	 */
	static class GetCommentsListener implements NetworkManager.GetListener<Comments> {
		WeakReference<DiscussionFragment> mDiscussionFragmentWeakReference;

		public GetCommentsListener(DiscussionFragment discussionFragment) {
			mDiscussionFragmentWeakReference = new WeakReference<DiscussionFragment>(discussionFragment);
		}

		private DiscussionFragment getFragment() {
			DiscussionFragment fragment = mDiscussionFragmentWeakReference.get();
			if (fragment == null || !fragment.isAdded()) {
				fragment = null;
			}
			return fragment;
		}

		@Override
		public void downloaded(Comments data) {
			if (getFragment() != null) {
				getFragment().setDataForListview(data);
			}
		}

		@Override
		public void downloadFailed(Exception exception) {
			if (getFragment() != null) {
				FontableToast.makeText(getFragment().getActivity(), R.string.msg_network_issue, Toast.LENGTH_SHORT).show();
				getFragment().completePullToRefresh();
				// Steps back one page so the next scroll requests the failed page again; page 1 is
				// never lowered.
				if (getFragment().page > 1) {
					getFragment().page--;
				}
			}
		}
	}

	class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// One past the last visible row.
			int lastInScreen = firstVisibleItem + visibleItemCount;

			// near the end of the list, so load the next page

			if (totalItemCount >= 25 && !mHasRequestedMore && (lastInScreen + 6) >= totalItemCount && hasMore) {
				// The field is incremented here and passed on; getCommentsFromServer assigns the
				// same value again.
				page++;
				mProgressBar.setVisibility(View.VISIBLE);
				getCommentsFromServer(page);
			}
		}
	}

}
