/*
 * Shows one stream entry as a dialog whose root view is an ExpandableListView of comments, topped
 * by a header holding the title, ad, comment block, media pager, poll, program, action buttons and
 * article text. onCreateView inflates the list and header, setHeaderViews binds the header views,
 * and loadModel then reads the parcelled model and runs each update method, which fills or hides
 * one header section. Comments, poll votes and results, and cast bios arrive later through
 * listener objects, and the poll and cast listeners hold the fragment only weakly. A broadcast
 * receiver, registered from onResume to onPause, applies finished comment actions to the count,
 * buttons and replies. Destroying the fragment also finishes its hosting activity.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.GigyaManager;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.broadcast.SocialActionBroadcaster;
import com.evvitix.mbc2ndscreenandroid.model.FavoritesModel;
import com.evvitix.mbc2ndscreenandroid.model.PollOption;
import com.evvitix.mbc2ndscreenandroid.model.PollOptionResult;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.model.comments.Comments;
import com.evvitix.mbc2ndscreenandroid.model.comments.Reply;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Link;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.MediaLink;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.MediaLinks;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.Polls;
import com.evvitix.mbc2ndscreenandroid.provider.MbcOperations;
import com.evvitix.mbc2ndscreenandroid.ui.activity.FriendsProfileActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ImageActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.ProgramDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.SocialActionsActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.VideoActivityNew;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.CommentsAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.view.ClickableSpan;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableButtonWithImage;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.AdUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.TextUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;
import com.evvitix.mbc2ndscreenandroid.util.TwitterLinkify;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StreamEntryFragment extends DialogFragment {
    /* ======================================== FIELDS ======================================== */
    public static final int REQUEST_CODE_IMAGE = 0x01;
    private static final String LOG_TAG = LogUtil.makeLogTag(StreamEntryFragment.class);
    private static final boolean IS_DEBUG = false;
    /**
     * Key for the model in both the arguments and the saved instance state, so loadModel reads
     * either bundle the same way.
     */
    private static final String ARG_MODEL = "model";
    /**
     * Stored only in the arguments; a saved state bundle lacks it, so after recreation loadModel
     * reads false and does not fetch the cast bio again.
     */
    private static final String ARG_IS_CAST = "isCast";
    /**
     * Tag under which showDialog adds the dialog to the FragmentManager.
     */
    public static final String FRG_DIALOG = "STREAM_ENTRY_DIALOG";
    
    /**
     * Set by loadModel, which throws rather than leave it null; every update method and listener
     * reads it from then on.
     */
    private StreamEntryModel mStreamEntryModel;
    /**
     * Cache for getSection; it stays null when no favourite section is found, so the lookup is
     * repeated on each later call.
     */
    private String mSection;
    private PublisherAdView mAdView;
    private View mCommentContainer;
    private TextView mCommentText;
    private ImageView mCommentUserAvatar;
    private TextView mCommentUserName;
    private View mMediaContainer;
    private ViewPager mMediaPager;
    private View mMediaArrowPrev;
    private View mMediaArrowNext;
    private View mMediaVideoBadge;
    private MediaAdapter mMediaAdapter;
    private View mPollGridHint;
    private View mPollContainer;
    private ListView mPollListView;
    private GridView mPollGridView;
    private PollAdapter mPollAdapter;
    private View mPollProgressContainer;
    private View mProgramContainer;
    private TextView mProgramName;
    private ImageView mProgramChannelLogo;
    private View mBtnContainer;
    private FontableButtonWithImage mBtnPrimary;
    private FontableButtonWithImage mBtnSecondary;
    private TextView mArticleText;
    private TextView mTitleText;
    private ImageView mTitleIcon;
    private CommentsAdapter mCommentsAdapter;
    private ExpandableListView mCommentsListView;
    /**
     * Id of the comment being answered, set by onCommentReply and cleared by the receiver after
     * any comment broadcast; null means the next comment result belongs to the entry itself.
     */
    private String mCommentParentId;
    /**
     * Fed every pager touch by mPagerOnTouchLister; its listener turns single taps into fullscreen
     * image or video screens.
     */
    private GestureDetector mPagerGestureDetector;
    private TextView mNoCommentsMessage;
    /*
     * this receiver is used for picking up broadcasts from social activity. we do some accounting
     * after successful social action and update buttons or discussion accordingly.
     */
    private BroadcastReceiver mSocialBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only comment broadcasts are handled; any other action passes through without effect.
            final String action = intent.getAction();
            if ("action.social.comment".equals(action)) {
                // Missing extra reads as -1; 0 is applied, 1 shows a network toast, and any other
                // value is dropped, though the parent id is still cleared below.
                final int result = intent.getIntExtra("extra.result", -1);
                // process result only if it was successful
                if (result == 0) {
                    // Top-level comment: the count is raised first so updateButtons, through
                    // getCommentBtnLabel, shows the new number, then the discussion is downloaded
                    // again.
                    if (mCommentParentId == null) {
                        increaseCommentCount();
                        updateButtons();
                        updateDiscussion();
                    } else {
                        final String commentText = intent
                                .getStringExtra("extra.social.text");
                        // A reply is built locally from the sent text and added to the adapter
                        // instead of reloading the thread.
                        final Reply reply = new Reply(getActivity(), commentText);
                        final int position = mCommentsAdapter.addReplyForComment(mCommentParentId,
                                reply);
                        // A negative position is treated as no group to expand; an already
                        // expanded group is left alone so the new reply just appears.
                        if (position >= 0 && !mCommentsListView.isGroupExpanded(position)) {
                            mCommentsListView.expandGroup(position);
                        }
                    }
                } else if (result == 1) {
                    FontableToast.makeText(getActivity(), R.string.msg_network_issue,
                            Toast.LENGTH_SHORT).show();
                }
                // Cleared for every comment result, so the next reply tap is accepted as a fresh
                // one.
                mCommentParentId = null;
            }
        }
        
        // Raises the count on this dialog's model and on the shared data model's entry with the
        // same id, so both show the new count; the shared update is skipped when no entry with
        // that id exists there.
        private void increaseCommentCount() {
            mStreamEntryModel.increaseCommentCount();
            // update also globally shared instance
            final StreamEntryModel model = AppUtil.getDataModel(getActivity()).getStreamModel()
                    .getStreamEntry(mStreamEntryModel.getId());
            if (model != null) {
                model.increaseCommentCount();
            }
        }
    };
    /**
     * Moves one page forward with a smooth scroll and does nothing on the last page; arrow
     * visibility is refreshed afterwards by onPageSelected.
     */
    private View.OnClickListener mMediaArrowNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int currentItem = mMediaPager.getCurrentItem();
            int count = mMediaAdapter.getCount();
            if (currentItem + 1 < count) {
                mMediaPager.setCurrentItem(currentItem + 1, true);
            }
        }
    };
    /**
     * Moves one page back and does nothing on the first page.
     */
    private View.OnClickListener mMediaArrowPrevOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int currentItem = mMediaPager.getCurrentItem();
            if (currentItem > 0) {
                mMediaPager.setCurrentItem(currentItem - 1, true);
            }
        }
    };
    /**
     * Casts a vote for the tapped option unless the content provider already records a vote for
     * this poll; the progress view stays up until FragmentPollVoteListener answers.
     */
    private View.OnClickListener mPollOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String pollId = mStreamEntryModel.getPolls().getPollId();
            if (!MbcOperations.Poll.userAlreadyVoted(getActivity().getContentResolver(), pollId)) {
                // The holder's position is the one of the row's last binding.
                PollAdapter.ViewHolder viewHolder = (PollAdapter.ViewHolder)v.getTag();
                // The option under the tapped row, read from the adapter at the holder's position.
                String pollOptionId = mPollAdapter.getItem(viewHolder.mPosition)
                        .getOptionId();
                AppUtil.getGigyaManager(getActivity()).pollVote(pollId, pollOptionId,
                        new FragmentPollVoteListener(StreamEntryFragment.this));
                mPollProgressContainer.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Wired only for image polls, since updatePoll passes null for the list layout; opens the
     * option's thumbnail full screen. Returning true consumes the long press, so the vote click
     * does not also fire.
     */
    private View.OnLongClickListener mPollOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            PollAdapter.ViewHolder viewHolder = (PollAdapter.ViewHolder)v.getTag();
            String imgUrl = ImageUtil.getImageUrl(mPollAdapter
                    .getItem(viewHolder.mPosition).getThumbnail(),
                    ImageUtil.ImageSize.FULLSCREEN);
            startActivity(ImageActivity.INTENT_VIEW(getActivity(), imgUrl));
            return true;
        }
    };
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Primary, secondary and add-comment buttons share this listener and are told apart by
            // the icon set on them; views of another type and icons not listed here do nothing.
            if (view instanceof FontableButtonWithImage) {
                final FontableButtonWithImage btn = (FontableButtonWithImage)view;
                switch (btn.getIcon()) {
                    case R.drawable.btn_ic_comment:
                    // Both comment icons open the composer without a parent comment id, so the
                    // receiver counts the result as a top-level comment.
                    case R.drawable.ic_circle_add_comment: {
                        String streamId = mStreamEntryModel.getId();
                        String commentedOn = mStreamEntryModel.getShareText(getActivity());
                        startActivity(SocialActionsActivity.INTENT_COMMENT(getActivity(), streamId,
                                null, null, commentedOn));
                        break;
                    }
                    case R.drawable.btn_ic_share: {
                        // Share link, image and text all come from the model and are handed to the
                        // share screen unchanged.
                        final String link = mStreamEntryModel.getShareLink();
                        final String imageUrl = mStreamEntryModel.getShareImage();
                        final String text = mStreamEntryModel.getShareText(getActivity());
                        startActivity(SocialActionsActivity.INTENT_SHARE(getActivity(), text, link,
                                imageUrl));
                        break;
                    }
                    case R.drawable.btn_ic_reply: {
                        // The reply is prefilled with "@" and the author's name so it addresses
                        // the tweet's author.
                        startActivity(SocialActionsActivity.INTENT_REPLY(getActivity(), "@"
                                + mStreamEntryModel.getTwitterUserName(), mStreamEntryModel.getTwitterUserId()));
                        break;
                    }
                    case R.drawable.btn_ic_retweet: {
                        // Text is prefixed below with "RT @name: ", so a leading "RT " would
                        // otherwise appear twice.
                        String text = mStreamEntryModel.getTwitterText();
                        // in case of text starting with "RT " strip it
                        if (text.startsWith("RT ") && text.length() > 4) {
                            text = text.substring(3);
                        }
                        startActivity(SocialActionsActivity.INTENT_RETWEET(getActivity(), "RT @"
                                + mStreamEntryModel.getTwitterUserName() + ": " + text, mStreamEntryModel.getTwitterUserId()));
                        break;
                    }
                }
            }
        }
    };
    /**
     * The ad view is shown only once an ad has loaded and is hidden again when loading fails.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            mAdView.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            mAdView.setVisibility(View.GONE);
        }
    };
    private ViewPager.OnPageChangeListener mOnMediaPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        
        @Override
        public void onPageSelected(int position) {
            // Only a finished page selection matters here; arrows are recomputed for the new page.
            updateMediaArrows();
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /*
     * this listener is informed after comments were downloaded in background.
     */
    private NetworkManager.GetListener<Comments> mGetCommentsListener = new NetworkManager.GetListener<Comments>() {
        @Override
        public void downloaded(Comments comments) {
            mCommentsAdapter.updateComments(comments);
            if (comments == null || comments.getComments().size() == 0) {
                mNoCommentsMessage.setVisibility(View.VISIBLE);
            } else {
                mNoCommentsMessage.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void downloadFailed(Exception e) {

        }
    };
    /*
     * this listener fires after user's interaction with comments (reply/expand/collapse...)
     */
    private CommentsAdapter.OnCommentsListener mOnCommentsListener = new CommentsAdapter.OnCommentsListener() {
        @Override
        public void onCommentReply(String commentId) {
            // A null id or a repeat of the pending id is ignored; a different id while one is
            // pending is logged and then replaces it.
            if (commentId != null && !commentId.equals(mCommentParentId)) {
                // we don't expect more than one comment being processed at the time
                if (mCommentParentId != null) {
                    Log.e(LOG_TAG, "Another comment is being precessed.");
                }
                mCommentParentId = commentId;
                String streamId = mStreamEntryModel.getId();
                String commentedOn = mStreamEntryModel.getShareText(getActivity());
                startActivity(SocialActionsActivity.INTENT_COMMENT(getActivity(), streamId,
                        mCommentParentId, null, commentedOn));
            }
        }
        
        @Override
        public void onCommentToggleReplies(int position) {
            if (mCommentsListView.isGroupExpanded(position)) {
                mCommentsListView.collapseGroup(position);
            } else {
                mCommentsListView.expandGroup(position);
            }
        }
    };
    /**
     * Passed to getDetailTitle in updateTitle; tapping the user part of the title opens that
     * user's profile when the model carries a user id.
     */
    private ClickableSpan mUserSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if (mStreamEntryModel != null) {
                String userId = mStreamEntryModel.getUserId();
                if (userId != null) {
                    startActivity(FriendsProfileActivity.INTENT_VIEW(getActivity(), userId));
                }
            }
        }
    };
    /**
     * Passed to getDetailTitle as well; opens the program's detail screen when the model carries a
     * program id.
     */
    private ClickableSpan mProgramSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if (mStreamEntryModel != null) {
                String programId = mStreamEntryModel.getProgramId();
                if (programId != null) {
                    startActivity(ProgramDetailActivity.INTENT_VIEW(getActivity(), programId));
                }
            }
        }
    };
    /*
     * passes pager touches to the gesture detector without consuming them
     */
    View.OnTouchListener mPagerOnTouchLister = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mPagerGestureDetector.onTouchEvent(event);
            return false;
        }
    };
    /**
     * Uses single-tap confirmation, which fires only when the tap is not the start of a double
     * tap.
     */
    GestureDetector.OnGestureListener mPagerGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            return true; // important to return true!
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            MediaLinks mediaLinks = mStreamEntryModel.getMediaLinks();
            Thumbnail thumbnail = mStreamEntryModel.getThumbnail();
            // Memes open their meme image, entries without media links open the fullscreen
            // thumbnail, videos open the player with the stream URL, and other media opens the
            // gallery.
            if (mStreamEntryModel.getUserActivityType() == StreamEntryModel.UserActivityType.MEME) {
                startActivity(ImageActivity.INTENT_VIEW(getActivity(),
                        mStreamEntryModel.getMemeImage()));
            } else if (mediaLinks == null) {
                // view only picture
                startActivity(ImageActivity.INTENT_VIEW(getActivity(),
                        ImageUtil.getImageUrl(thumbnail, ImageUtil.ImageSize.FULLSCREEN)));
            } else {
                if (mStreamEntryModel.isVideo()) {
                    startActivity(VideoActivityNew.INTENT_VIEW(getActivity(),
                            mediaLinks.getVideoStreamUrl()));
                } else {
                    // The gallery starts on the page shown now and reports its final page back
                    // through onActivityResult.
                    int selectedPosition = mMediaPager.getCurrentItem();
                    startActivityForResult(ImageActivity.INTENT_VIEW(getActivity(),
                            ImageUtil.getImageUrl(thumbnail, ImageUtil.ImageSize.FULLSCREEN),
                            mediaLinks, selectedPosition), REQUEST_CODE_IMAGE);
                }
            }
            // Reports the tap as handled for every branch above.
            return true;
        }
    };
    
    /* ======================================= METHODS ======================================== */
    public static StreamEntryFragment newInstance(StreamEntryModel model, boolean isCast) {
        StreamEntryFragment f = new StreamEntryFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODEL, model);
        args.putBoolean(ARG_IS_CAST, isCast);
        f.setArguments(args);
        return f;
    }
    
    /**
     * Creates the fragment and shows it as a dialog under FRG_DIALOG.
     */
    public static void showDialog(FragmentManager fm, StreamEntryModel model, boolean isCast) {
        final StreamEntryFragment dialog = StreamEntryFragment.newInstance(model, isCast);
        dialog.show(fm, FRG_DIALOG);
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list itself is the returned root; the header is inflated against it for layout
        // parameters but not attached until addHeaderView.
        mCommentsListView = (ExpandableListView)inflater.inflate(R.layout.f_stream_entry, container,
                false);
        final View header = inflater.inflate(R.layout.f_stream_entry_header, mCommentsListView,
                false);
        // Created before loadModel, whose updateDiscussion starts the download that
        // mGetCommentsListener later delivers into this adapter.
        mCommentsAdapter = new CommentsAdapter(mOnCommentsListener, inflater);
        // bind header views
        setHeaderViews(header);
        // load stream entry model from given arguments or saved instance state
        if (savedInstanceState == null) {
            loadModel(getArguments());
        } else {
            loadModel(savedInstanceState);
        }
        // add header and comments adapter
        mCommentsListView.addHeaderView(header, null, false);
        mCommentsListView.setAdapter(mCommentsAdapter);
        return mCommentsListView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the argument, letting onCreateView reload it with loadModel
        // after recreation.
        if (mStreamEntryModel != null) {
            outState.putParcelable(ARG_MODEL, mStreamEntryModel);
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts from the default dialog, makes its window background transparent and hides the
        // first two children of the decor's first child.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // make the window background transparent
        final ViewGroup decor = (ViewGroup)dialog.getWindow().getDecorView();
        final ViewGroup decorChild = (ViewGroup)decor.getChildAt(0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // hide the first two children of the decor content
        if (decorChild != null) {
            // The first child is made INVISIBLE, keeping its space, while the second is GONE and
            // takes none; the null checks cover decor layouts with fewer children.
            if (decorChild.getChildAt(0) != null) {
                decorChild.getChildAt(0).setVisibility(View.INVISIBLE);
            }
            if (decorChild.getChildAt(1) != null) {
                decorChild.getChildAt(1).setVisibility(View.GONE);
            }
        }
        return dialog;
    }
    
    /**
     * Called from onCreateView with either the arguments or the saved state; it throws
     * IllegalArgumentException when the bundle or the model in it is missing.
     */
    private void loadModel(Bundle arguments) {
        if (arguments == null) {
            throw new IllegalArgumentException("arguments are null");
        }
        // create model from bundle
        mStreamEntryModel = arguments.getParcelable(ARG_MODEL);
        if (mStreamEntryModel == null) {
            throw new IllegalArgumentException("model is null");
        }
        // fetch additional data for cast (if needed)
        final boolean isCast = arguments.getBoolean(ARG_IS_CAST, false);
        // The bio request runs in the background; CastListener later writes it into the model and
        // redraws the article text shown by updateArticleText below.
        if (isCast) {
            final NetworkManager nm = AppUtil.getNetworkManager(getActivity());
            nm.getCastBio(mStreamEntryModel.getId(), new CastListener(this));
        }
        // update/create views
        updateTitle();
        updateAd();
        updateComment();
        updateMediaThumbnail();
        updatePoll();
        updateProgram();
        updateButtons();
        updateArticleText();
        updateDiscussion();
    }
    
    /**
     * Twitter entries hide the ad and load nothing; NOT_DEFINED loads with a null parameter, user
     * activity uses a fixed resource string, and other types use getSection, which may also return
     * null.
     */
    private void updateAd() {
        String adParameter = null;
        switch (mStreamEntryModel.getType()) {
            case TWITTER: {
                mAdView.setVisibility(View.GONE);
                return;
            }
            case NOT_DEFINED: {
                break;
            }
            case USER_ACTIVITY: {
                final Resources res = getResources();
                adParameter = res.getString(R.string.advert_stream_entry_activity_param);
                break;
            }
            default: {
                adParameter = getSection();
            }
        }
        AdUtil.loadAd(mAdView, adParameter);
    }
    
    /**
     * Returns the first of the entry's sections that the user marked as a favourite program, for
     * example "b" for sections ["a", "b"] when only "b" is a favourite. Returns null without
     * caching when there is no favourites model, no sections or no match.
     */
    private String getSection() {
        if (mSection == null) {
            final FavoritesModel favModel = AppUtil.getDataModel(getActivity())
                    .getFavoritesModel();
            if (favModel == null) {
                return null;
            }
            final ArrayList<String> sections = mStreamEntryModel.getSections();
            if (sections != null) {
                for (final String section : sections) {
                    if (favModel.isProgramFavorite(section)) {
                        mSection = section;
                        break;
                    }
                }
            }
        }
        return mSection;
    }
    
    private void updateComment() {
        // Three kinds get a comment block: a user comment, a tweet, and a friend-joined notice,
        // which shows only the avatar and a joined sentence.
        if (mStreamEntryModel.hasCommentSection()) {
            mCommentContainer.setVisibility(View.VISIBLE);
            if (mStreamEntryModel.getUserActivityType() == StreamEntryModel.UserActivityType.COMMENT) {
                // this stream entry is comment from userActivity section
                ImageUtil.displayImage(mCommentUserAvatar, mStreamEntryModel.getUserAvatar());
                mCommentUserName.setText(mStreamEntryModel.getUserName());
                mCommentText.setVisibility(View.VISIBLE);
                mCommentText.setText(mStreamEntryModel.getUserComment());
            } else if (mStreamEntryModel.getType() == StreamEntryModel.EntryType.TWITTER) {
                // this stream entry is Twitter entry	
                ImageUtil.displayImage(mCommentUserAvatar, mStreamEntryModel.getTwitterUserAvatar());
                mCommentUserName.setText(mStreamEntryModel.getTwitterUserName());
                mCommentText.setVisibility(View.VISIBLE);
                mCommentText.setText(mStreamEntryModel.getTwitterText());
                TwitterLinkify.addLinks(mCommentText, 25);
            } else if (mStreamEntryModel.getUserActivityType() == StreamEntryModel.UserActivityType.FRIEND_JOINED) {
                // this stream entry is comment from mbc user joined stream entry
                ImageUtil.displayImage(mCommentUserAvatar, mStreamEntryModel.getUserAvatar());
                // The joined sentence is built from the friend's name, with null as the third
                // argument, and replaces the user name line.
                mCommentUserName.setText(TextUtil.getUserActivityMbcJoinedText(mCommentUserName
                        .getContext(), mStreamEntryModel.getFriendName(), null));
                // Hidden because a joined notice has no comment text.
                mCommentText.setVisibility(View.GONE);
            }
        } else {
            // this stream entry does not have comment section
            mCommentContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows the program block for entries tied to a program except memes; it never hides the
     * block, so otherwise its visibility comes from the layout.
     */
    private void updateProgram() {
        // show program if the stream entry relates to a certain program && is not a "Meme"
        if (mStreamEntryModel.hasProgram()
                && mStreamEntryModel.getUserActivityType() != StreamEntryModel.UserActivityType.MEME) {
            mProgramContainer.setVisibility(View.VISIBLE);
            mProgramName.setText(mStreamEntryModel.getProgramName());
            ImageUtil.displayImage(mProgramChannelLogo, mStreamEntryModel.getProgramChannelLogo());
        }
    }
    
    private void updatePoll() {
        // Image polls use the grid with the long-press preview and a hint; other polls use the
        // list without a long-press listener. Results are then requested if the user has voted.
        if (mStreamEntryModel.isPoll()) {
            final Polls polls = mStreamEntryModel.getPolls();
            if (polls != null && !polls.isEmpty()) {
                mPollContainer.setVisibility(View.VISIBLE);
                if (polls.isImageType()) {
                    mPollAdapter = new PollAdapter(getActivity(), R.layout.gi_poll_option,
                            polls.getPollOptions(), mStreamEntryModel.getThumbnail(),
                            mPollOnClickListener, mPollOnLongClickListener);
                    mPollGridView.setAdapter(mPollAdapter);
                    mPollGridHint.setVisibility(View.VISIBLE);
                    mPollGridView.setVisibility(View.VISIBLE);
                } else {
                    mPollAdapter = new PollAdapter(getActivity(), R.layout.li_poll_option,
                            polls.getPollOptions(), mStreamEntryModel.getThumbnail(),
                            mPollOnClickListener, null);
                    mPollListView.setAdapter(mPollAdapter);
                    mPollListView.setVisibility(View.VISIBLE);
                }
                updatePollResults();
            }
        }
    }
    
    /**
     * Asks for results only when the provider records a vote; otherwise percentages stay hidden
     * until FragmentPollVoteListener records a vote and calls this again.
     */
    private void updatePollResults() {
        String pollId = mStreamEntryModel.getPolls().getPollId();
        if (MbcOperations.Poll.userAlreadyVoted(getActivity().getContentResolver(), pollId)) {
            // user voted already - download poll results
            AppUtil.getGigyaManager(getActivity()).getPollResults(pollId,
                    new FragmentPollResultListener(this));
            mPollProgressContainer.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Downloads the entry's comments into the adapter through mGetCommentsListener; it runs on
     * load and after each top-level comment.
     */
    private void updateDiscussion() {
        final NetworkManager nm = AppUtil.getNetworkManager(getActivity());
        nm.getComments(mGetCommentsListener, mStreamEntryModel.getId(), 1);
    }
    
    /**
     * Shows the article text only when it is non-empty; CastListener calls it again once a bio
     * arrives.
     */
    private void updateArticleText() {
        final String text = mStreamEntryModel.getArticleText();
        if (text != null && !text.isEmpty()) {
            mArticleText.setText(text);
            mArticleText.setVisibility(View.VISIBLE);
        } else {
            mArticleText.setVisibility(View.GONE);
        }
    }
    
    private void updateButtons() {
        // Java matches case labels regardless of their order, so default here covers only types
        // other than NOT_DEFINED, TWITTER and USER_ACTIVITY.
        switch (mStreamEntryModel.getType()) {
            case NOT_DEFINED: {
                hideBtns();
                break;
            }
            default: {
                // Content entries get comment and share; tweets get reply and retweet; user
                // activity gets comment alone. The icons chosen here are what mBtnClickListener
                // switches on.
                final int p0 = R.drawable.btn_ic_comment;
                final String l0 = getCommentBtnLabel();
                final int p1 = R.drawable.btn_ic_share;
                final String l1 = getString(R.string.lbl_share_btn);
                showBtns(p0, l0, p1, l1);
                break;
            }
            case TWITTER: {
                final int p0 = R.drawable.btn_ic_reply;
                final String l0 = getString(R.string.lbl_reply_tweet_btn);
                final int p1 = R.drawable.btn_ic_retweet;
                final String l1 = getString(R.string.lbl_re_tweet_btn);
                showBtns(p0, l0, p1, l1);
                break;
            }
            case USER_ACTIVITY: {
                final int p0 = R.drawable.btn_ic_comment;
                final String l0 = getCommentBtnLabel();
                showBtn(p0, l0);
                break;
            }
        }
    }
    
    /**
     * Poll entries never get a media pager; for the rest the video badge, a fresh adapter and the
     * page content are set, and the arrows are updated once the page count is known.
     */
    private void updateMediaThumbnail() {
        if (!mStreamEntryModel.isPoll()) {
            if (mStreamEntryModel.isVideo()) {
                mMediaVideoBadge.setVisibility(View.VISIBLE);
            } else {
                mMediaVideoBadge.setVisibility(View.GONE);
            }
            // Uses the child fragment manager because each page is a fragment nested inside this
            // dialog.
            mMediaAdapter = new MediaAdapter(getChildFragmentManager());
            mMediaPager.setAdapter(mMediaAdapter);
            if (mStreamEntryModel.getUserActivityType() == StreamEntryModel.UserActivityType.MEME) {
                mMediaAdapter.setImage(mStreamEntryModel.getMemeImage());
            } else {
                mMediaAdapter.setMediaList(mStreamEntryModel.getMediaLinks(),
                        mStreamEntryModel.getThumbnail());
            }
            updateMediaArrows();
            mMediaContainer.setVisibility(View.VISIBLE);
        }
    }
    
    private void updateTitle() {
        // Set as SPANNABLE so the user and program spans remain clickable with the movement method
        // set in setHeaderViews.
        mTitleText.setText(
                mStreamEntryModel.getDetailTitle(mTitleText.getContext(), mUserSpan,
                        mProgramSpan), TextView.BufferType.SPANNABLE);
        mTitleIcon.setImageResource(getTitleIcon());
    }
    
    /**
     * Looks up every header view once and attaches listeners; it must run before loadModel, whose
     * update methods write into these fields.
     */
    private void setHeaderViews(View v) {
        mTitleText = (TextView)v.findViewById(R.id.f_stream_entry_header_titleText);
        mTitleText.setMovementMethod(LinkMovementMethod.getInstance()); // make span clickable
        mTitleIcon = (ImageView)v.findViewById(R.id.f_stream_entry_header_titleIcon);
        mAdView = (PublisherAdView)v.findViewById(R.id.f_stream_entry_header_adView);
        mAdView.setAdListener(mAdListener);
        mCommentContainer = v.findViewById(R.id.f_stream_entry_header_commentContainer);
        mCommentText = (TextView)v.findViewById(R.id.f_stream_entry_header_commentText);
        mCommentUserAvatar = (ImageView)v.findViewById(R.id.f_stream_entry_header_commentUserAvatar);
        mCommentUserName = (TextView)v.findViewById(R.id.f_stream_entry_header_commentUserName);
        mMediaContainer = v.findViewById(R.id.f_stream_entry_header_mediaContainer);
        // set media container height 2/3 of the width
        mMediaContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams params = mMediaContainer.getLayoutParams();
                        int newHeight = mMediaContainer.getMeasuredWidth() * 2 / 3;
                        if (params.height != newHeight) {
                            params.height = newHeight;
                            mMediaContainer.setLayoutParams(params);
                        }
                    }
                });
        // Created before the touch listener is attached, since mPagerOnTouchLister passes every
        // event to it.
        mPagerGestureDetector = new GestureDetector(getActivity(), mPagerGestureListener);
        mMediaPager = (ViewPager)v.findViewById(R.id.f_stream_entry_header_mediaPager);
        mMediaPager.setOnPageChangeListener(mOnMediaPageChangeListener);
        mMediaPager.setOnTouchListener(mPagerOnTouchLister);
        mMediaArrowPrev = v.findViewById(R.id.f_stream_entry_header_mediaArrowPrev);
        mMediaArrowPrev.setOnClickListener(mMediaArrowPrevOnClickListener);
        mMediaArrowNext = v.findViewById(R.id.f_stream_entry_header_mediaArrowNext);
        mMediaArrowNext.setOnClickListener(mMediaArrowNextOnClickListener);
        mMediaVideoBadge = v.findViewById(R.id.f_stream_entry_header_mediaVideoBadge);
        mPollGridHint = v.findViewById(R.id.f_stream_entry_header_pollGridHint);
        mPollContainer = v.findViewById(R.id.f_stream_entry_header_pollContainer);
        mPollListView = (ListView)v.findViewById(R.id.f_stream_entry_header_pollList);
        mPollGridView = (GridView)v.findViewById(R.id.f_stream_entry_header_pollGrid);
        mPollProgressContainer = v.findViewById(R.id.f_stream_entry_header_pollProgressContainer);
        mProgramContainer = v.findViewById(R.id.f_stream_entry_header_programContainer);
        mProgramName = (TextView)v.findViewById(R.id.f_stream_entry_header_programName);
        mProgramChannelLogo = (ImageView)v.findViewById(R.id.f_stream_entry_header_programChannelLogo);
        mBtnContainer = v.findViewById(R.id.f_stream_entry_header_btnContainer);
        mBtnPrimary = (FontableButtonWithImage)v.findViewById(R.id.f_stream_entry_header_btnPrimary);
        mBtnPrimary.setOnClickListener(mBtnClickListener);
        mBtnSecondary = (FontableButtonWithImage)v
                .findViewById(R.id.f_stream_entry_header_btnSecondary);
        mBtnSecondary.setOnClickListener(mBtnClickListener);
        mArticleText = (TextView)v.findViewById(R.id.f_stream_entry_header_articleText);
        FontableButtonWithImage btnAddComment = (FontableButtonWithImage)v
                .findViewById(R.id.f_stream_entry_header_btnAddComment);
        // The add-comment button is set up in code; its ic_circle_add_comment icon is what makes
        // mBtnClickListener open the comment composer.
        btnAddComment.setGravity(Gravity.RIGHT);
        int pixels = getResources().getDimensionPixelOffset(R.dimen.space_micro);
        btnAddComment.setPadding(pixels, pixels, pixels, pixels);
        btnAddComment.setIcon(R.drawable.ic_circle_add_comment);
        btnAddComment.setText(getString(R.string.lbl_comments_btn));
        btnAddComment.setOnClickListener(mBtnClickListener);
        mNoCommentsMessage = (TextView)v
                .findViewById(R.id.f_stream_entry_header_no_comments_textview);
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        // The receiver is registered here and unregistered in onPause, so comment broadcasts are
        // handled only while the fragment is resumed.
        super.onResume();
        // maintain broadcast receiver
        SocialActionBroadcaster.register(getActivity(), mSocialBroadCastReceiver);
        // maintain ad
        mAdView.resume();
        // maintain tracking
        switch (mStreamEntryModel.getType()) {
            // Content entries are tracked with the favourite section and the plain title; user
            // activity is tracked by entry id, and other types are not tracked.
            case ARTICLE:
            case PHOTO:
            case POLL:
            case VIDEO:
            case EPISODE: {
                final String section = getSection();
                // The title is built without context or spans and turned into a plain string for
                // the tracking label.
                final String label = mStreamEntryModel.getDetailTitle(null, null, null).toString();
                TrackingUtils.trackScreen(getActivity(), section, label);
                break;
            }
            case USER_ACTIVITY: {
                TrackingUtils.trackActivityDetailScreen(getActivity(), mStreamEntryModel.getId());
                break;
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        // maintain broadcast receiver
        SocialActionBroadcaster.unregister(getActivity(), mSocialBroadCastReceiver);
        // maintain ad
        mAdView.pause();
        super.onPause();
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onStop()
     */
    @Override
    public void onStop() {

        super.onStop();
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Releases the ad view, then finishes the hosting activity, so closing the dialog also
        // closes that screen.
        mAdView.destroy();
        final Activity activity = getActivity();
        if (activity != null) {
            // finish the hosting activity together with the dialog
            activity.finish();
        }
        super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery's chosen page is applied to the pager; when the "POSITION" extra is missing,
        // the current page is kept.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK) {
            int selectedPosition = data.getIntExtra("POSITION",
                    mMediaPager.getCurrentItem());
            mMediaPager.setCurrentItem(selectedPosition);
        }
    }
    
    private void hideMediaArrows() {
        mMediaArrowPrev.setVisibility(View.GONE);
        mMediaArrowNext.setVisibility(View.GONE);
    }
    
    /**
     * With 3 pages and page 0 shown, prev is hidden and next shown; on page 2, next is hidden.
     * With fewer than 2 pages both arrows are hidden.
     */
    private void updateMediaArrows() {
        int count = mMediaAdapter.getCount();
        if (count < 2) {
            // we only have a single or no media (thumbnail) so we can't show arrows
            hideMediaArrows();
        } else {
            int currentItem = mMediaPager.getCurrentItem();
            mMediaArrowPrev.setVisibility(currentItem > 0 ? View.VISIBLE : View.GONE);
            mMediaArrowNext.setVisibility((currentItem + 1) == count ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * Single-button layout: the secondary button is hidden while the container stays visible.
     */
    private void showBtn(int primaryBtnIcon, String primaryBtnLabel) {
        mBtnContainer.setVisibility(View.VISIBLE);
        mBtnPrimary.setVisibility(View.VISIBLE);
        mBtnPrimary.setIcon(primaryBtnIcon);
        mBtnPrimary.setText(primaryBtnLabel);
        mBtnSecondary.setVisibility(View.GONE);
    }
    
    /**
     * Both buttons are shown and given their icons and labels; the icons decide what
     * mBtnClickListener does on a tap.
     */
    private void showBtns(int primaryBtnIcon, String primaryBtnLabel, int secondaryBtnIcon,
            String secondaryBtnLabel) {
        mBtnContainer.setVisibility(View.VISIBLE);
        mBtnPrimary.setVisibility(View.VISIBLE);
        mBtnPrimary.setIcon(primaryBtnIcon);
        mBtnPrimary.setText(primaryBtnLabel);
        mBtnSecondary.setVisibility(View.VISIBLE);
        mBtnSecondary.setIcon(secondaryBtnIcon);
        mBtnSecondary.setText(secondaryBtnLabel);
    }
    
    private void hideBtns() {
        mBtnContainer.setVisibility(View.GONE);
    }
    
    /**
     * Entry types and user activity types not listed keep a transparent icon.
     */
    private int getTitleIcon() {
        int titleIcon = android.R.color.transparent;
        switch (mStreamEntryModel.getType()) {
            case ARTICLE: {
                titleIcon = R.drawable.ic_circle_article;
                break;
            }
            case PHOTO: {
                titleIcon = R.drawable.ic_circle_photo;
                break;
            }
            case POLL: {
                titleIcon = R.drawable.ic_circle_poll;
                break;
            }
            case VIDEO: {
                titleIcon = R.drawable.ic_circle_video;
                break;
            }
            case EPISODE: {
                titleIcon = R.drawable.ic_circle_episode;
                break;
            }
            case TWITTER: {
                titleIcon = R.drawable.ic_circle_twitter;
                break;
            }
            case USER_ACTIVITY: {
                switch (mStreamEntryModel.getUserActivityType()) {
                    case CHECK_IN: {
                        titleIcon = R.drawable.ic_circle_checkins;
                        break;
                    }
                    case COMMENT: {
                        titleIcon = R.drawable.ic_circle_comment;
                        break;
                    }
                    case FAVORITE: {
                        titleIcon = R.drawable.ic_circle_favourite;
                        break;
                    }
                    case FRIEND_JOINED: {
                        titleIcon = R.drawable.ic_circle_bell;
                        break;
                    }
                    case MEME: {
                        titleIcon = R.drawable.ic_circle_meme;
                        break;
                    }
                }
                break;
            }
        }
        return titleIcon;
    }
    
    /*
     * label of the comment button, with the comment count once there are comments
     */
    public String getCommentBtnLabel() {
        final Integer commentsCount = mStreamEntryModel.getCommentsCount();
        if (commentsCount != null && commentsCount >= 1) {
            final String commentsText = getString(R.string.lbl_comments_btn);
            return commentsText + " (" + commentsCount.toString() + ")";
        }
        return getString(R.string.lbl_comment_btn);
    }
    
    /**
     * Backs both the poll list and the poll grid; options without their own thumbnail are drawn
     * with the entry's thumbnail.
     */
    private static class PollAdapter extends ArrayAdapter<PollOption> {
        
        private int mItemLayout;
        private Thumbnail mDefaultThumbnail;
        private View.OnClickListener mOnClickListener;
        private View.OnLongClickListener mOnLongClickListener;
        
        private PollAdapter(Context context, int itemLayout, List<PollOption> objects,
                Thumbnail defaultThumbnail, View.OnClickListener onClickListener,
                View.OnLongClickListener onLongClickListener) {
            super(context, itemLayout, objects);
            mItemLayout = itemLayout;
            mDefaultThumbnail = defaultThumbnail;
            mOnClickListener = onClickListener;
            mOnLongClickListener = onLongClickListener;
        }
        
        /**
         * Each option takes its own result from the list, then the rows are redrawn with
         * percentages; a null list leaves everything unchanged.
         */
        public void updateResults(ArrayList<PollOptionResult> results) {
            if (results != null) {
                PollOption pollOption;
                for (int i = 0; i < getCount(); i++) {
                    pollOption = getItem(i);
                    pollOption.updateResult(results);
                }
                notifyDataSetChanged();
            }
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Tag and listeners are set only when a view is inflated; recycled views keep those
            // and get the new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(mItemLayout, parent,
                        false);
                convertView.setTag(new ViewHolder(convertView, position));
                convertView.setOnClickListener(mOnClickListener);
                convertView.setOnLongClickListener(mOnLongClickListener);
            }
            ViewHolder vh = (ViewHolder)convertView.getTag();
            // Updated on every bind, because the click listeners read this position to find which
            // option was tapped.
            vh.mPosition = position;
            vh.bindPollOption(getItem(position), mDefaultThumbnail);
            return convertView;
        }
        
        private static class ViewHolder {
            
            private TextView mText;
            private TextView mResult;
            private ImageView mImage;
            private int mPosition;
            
            public ViewHolder(View v, int position) {
                mText = (TextView)v.findViewById(R.id.poll_option_text);
                mResult = (TextView)v.findViewById(R.id.poll_option_result);
                mImage = (ImageView)v.findViewById(R.id.poll_option_image);
                mPosition = position;
            }
            
            /**
             * Percent is shown with " %" only when the option has a result; the image is bound
             * only in layouts that contain an image view.
             */
            void bindPollOption(PollOption pollOption, Thumbnail defaultThumbnail) {
                mText.setText(pollOption.getLabel());
                Integer result = pollOption.getPercent();
                if (result != null) {
                    mResult.setText(result.toString() + " %");
                    mResult.setVisibility(View.VISIBLE);
                }
                if (mImage != null) {
                    Thumbnail thumbnail = pollOption.getThumbnail();
                    if (thumbnail == null) {
                        thumbnail = defaultThumbnail;
                    }
                    ImageUtil.displayImage(mImage, thumbnail, ImageUtil.ImageSize.THUMBNAIL, null);
                }
            }
        }
    }
    
    /**
     * Pages are the thumbnail first if present, the meme image if set, then each media link unless
     * the entry is video. A thumbnail plus 3 photos gives 4 pages, and page 2 shows
     * mMediaList.get(1).
     */
    private static class MediaAdapter extends FragmentStatePagerAdapter {
        
        private boolean mIsVideo = false;
        private Thumbnail mThumbnail;
        private List<MediaLink> mMediaList;
        private String mImageUrl;
        
        public MediaAdapter(FragmentManager fm) {
            super(fm);
        }
        
        /**
         * A null link set leaves only the thumbnail page; the video flag hides the link list from
         * the page count.
         */
        public void setMediaList(MediaLinks mediaLinks, Thumbnail thumbnail) {
            if (mediaLinks == null) {
                mMediaList = null;
                mIsVideo = false;
            } else {
                mMediaList = mediaLinks.getMediaLink();
                mIsVideo = mediaLinks.isVideo();
            }
            mThumbnail = thumbnail;
            notifyDataSetChanged();
        }
        
        /**
         * Used for memes; with no thumbnail set the meme is the single page 0.
         */
        public void setImage(String imageUrl) {
            mImageUrl = imageUrl;
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            int count = (mThumbnail != null ? 1 : 0); // if thumbnail is available take first page
            if (mImageUrl != null) { // for "Memes" let us have it on the first place too
                count++;
            }
            return count + (mMediaList != null && !mIsVideo ? mMediaList.size() : 0);
        }
        
        @Override
        public Fragment getItem(int position) {
            ArrayList<Link> links;
            // if we are dealing with video, we take the thumbnail links
            if (mIsVideo) {
                links = mThumbnail.getLink();
            } else if (position == 0) {
                if (mImageUrl != null) {
                    return MediaThumbnailFragment.newInstance(mImageUrl);
                }
                links = mThumbnail.getLink();
            } else { // take multiple photo link
                links = mMediaList.get(position - 1).getLink();
            }
            return MediaThumbnailFragment.newInstance(links);
        }
    }
    
    /**
     * Holds the fragment weakly and the application context strongly, so the vote is still
     * recorded in the provider after the fragment is gone; the UI is touched only while the
     * fragment is added.
     */
    private static class FragmentPollVoteListener implements GigyaManager.PollVoteListener {
        
        private WeakReference<StreamEntryFragment> mStreamEntryFragmentWeakReference;
        private Context mCtx;
        
        private FragmentPollVoteListener(StreamEntryFragment streamEntryFragment) {
            mStreamEntryFragmentWeakReference = new WeakReference<>(streamEntryFragment);
            // Read in the constructor, which runs from the click listener while the fragment is
            // attached to its activity.
            mCtx = streamEntryFragment.getActivity().getApplicationContext();
        }
        
        @Override
        public void onSuccess(String pollId) {
            // Recording the vote first makes updatePollResults see it and request results instead
            // of skipping them.
            MbcOperations.Poll.insert(mCtx.getContentResolver(), pollId);
            StreamEntryFragment streamEntryFragment = mStreamEntryFragmentWeakReference.get();
            if (streamEntryFragment != null && streamEntryFragment.isAdded()) {
                streamEntryFragment.mPollProgressContainer.setVisibility(View.GONE);
                streamEntryFragment.updatePollResults();
            }
        }
        
        @Override
        public void onError(String reason) {
            Log.e(LOG_TAG, "downloading poll results has failed: " + reason);
            StreamEntryFragment streamEntryFragment = mStreamEntryFragmentWeakReference.get();
            if (streamEntryFragment != null && streamEntryFragment.isAdded()) {
                streamEntryFragment.mPollProgressContainer.setVisibility(View.GONE);
                FontableToast.makeText(streamEntryFragment.getActivity(), R.string.msg_network_issue,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * On success the results go to the poll adapter if the fragment still exists, is not detached
     * and has an adapter; on error the fragment must still be added.
     */
    private static class FragmentPollResultListener implements GigyaManager.PollResultListener {
        
        private WeakReference<StreamEntryFragment> mStreamEntryFragmentWeakReference;
        
        private FragmentPollResultListener(StreamEntryFragment streamEntryFragment) {
            mStreamEntryFragmentWeakReference = new WeakReference<>(streamEntryFragment);
        }
        
        @Override
        public void onSuccess(ArrayList<PollOptionResult> results) {
            StreamEntryFragment streamEntryFragment = mStreamEntryFragmentWeakReference.get();
            if (streamEntryFragment != null && !streamEntryFragment.isDetached() && streamEntryFragment.mPollAdapter != null) {
                streamEntryFragment.mPollProgressContainer.setVisibility(View.GONE);
                streamEntryFragment.mPollAdapter.updateResults(results);
            }
        }
        
        @Override
        public void onError(String reason) {
            Log.e(LOG_TAG, "downloading poll results has failed: " + reason);
            StreamEntryFragment streamEntryFragment = mStreamEntryFragmentWeakReference.get();
            if (streamEntryFragment != null && streamEntryFragment.isAdded()) {
                streamEntryFragment.mPollProgressContainer.setVisibility(View.GONE);
                FontableToast.makeText(streamEntryFragment.getActivity(), R.string.msg_network_issue,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /*
     * puts the downloaded cast bio into the model as article text
     */
    private static class CastListener implements NetworkManager.GetListener<String> {
        private WeakReference<StreamEntryFragment> mStreamEntryFragmentWeakReference;
        
        public CastListener(StreamEntryFragment streamEntryFragment) {
            mStreamEntryFragmentWeakReference = new WeakReference<>(streamEntryFragment);
        }
        
        @Override
        public void downloaded(String text) {
            final StreamEntryFragment frg = mStreamEntryFragmentWeakReference.get();
            if (frg != null) {
                // update the model
                frg.mStreamEntryModel.setArticleText(text);
                // update view if the fragment is added
                if (frg.isAdded()) {
                    frg.updateArticleText();
                }
            }
        }
        
        @Override
        public void downloadFailed(Exception ex) {

        }
    }
}
