/*
 * Shows one TV program's detail screen: a header with title, image, upcoming air times, a live
 * remaining-time bar, check-in, reminder, favorite, discussion and meme actions, friends' check-in
 * photos, synopsis and cast, above a staggered grid of stream entries split into a newsfeed tab
 * and a tweets tab. onCreate finds the program in the shared program model, or rebuilds it from
 * the fragment arguments, and starts five network requests. Their static listeners hold the
 * fragment weakly and write into the header views built in onCreateView, but only while the
 * fragment is added. The grid's adapter renders streamForAdapter, which is refilled from
 * streamEntries or tweets on each tab switch; one page counter is swapped between the tabs, and
 * scrolling near the end appends further pages. For an airing program a Timer refreshes the
 * remaining-time bar each second on the UI thread; it is cancelled in onPause and restarted in
 * onResume.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.broadcast.SocialActionBroadcaster;
import com.evvitix.mbc2ndscreenandroid.listeners.FavoriteUpdateListener;
import com.evvitix.mbc2ndscreenandroid.model.AirTime;
import com.evvitix.mbc2ndscreenandroid.model.ProgramModel;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.model.StreamModel;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.ArticleBody;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.Cast;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.CheckinsCount;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.PhotoCheckins;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.ProgramJSON;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.Stream;
import com.evvitix.mbc2ndscreenandroid.provider.MbcContract;
import com.evvitix.mbc2ndscreenandroid.provider.MbcOperations;
import com.evvitix.mbc2ndscreenandroid.ui.activity.AdvertisementListener;
import com.evvitix.mbc2ndscreenandroid.ui.activity.FriendsProfileActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.MemeCreatorActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.SocialActionsActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.StreamEntryDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.StreamAdapter;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.AiringTimesDialog;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.OkDialog;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableButtonWithImage;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.IntentUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.NotificationUtil;
import com.evvitix.mbc2ndscreenandroid.util.TrackingUtils;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implements OkDialog.OkDialogCallbacks so this fragment can be passed as the listener to
 * OkDialog.show in the check-in handler; onPositiveClick does nothing, so those dialogs only
 * inform the user.
 */
public class ProgramDetailFragment extends Fragment implements OkDialog.OkDialogCallbacks {

    /**
     * Tag for the Log call in onComment.
     */
    private static final String LOG_TAG = LogUtil.makeLogTag(ProgramDetailFragment.class);

    /**
     * Request codes for startActivityForResult from the meme menu; onActivityResult switches on
     * them and also passes TAKE_PHOTO or SELECT_FROM_LIBRARY on to the meme creator as the image
     * source.
     */
    public static final int TAKE_PHOTO = 1;
    public static final int SELECT_FROM_LIBRARY = 2;
    public static final int SELECT_FROM_GALLERY = 3;

    /**
     * Bundle keys written by newInstance and read back in onCreate; the six size keys hold the
     * image links that become the program thumbnail only when the program model has no entry for
     * the id.
     */
    private static final String ARG_PROGRAM_ID = "program_id";
    private static final String ARG_PROGRAM_TITLE = "program_title";
    private static final String ARG_AIRING_TIME = "airing_time";
    private static final String ARG_PROGRAM_HAS_NEWS = "program_hasNews";
    private static final String ARG_IMAGE_SIZE_72x48 = "72x48";
    private static final String ARG_IMAGE_SIZE_135x90 = "135x90";
    private static final String ARG_IMAGE_SIZE_180x120 = "180x120";
    private static final String ARG_IMAGE_SIZE_300x200 = "300x200";
    private static final String ARG_IMAGE_SIZE_450x300 = "450x300";
    private static final String ARG_IMAGE_SIZE_1023x682 = "1023x682";
    private static final String ARG_CHANNEL_ID = "channelId";

    /**
     * Values for selectedTab; onScroll, updateAdapter and noResultsReceived branch on them to
     * decide which list and which end-of-data flag a page belongs to.
     */
    private static final int NEWSFFED = 1;
    private static final int TWEETS = 2;

    /**
     * Milliseconds per minute, used by addReminder to turn the chosen lead time into an offset: 15
     * minutes gives 900,000 ms, and the largest menu choice, 60, gives 3,600,000, well inside int
     * range.
     */
    private static final int MINUTE_IN_MILLIS = 60 * 1000;

    /**
     * Set from the host activity in onAttach, which throws if the activity lacks this interface,
     * so the discussion button can call it without a null check.
     */
    private DiscussionCallback mDiscussionCallback;
    public interface DiscussionCallback {
        void onDiscussionClick(String programTitle, String programURL);
    }

    /**
     * Invoked by the third item of the meme pop-up; what the gallery shows is left to the host.
     */
    private ProgramGalleryCallback mProgramGalleryCallback;
    public interface ProgramGalleryCallback {
        void onProgramGalleryClick();
    }

    /**
     * Invoked when the user taps a friend thumbnail whose tag equals the signed-in user's id.
     */
    private UserProfileCallback mUserProfileCallback;
    public interface UserProfileCallback {
        void onUserThumbnailClick();
    }

    /**
     * mProgramId comes from the arguments and is required. mChannelId comes from the arguments too
     * but, when absent, onCreateView fills it from the first upcoming air time; addReminder stores
     * it with the reminder.
     */
    private String mProgramId;
    private String mChannelId;

    /**
     * mProgram is either the model's instance, with mProgramFromGrid true and full air-time data,
     * or a bare Program built from the arguments, with mProgramFromGrid false, in which case the
     * header shows the not-scheduled state.
     */
    private Program mProgram;
    private boolean mProgramFromGrid;
    private View view;
    /**
     * Header placed at the top of the grid; the network listeners find their views in it through
     * getHeader.
     */
    View header;

    /**
     * Set in onCreate when there is no program model or no program id; onCreateView then returns
     * the bare layout, and onResume and onPause skip their work because none of the views, timers
     * or receivers were set up.
     */
    private boolean isFinishing;

    private AdvertisementListener mAdListener;
    private NetworkManager mNetworkManager;

    private StaggeredGridView staggeredGridView;
    /**
     * streamForAdapter is the list the StreamAdapter renders. streamEntries and tweets keep each
     * tab's loaded entries; a tab switch clears streamForAdapter and copies the chosen list into
     * it, and load-more pages are appended to both the tab's list and streamForAdapter.
     */
    private List<StreamEntryModel> streamForAdapter;
    private List<StreamEntryModel> streamEntries;
    private List<StreamEntryModel> tweets;
    private StreamAdapter mStreamAdapter;
    /**
     * Views of the remaining-time bar, looked up in setRemainingTimeIndicator; they stay null for
     * programs without an upcoming air time, which onResume checks through
     * remainingTimeProgressBar.
     */
    private TextView progressText;
    private ImageView progressIndicator;
    private ProgressBar remainingTimeProgressBar;
    /**
     * Footer spinner under the grid, shown while a page request is running.
     */
    private ProgressBar mProgressBar;
    private ImageView favoriteButton;
    private ImageView reminderButton;
    /**
     * Tab buttons; each stays hidden until its stream's first page arrives, and pull-to-refresh
     * hides both again.
     */
    private FontableButtonWithImage newsfeedButton;
    private FontableButtonWithImage tweetsButton;
    private LinearLayout streamButtonsLayout;

    /**
     * page is the counter of the tab on screen; newsfeedPage and tweetsPage hold the other tab's
     * value while it is swapped out. Switching from tweets at page 3 to a newsfeed saved at 2
     * stores 3 in tweetsPage and sets page to 2.
     */
    private int page = 1;
    private int newsfeedPage = 1;
    private int tweetsPage = 1;
    /**
     * mHasRequestedMore blocks a second load-more while one is pending; each noMore flag stops
     * paging for its tab after an empty load-more page and is cleared when that tab's first page
     * is set again.
     */
    private boolean mHasRequestedMore = false;
    private boolean noMoreTweets = false;
    private boolean noMoreNewsfeed = false;

    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * selectedTab starts on the newsfeed; mScrollPosition keeps the grid's last distance to top so
     * the scroll listener can tell which way it moved.
     */
    private int selectedTab = NEWSFFED;
    private int mScrollPosition = 0;

    /**
     * Screen width in pixels, 0 until setDisplayWidth runs; the remaining-time bar uses it as its
     * maximum so progress maps directly onto pixels.
     */
    private int displayWidth = 0;
    /**
     * Ticker for the remaining-time bar; both fields are null while it is stopped, which is the
     * state onPause leaves and onResume tests before scheduling a new one.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * startTime and endTime bound the first upcoming air time in epoch milliseconds.
     * reminderAirTime is the air time reminders and check-ins are keyed on; 0 means none was
     * passed and none could be taken from the program, and the check-in button then shows the
     * not-scheduled dialog.
     */
    private long startTime;
    private long endTime;
    private long reminderAirTime = 0;

    /**
     * Id of the entry whose comment screen was opened last; the social broadcast receiver uses it
     * to bump that entry's comment count and then clears it.
     */
    private String mCommentStreamId;

    /**
     * Shared click listeners: cast rows carry their Cast and friend thumbnails their user id in
     * the view tag.
     */
    private OnCastClickListener mOnCastClickListener = new OnCastClickListener();
    private OnFriendThumbnailClickListener mOnFriendThumbnailClickListener = new OnFriendThumbnailClickListener();
    /**
     * Becomes true once the photo check-ins request succeeds or fails; the air-time strip's layout
     * listeners keep resizing on each layout pass until they see it and remove themselves.
     */
    private boolean layoutReady = false;
    /**
     * Check-in thumbnail slots: five, or seven when the header layout in use has the sixth and
     * seventh views.
     */
    private List<ImageView> thumbs;

    /**
     * Puts every value into the arguments Bundle so a recreated instance gets the same data.
     * airtime may be 0, and the title, image links and news flag are used only when the program
     * model has no entry for programID.
     */
    public static ProgramDetailFragment newInstance(String programID, String programTitle, long airtime,
                                                    String programImage72x48, String programImage135x90, String programImage180x120, String programImage300x200, String programImage450x300, String programImage1023x682,
                                                    boolean programHasNews, String channelId) {
        ProgramDetailFragment fragment = new ProgramDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROGRAM_ID, programID);
        args.putString(ARG_PROGRAM_TITLE, programTitle);
        args.putLong(ARG_AIRING_TIME, airtime);
        args.putString(ARG_IMAGE_SIZE_72x48, programImage72x48);
        args.putString(ARG_IMAGE_SIZE_135x90, programImage135x90);
        args.putString(ARG_IMAGE_SIZE_180x120, programImage180x120);
        args.putString(ARG_IMAGE_SIZE_300x200, programImage300x200);
        args.putString(ARG_IMAGE_SIZE_450x300, programImage450x300);
        args.putString(ARG_IMAGE_SIZE_1023x682, programImage1023x682);
        args.putBoolean(ARG_PROGRAM_HAS_NEWS, programHasNews);
        args.putString(ARG_CHANNEL_ID, channelId);
        fragment.setArguments(args);

        return fragment;
    }

    public ProgramDetailFragment() {
        // required by Fragment stuff
    }

    /**
     * Fails fast with a RuntimeException unless the host implements all four interfaces, then
     * keeps the activity under each type; the click handlers and the scroll listener call them
     * without null checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof AdvertisementListener)) {
            throw new RuntimeException("activity doesn't implement AdvertisementListener");
        }
        if (!(activity instanceof DiscussionCallback)) {
            throw new RuntimeException("activity doesn't implement DiscussionCallback");
        }
        if (!(activity instanceof ProgramGalleryCallback)) {
            throw new RuntimeException("activity doesn't implement ProgramGalleryCallback");
        }
        if (!(activity instanceof UserProfileCallback)) {
            throw new RuntimeException("activity doesn't implement UserProfileCallback");
        }

        mAdListener = (AdvertisementListener) activity;
        mDiscussionCallback = (DiscussionCallback) activity;
        mProgramGalleryCallback = (ProgramGalleryCallback) activity;
        mUserProfileCallback = (UserProfileCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a program model nothing can be shown, so the fragment is marked finishing and
        // the later lifecycle steps skip their work.
        ProgramModel pm = AppUtil.getDataModel(getActivity()).getProgramModel();
        if (pm == null) {
            isFinishing = true;
        } else {
            mProgramId = getArguments().getString(ARG_PROGRAM_ID);
            // program ID can't be null
            if (mProgramId == null) {
                isFinishing = true;

            } else {
                // A hit in the model means the program has its air times and the header can show
                // them; a miss rebuilds a bare Program from the arguments.
                mProgram = pm.getProgramByID(mProgramId);
                mChannelId = getArguments().getString(ARG_CHANNEL_ID);
                reminderAirTime = getArguments().getLong(ARG_AIRING_TIME);
                // Checking if program is loaded from grid and if not, creating program for displaying
                if (mProgram == null) {
                    mProgramFromGrid = false;
                    // The six size links become one Thumbnail so the header image can be displayed
                    // the same way as for a model program.
                    Thumbnail thumbnail = ImageUtil.createThumbnailFromLinks(
                            getArguments().getString(ARG_IMAGE_SIZE_72x48),
                            getArguments().getString(ARG_IMAGE_SIZE_135x90),
                            getArguments().getString(ARG_IMAGE_SIZE_180x120),
                            getArguments().getString(ARG_IMAGE_SIZE_300x200),
                            getArguments().getString(ARG_IMAGE_SIZE_450x300),
                            getArguments().getString(ARG_IMAGE_SIZE_1023x682));
                    String title = getArguments().getString(ARG_PROGRAM_TITLE);
                    boolean hasNews = getArguments().getBoolean(ARG_PROGRAM_HAS_NEWS);
                    mProgram = new Program(mProgramId, title, thumbnail, hasNews);
                } else {
                    mProgramFromGrid = true;
                }

                // Starts all five requests at once, each with a listener that holds the fragment
                // weakly: friends' photo check-ins, check-in count, description and cast (whose
                // response type depends on the hasNews flag passed here), and page 1 of the
                // newsfeed and of the tweets. The last argument of both stream calls is false here
                // and true from pull-to-refresh.
                mNetworkManager = AppUtil.getNetworkManager(getActivity());
                mNetworkManager.getPhotoCheckins(new GetPhotoCheckinsListener(this), mProgramId);
                mNetworkManager.getProgramDetailCheckinsCount(new GetCheckinsCountListener(this), mProgramId);
                mNetworkManager.getProgramDescriptionAndCast(new GetProgramDescriptionAndCastListener(this), mProgramId, mProgram.isHasNews());
                mNetworkManager.getStreamForProgramDetail(new GetStreamListener(this,false,false), mProgramId, false, page, false);
                mNetworkManager.getStreamForProgramDetail(new GetStreamListener(this,true,false), mProgramId, true, page, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated even when finishing so the fragment still returns a view; none of
        // the fields below are set in that case.
        view = inflater.inflate(R.layout.f_program_detail, container, false);
        if (isFinishing) {
            return view;
        }

        // Set up the pull to refresh functionality.
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.f_program_detail__ptr_layout);
        // Every child of the layout can start the pull gesture; mOnRefreshListener reloads both
        // streams.
        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(mOnRefreshListener).setup(mPullToRefreshLayout);

        // Set up the adapter and data store.
        streamForAdapter = new ArrayList<StreamEntryModel>();
        streamEntries = new ArrayList<StreamEntryModel>();
        tweets = new ArrayList<StreamEntryModel>();


        // The adapter gets streamForAdapter by reference, so the tab handlers and listeners change
        // that list in place and then call notifyDataSetChanged.
        mStreamAdapter = new StreamAdapter(getActivity(),
                streamForAdapter, mStreamEntryListener);
        staggeredGridView = (StaggeredGridView) view.findViewById(R.id.f_program_detail_staggeredGridView);
        // The header is inflated without a parent and handed to the grid as its header view; the
        // progress bar goes in as footer and starts visible because the first pages are already
        // requested.
        header = inflater.inflate(R.layout.f_program_detail_header, null);
        mProgressBar = new ProgressBar(getActivity());
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        staggeredGridView.addHeaderView(header);
        staggeredGridView.addFooterView(mProgressBar);
        staggeredGridView.setAdapter(mStreamAdapter);
        // Wraps ScrollListener so the image loader pauses while the grid flings, not during
        // ordinary scrolling, while paging and advertisement handling still receive every scroll
        // event.
        final PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false,
                true, new ScrollListener());

        staggeredGridView.setOnScrollListener(pauseOnScrollListener);

        newsfeedButton = (FontableButtonWithImage) header.findViewById(R.id.f_program_detail_header_newsfeedButton);
        tweetsButton = (FontableButtonWithImage) header.findViewById(R.id.f_program_detail_header_tweetsButton);
        newsfeedButton.setTextColor(getResources().getColor(R.color.black));
        tweetsButton.setTextColor(getResources().getColor(R.color.black));

        // Switches back to the newsfeed only when it is not selected and the tweets tab is shown.
        // A pending load-more is abandoned first: all requests of the default Ion instance are
        // cancelled, the flag is cleared and the spinner hidden. Then the page counters are
        // swapped and the adapter list is rebuilt from streamEntries.
        newsfeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected() && tweetsButton.getVisibility() != View.GONE) {
                    if (mHasRequestedMore) {
                        Ion.getDefault(getActivity()).cancelAll();
                        mHasRequestedMore = false;
                        hideProgressBar();
                    }
                    tweetsPage = page;
                    page = newsfeedPage;
                    selectedTab = NEWSFFED;
                    // Inside the guard the button was unselected, so this line selects it.
                    v.setSelected(v.isSelected() ? false : true);
                    tweetsButton.setSelected(false);
                    streamForAdapter.clear();
                    streamForAdapter.addAll(streamEntries);
                    mStreamAdapter.notifyDataSetChanged();
                }
            }
        });
        // Mirror of the newsfeed handler: saves page into newsfeedPage, restores tweetsPage and
        // shows the stored tweets. setTweets fills the tweets list without touching the adapter,
        // so this click is what first puts tweets on screen.
        tweetsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    if (mHasRequestedMore) {
                        Ion.getDefault(getActivity()).cancelAll();
                        mHasRequestedMore = false;
                        hideProgressBar();
                    }
                    newsfeedPage = page;
                    page = tweetsPage;
                    selectedTab = TWEETS;
                    v.setSelected(!v.isSelected());
                    newsfeedButton.setSelected(false);
                    streamForAdapter.clear();
                    streamForAdapter.addAll(tweets);
                    mStreamAdapter.notifyDataSetChanged();
                }
            }
        });
        streamButtonsLayout = (LinearLayout) header.findViewById(R.id.f_program_detail_header_streamButtonsLayout);

        // Set up the favorite button.
        favoriteButton = (ImageView) header.findViewById(R.id.f_program_detail_header_favoriteButton);
        // Flips the selection and updates the local favorites model at once, before the server
        // call; FavoriteUpdateListener receives the outcome of setFavoriteProgram or
        // removeFavoriteProgram.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    AppUtil.getDataModel(getActivity()).getFavoritesModel().add(mProgramId);
                    mNetworkManager.setFavoriteProgram(new FavoriteUpdateListener(ProgramDetailFragment.this, mProgramId, mProgram.getTitle(), true), mProgram);
                } else {
                    AppUtil.getDataModel(getActivity()).getFavoritesModel().remove(mProgramId);
                    mNetworkManager.removeFavoriteProgram(new FavoriteUpdateListener(ProgramDetailFragment.this, mProgramId, mProgram.getTitle(), false), mProgram);
                }
            }
        });

        // Set up the reminder button.
        reminderButton = (ImageView) header.findViewById(R.id.f_program_detail_header_reminderButton);
        // Looks up a stored reminder for this program at reminderAirTime: with none the user picks
        // a lead time from a pop-up, otherwise the tap deletes it, so the button toggles. For
        // programs without an air time setViewsForNotScheduledProgram makes the button
        // unclickable.
        reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentResolver cr = ProgramDetailFragment.this.getActivity().getContentResolver();
                Long reminderId = MbcOperations.Reminder.getReminderId(cr, mProgramId, reminderAirTime);
                if (reminderId == null) {
                    // No reminder. Create pop up menu.
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.inflate(R.menu.popup_reminder);
                    popupMenu.setOnMenuItemClickListener(new OnReminderMenuClickListener());
                    popupMenu.show();
                } else {
                    // Reminder exists. Delete it.
                    removeReminder(cr, reminderAirTime, mProgramId, reminderId);
                }
            }
        });

        FontableButtonWithImage checkinButton = (FontableButtonWithImage) header.findViewById(R.id.f_program_detail_header_checkinButton);
        // Check-in needs a known air time: reminderAirTime of 0 or no closest air time shows the
        // not-scheduled dialog, and a check-in already recorded locally for this program and air
        // time shows the already-checked-in dialog.
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // opens an AlertDialog if program is not scheduled
                if (reminderAirTime == 0 || mProgram.getClosestAirTime() == null) {
                    OkDialog.show(getActivity().getSupportFragmentManager(), ProgramDetailFragment.this, 0, R.string.lbl_program_not_scheduled);
                    return;
                }
                // opens an AlertDialog if already checked in
                if (AppUtil.getDataModel(getActivity()).getCheckInsModel().isProgramCheckedIn(mProgramId, reminderAirTime)) {
                    OkDialog.show(getActivity().getSupportFragmentManager(), ProgramDetailFragment.this, 0, R.string.msg_already_checked_in);
                    return;
                }

                // The check-in is recorded locally right after the request is sent, without
                // waiting for the reply; SetCheckinListener removes it again if the server call
                // fails. The share screen then opens with text from getCheckingShareText, which
                // relies on the closest air time checked above.
                mNetworkManager.setCheckin(new SetCheckinListener(ProgramDetailFragment.this, mProgramId, reminderAirTime), mProgram);
                AppUtil.getDataModel(getActivity()).getCheckInsModel().addCheckin(mProgramId, reminderAirTime);

                startActivity(SocialActionsActivity.INTENT_SHARE(getActivity(), getCheckingShareText(), mProgram.getProgramURL(), null));
            }
        });
        FontableButtonWithImage discussionButton = (FontableButtonWithImage) header.findViewById(R.id.f_program_detail_header_discussionButton);
        discussionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the title and program URL to the host, which opens the discussion.
                mDiscussionCallback.onDiscussionClick(mProgram.getTitle(),mProgram.getProgramURL());
            }
        });
        FontableButtonWithImage memeButton = (FontableButtonWithImage) header.findViewById(R.id.f_program_detail_header_memeButton);
        // The meme entry is hidden below API level 11; elsewhere it opens a menu of photo sources
        // handled by OnMemeMenuClickListener.
        if (Build.VERSION.SDK_INT < 11) {
            memeButton.setVisibility(View.GONE);
        } else {
            memeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.inflate(R.menu.popup_meme);
                    popupMenu.setOnMenuItemClickListener(new OnMemeMenuClickListener());
                    popupMenu.show();
                }
            });
        }

        // Set up the program title and image.
        TextView programTitle = (TextView) header.findViewById(R.id.f_program_detail_header_programTitle);
        ImageView programImage = (ImageView) header.findViewById(R.id.f_program_detail_header_programImage);
        programTitle.setText(mProgram.getTitle());
        ImageUtil.displayImage(programImage, mProgram.getThumbnail(), ImageUtil.ImageSize.NORMAL, null);
        // On phones the image height is derived from the screen width; tablets keep the layout's
        // own size.
        if (!ActivityUtil.isTablet(getActivity())) {
            calculateProgramImageHeight(programImage);
        }

        // Set up the friends check in images
        ImageView thumb1 = (ImageView) header.findViewById(R.id.f_program_detail_header_checkinThumb1);
        ImageView thumb2 = (ImageView) header.findViewById(R.id.f_program_detail_header_checkinThumb2);
        ImageView thumb3 = (ImageView) header.findViewById(R.id.f_program_detail_header_checkinThumb3);
        ImageView thumb4 = (ImageView) header.findViewById(R.id.f_program_detail_header_checkinThumb4);
        ImageView thumb5 = (ImageView) header.findViewById(R.id.f_program_detail_header_checkinThumb5);
        ImageView thumb6 = (ImageView) header.findViewById(R.id.f_program_detail_header_checkinThumb6);
        ImageView thumb7 = (ImageView) header.findViewById(R.id.f_program_detail_header_checkinThumb7);
        thumbs = new ArrayList<ImageView>();
        thumbs.add(thumb1);
        thumbs.add(thumb2);
        thumbs.add(thumb3);
        thumbs.add(thumb4);
        thumbs.add(thumb5);

        // findViewById returns null for the sixth and seventh slots when the layout lacks them, so
        // they are added only as a pair.
        if (thumb6 != null && thumb7 != null) {
            thumbs.add(thumb6);
            thumbs.add(thumb7);
        }

        // Checking if program is loaded from grid to set up correct views and air time
        if (mProgramFromGrid) {
            // Displaying up to next three airtimes
            List<AirTime> airTimes = mProgram.getNextAirTimes();
            // Up to three next air times each get a text and a channel logo; a logo is loaded only
            // when the channel id is in the channels model, otherwise its view is made visible
            // without an image.
            if (airTimes.size() > 0) {
                TextView airtime1text = (TextView) header.findViewById(R.id.f_program_detail_header_airtime1TextView);
                ImageView airtime1channel = (ImageView) header.findViewById(R.id.f_program_detail_header_airtime1Channel);
                TextView airtime2text = (TextView) header.findViewById(R.id.f_program_detail_header_airtime2TextView);
                ImageView airtime2channel = (ImageView) header.findViewById(R.id.f_program_detail_header_airtime2Channel);
                TextView airtime3text = (TextView) header.findViewById(R.id.f_program_detail_header_airtime3TextView);
                ImageView airtime3channel = (ImageView) header.findViewById(R.id.f_program_detail_header_airtime3Channel);
                HashMap<String, Channel> channels = AppUtil.getDataModel(getActivity()).getChannelsModel().getChannels();
                airtime1text.setText(airTimes.get(0).getAiringTimeStringWithoutNowShowingCheck(getActivity()));
                if (channels.get(airTimes.get(0).getChannel()) != null) {
                    ImageUtil.displayImage(airtime1channel, channels.get(airTimes.get(0).getChannel()).getLogoUrl(), null);
                }
                airtime1text.setVisibility(View.VISIBLE);
                airtime1channel.setVisibility(View.VISIBLE);
                if (airTimes.size() > 1) {
                    airtime2text.setText(airTimes.get(1).getAiringTimeStringWithoutNowShowingCheck(getActivity()));
                    if (channels.get(airTimes.get(1).getChannel()) != null) {
                        ImageUtil.displayImage(airtime2channel, channels.get(airTimes.get(1).getChannel()).getLogoUrl(), null);
                    }
                    airtime2text.setVisibility(View.VISIBLE);
                    airtime2channel.setVisibility(View.VISIBLE);
                }
                if (airTimes.size() > 2) {
                    airtime3text.setText(airTimes.get(2).getAiringTimeStringWithoutNowShowingCheck(getActivity()));
                    if (channels.get(airTimes.get(2).getChannel()) != null) {
                        ImageUtil.displayImage(airtime3channel, channels.get(airTimes.get(2).getChannel()).getLogoUrl(), null);
                    }
                    airtime3text.setVisibility(View.VISIBLE);
                    airtime3channel.setVisibility(View.VISIBLE);
                }

                // Displaying airtimes on different channels
                setAirTimesOnDifferentChannels(mProgram, channels);

                // With no air time from the caller, the first upcoming one becomes the reminder
                // and check-in key, and its channel is taken only when no channel was passed.
                if (reminderAirTime == 0) {
                    reminderAirTime = airTimes.get(0).getStartTime();
                    if (mChannelId == null) {
                        mChannelId = airTimes.get(0).getChannel();
                    }
                }

                // Setup remaining time progress bar
                startTime = airTimes.get(0).getStartTime();
                endTime = airTimes.get(0).getEndTime();
                checkReminder();
                setRemainingTimeIndicator();
            } else {
                // A program with no upcoming air times, like one rebuilt from the arguments below,
                // leaves the header in the not-scheduled state with an unclickable reminder
                // button.
                setViewsForNotScheduledProgram();
            }
        } else {
            setViewsForNotScheduledProgram();
        }

        // The favorite button starts from the local favorites model.
        boolean isFavorite = AppUtil.getDataModel(getActivity()).getFavoritesModel().isProgramFavorite(mProgramId);
        favoriteButton.setSelected(isFavorite);

        return view;
    }

    /**
     * Pull-to-refresh drops every loaded entry and requests page 1 of both streams again;
     * setStreamEntries and setTweets bring the tabs back as results arrive and clear the matching
     * end-of-data flags.
     */
    private final OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefreshStarted(View view) {
            newsfeedButton.setVisibility(View.GONE);
            tweetsButton.setVisibility(View.GONE);
            streamForAdapter.clear();
            streamEntries.clear();
            tweets.clear();
            page = 1;
            tweetsPage = 1;
            mStreamAdapter.notifyDataSetChanged();
            // Refresh clears the lists and hides both tabs until fresh results bring them back,
            // starting again from page 1.
            mNetworkManager.getStreamForProgramDetail(new GetStreamListener(ProgramDetailFragment.this, false, false), mProgramId, false, page, true);
            mNetworkManager.getStreamForProgramDetail(new GetStreamListener(ProgramDetailFragment.this, true, false), mProgramId, true, page, true);
        }
    };

    /**
     * Row actions from the StreamAdapter; each opens an activity with data taken from the entry.
     */
    private final StreamAdapter.StreamEntryListener mStreamEntryListener = new StreamAdapter.StreamEntryListener() {
        @Override
        public void onDetail(StreamEntryModel entry) {
            startActivity(StreamEntryDetailActivity.INTENT_VIEW(getActivity(), entry));
        }

        @Override
        public void onComment(StreamEntryModel entry) {
            // Keeps the entry id so the comment result broadcast can find the row; a still pending
            // id is logged and overwritten, so only the latest comment's count can be bumped.
            if (mCommentStreamId != null) {
                Log.w(LOG_TAG, "mCommentStreamId is not null and new comment is being processed.");
            }
            mCommentStreamId = entry.getId();
            String shareLink = entry.getShareLink();
            String shareText = entry.getShareText(getActivity());
            startActivity(SocialActionsActivity.INTENT_COMMENT(getActivity(), mCommentStreamId, null, shareLink, shareText));
        }

        @Override
        public void onShareClick(StreamEntryModel entry) {
            String shareLink = entry.getShareLink();
            String shareImage = entry.getShareImage();
            String shareText = entry.getShareText(getActivity());
            startActivity(SocialActionsActivity.INTENT_SHARE(getActivity(), shareText, shareLink, shareImage));
        }

        @Override
        public void onUserClick(String profileId) {
            startActivity(FriendsProfileActivity.INTENT_VIEW(getActivity(), profileId));
        }

        @Override
        public void onProgramClick(String programId) {
            // Not used
        }

        @Override
        public void onTweetReply(StreamEntryModel entry) {
            // The reply starts with the tweet author's handle, for example "@name".
            String twitterUserName = "@" + entry.getTwitterUserName();
            startActivity(SocialActionsActivity.INTENT_REPLY(getActivity(), twitterUserName, entry.getTwitterUserId()));
        }

        // Drops a leading "RT " so the retweet does not start with two markers, then prefixes the
        // author: author b and text "RT @a: hi" give "RT @b: @a: hi". The length test leaves texts
        // of four characters or fewer, such as "RT x", unchanged.
        @Override
        public void onTweetRetweet(StreamEntryModel entry) {
            String tweetText = entry.getTwitterText();
            if (tweetText.startsWith("RT ") && tweetText.length() > 4) {
                tweetText = tweetText.substring(3);
            }
            // RT @username: tweet message
            String retweetText = "RT @" + entry.getTwitterUserName() + ": " + tweetText;
            startActivity(SocialActionsActivity.INTENT_RETWEET(getActivity(), retweetText, entry.getTwitterUserId()));
        }
    };

    /**
     * Handles the meme pop-up: a camera capture or a library pick returns to onActivityResult with
     * its request code, while the third item is handed to the host.
     */
    class OnMemeMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.popup_meme_take_photo:
                    // The camera writes to one fixed file in a folder on external storage, created
                    // first if missing; onActivityResult rebuilds the same path, and each capture
                    // replaces the previous image.
                    File folder = new File(Environment.getExternalStorageDirectory() + "/MBCNow");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    File file = new File(Environment.getExternalStorageDirectory() + "/MBCNow", "meme.jpg");
                    startActivityForResult(IntentUtil.takePhoto(Uri.fromFile(file)), TAKE_PHOTO);
                    break;
                case R.id.popup_meme_choose_from_library:
                    startActivityForResult(IntentUtil.choosePhotFromGallery(), SELECT_FROM_LIBRARY);
                    break;
                case R.id.popup_meme_choose_from_gallery:
                    mProgramGalleryCallback.onProgramGalleryClick();
                    break;
            }

            // Every item, even one not matched above, is reported as handled.
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isFinishing) {
            // Restarts the one-second ticker after onPause stopped it. Requiring both fields null
            // and remainingTimeProgressBar set limits this to scheduled programs; right after
            // onCreateView, setRemainingTimeIndicator has already created timerTask, so no second
            // timer starts. If the restart comes after endTime, updateProgressBar hides the bar.
            if (timer == null && timerTask == null && remainingTimeProgressBar != null) {
                timerTask = new RemainingTimerTask(ProgramDetailFragment.this);
                timer = new Timer();
                timer.schedule(timerTask, 0, 1000);
            }

            // Registered here and unregistered in onPause, keeping the pair balanced across resume
            // cycles.
            SocialActionBroadcaster.register(getActivity(), mSocialBroadcastReceiver);

            if (mProgram != null) {
                // Screen tracking uses the program id and title.
                TrackingUtils.trackScreen(getActivity(), mProgramId, mProgram.getTitle());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!isFinishing) {
            SocialActionBroadcaster.unregister(getActivity(), mSocialBroadcastReceiver);

            // Both are cancelled and nulled so onResume's null test can schedule a fresh pair; a
            // cancelled Timer cannot take new tasks.
            if ((timerTask != null) && (timer != null)) {
                timerTask.cancel();
                timer.cancel();
                timerTask = null;
                timer = null;
            }
        }
    }

    /**
     * When user tries to use the camera or photolibrary to get the Photo for
     * MEME.
     *
     * @param requestCode A requestCode.
     * @param resultCode  A resultCode.
     * @param data        the data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PHOTO:
                // Camera results carry no image data, so the path is rebuilt from the fixed file
                // given when the capture was started.
                if (resultCode == Activity.RESULT_OK) {
                    String imagepath = Environment.getExternalStorageDirectory() + "/MBCNow/meme.jpg";
                    startActivity(MemeCreatorActivity.INTENT_VIEW(getActivity(), imagepath, mProgramId, TAKE_PHOTO));
                }
                break;
            case SELECT_FROM_LIBRARY:
                if (resultCode == Activity.RESULT_OK) {
                    // Library results carry a content URI, which getRealPathFromURI turns into a
                    // file path for the meme creator.
                    String imagepath = getRealPathFromURI(Uri.parse(data.getDataString()));
                    startActivity(MemeCreatorActivity.INTENT_VIEW(getActivity(), imagepath, mProgramId, SELECT_FROM_LIBRARY));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Helper for finding the URI.
     *
     * @param contentUri The Uri of the image from library
     * @return the file path of the image.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // loadInBackground is called directly, so the MediaStore query runs on the calling thread,
        // here the UI thread from onActivityResult; the DATA column of the first row is returned.
        CursorLoader loader = new CursorLoader(getActivity(), contentUri,
                proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    @Override
    public void onPositiveClick(int dialogId) {
        // Not used
    }

    /**
     * Drives both pagination and advertisement visibility from the grid's scroll events, which it
     * receives through the PauseOnScrollListener.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        /**
         * Requests the next page of the selected stream when the list is
         * scrolled near its end.
         *
         * @param view             not used.
         * @param firstVisibleItem The first visible item index.
         * @param visibleItemCount Number of visible items.
         * @param totalItemCount   Number of total items.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Advertisement handling runs on every scroll event, before and apart from the paging
            // checks.
            handleScrollPosition();
            // Paging starts only when the grid holds at least 25 items and no request is pending,
            // and fires when the last visible index is within six of the total: first visible 15
            // with 5 visible gives 20, and 20 + 6 = 26 >= 25 triggers the next page.
            if (!mHasRequestedMore && (totalItemCount >= 25)) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen + 6) >= totalItemCount) {
                    if (selectedTab == NEWSFFED && !noMoreNewsfeed) {
                        mHasRequestedMore = true;
                        // page is raised before the request; a failed or empty response lowers it
                        // again. The listener is created with loadMore set, so its results go to
                        // updateAdapter.
                        page++;
                        mProgressBar.setVisibility(View.VISIBLE);
                        mNetworkManager.getStreamForProgramDetail(new GetStreamListener(ProgramDetailFragment.this, false, true),
                                mProgramId, false, page, false);
                    } else if (selectedTab == TWEETS && !noMoreTweets) {
                        mHasRequestedMore = true;
                        page++;
                        mProgressBar.setVisibility(View.VISIBLE);
                        mNetworkManager.getStreamForProgramDetail(new GetStreamListener(ProgramDetailFragment.this, true, true),
                                mProgramId, true, page, false);
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Nothing.
        }

        /**
         * Compares the grid's distance to top with the last value: a smaller value hides the
         * advertisement, a larger one shows it, and an unchanged value does nothing.
         */
        private void handleScrollPosition() {
            int newPosition = staggeredGridView.getDistanceToTop();
            if (newPosition < mScrollPosition) {
                mScrollPosition = newPosition;
                handleScrollDown();
            } else if (newPosition > mScrollPosition) {
                mScrollPosition = newPosition;
                handleScrollUp();
            }
        }

        private void handleScrollDown() {
            mAdListener.hideAdvertisement();
        }

        private void handleScrollUp() {
            mAdListener.showAdvertisement();
        }
    }

    /**
     * Maps the three pop-up items to lead times of 15, 30 or 60 minutes; any other item returns
     * false and stays unhandled.
     */
    class OnReminderMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            boolean result = false;
            switch (menuItem.getItemId()) {
                case R.id.popup_reminder_15:
                    result = updateReminder(15);
                    break;
                case R.id.popup_reminder_30:
                    result = updateReminder(30);
                    break;
                case R.id.popup_reminder_60:
                    result = updateReminder(60);
                    break;
            }

            return result;
        }

        /**
         * Returns true even when the fragment is detached and no reminder was added, so the menu
         * click counts as handled.
         */
        private boolean updateReminder(int remindBefore) {
            // Only add the reminder while the fragment is attached.
            if (isAdded()) {
                addReminder(remindBefore);
            }
            return true;
        }
    }

    /**
     * Stores a reminder for reminderAirTime and schedules an alarm remindBefore minutes earlier;
     * with 15 minutes alarmTime is reminderAirTime minus 900,000 ms. The id parsed from the
     * inserted row's URI is given to the alarm, so removeReminder can cancel it with the id found
     * by the reminder lookup.
     */
    private void addReminder(final int remindBefore) {
        ContentResolver cr = ProgramDetailFragment.this.getActivity().getContentResolver();
        long alarmTime = reminderAirTime - remindBefore * MINUTE_IN_MILLIS;
        Uri uri = MbcOperations.Reminder.insert(cr, mProgram, reminderAirTime, alarmTime, mChannelId);
        long reminderId = MbcContract.ReminderHelper.getIdFromUri(uri);
        NotificationUtil.createProgramAlarm(getActivity(), mProgramId, mProgram.getTitle(), reminderAirTime, reminderId, alarmTime);
        reminderButton.setSelected(true);
        FontableToast.makeText(getActivity(), getResources().getString(R.string.lbl_reminder_created_for_PROGRAM_TITLE_at_AIRING_TIME, mProgram.getTitle(), DateTimeUtil.formatTime(reminderAirTime)), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the detail screen for the Cast that displayCasts stored in the row's tag, wrapped as a
     * StreamEntryModel.
     */
    class OnCastClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Show the cast information.
            Cast cast = (Cast) v.getTag();
            StreamEntryModel streamEntryModel = new StreamEntryModel(cast);
            startActivity(StreamEntryDetailActivity.INTENT_VIEW_CAST(getActivity(), streamEntryModel));
        }
    }

    /**
     * Deletes the stored reminder for this program and air time, cancels its alarm by the id the
     * caller found, then clears the button state.
     */
    private void removeReminder(ContentResolver cr, long airtime, String programId, Long reminderId) {
        MbcOperations.Reminder.deleteByProgramReminder(cr, programId, airtime);
        NotificationUtil.cancelProgramAlarm(getActivity(), reminderId);
        reminderButton.setSelected(false);
        FontableToast.makeText(getActivity(), R.string.msg_reminder_removed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the check-in share text from the title and the channel of the closest air time; the
     * caller has already rejected a null closest air time, and a channel missing from the model
     * gives an empty channel title.
     */
    private String getCheckingShareText() {
        Channel channel = AppUtil.getDataModel(getActivity()).getChannelsModel().getChannels().get(mProgram.getClosestAirTime().getChannel());
        String channelTitle = "";
        if (channel != null) {
            channelTitle = channel.getTitle();
        }
        return getResources().getString(R.string.msg_is_watching, mProgram.getTitle(), channelTitle);
    }

    /**
     * Sets the reminder button from the reminder store, keyed by program id and reminderAirTime.
     */
    private void checkReminder() {
        ContentResolver cr = ProgramDetailFragment.this.getActivity().getContentResolver();
        Long reminderId = MbcOperations.Reminder.getReminderId(cr, mProgramId, reminderAirTime);
        if (reminderId != null) {
            reminderButton.setSelected(true);
        } else {
            reminderButton.setSelected(false);
        }
    }


    /**
     * Puts the header in the not-scheduled state: the air-time block is centered with the
     * not-scheduled label, its logo and grey background are hidden, and the reminder button is
     * greyed. setClickable(false) has to come after onCreateView set the click listener, because
     * setOnClickListener makes a view clickable again.
     */
    private void setViewsForNotScheduledProgram() {
        TextView airtimeText = (TextView) header.findViewById(R.id.f_program_detail_header_airtimesOnDifferentChannelsText);

        LinearLayout airtimesLL = (LinearLayout) header.findViewById(R.id.f_program_detail_header_airtimesLL);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) airtimesLL.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        airtimesLL.setLayoutParams(layoutParams);

        airtimeText.setText(R.string.lbl_program_not_scheduled);
        ImageView airtimelogo = (ImageView) header.findViewById(R.id.f_program_detail_header_airtimesOnDifferentChannelsLogo);
        airtimelogo.setVisibility(View.GONE);
        LinearLayout airtimesBG = (LinearLayout) header.findViewById(R.id.f_program_detail_header_airtimesGreyBG);
        airtimesBG.setVisibility(View.INVISIBLE);

        //reminder is disabled for not scheduled program

        reminderButton.setBackgroundColor(getResources().getColor(R.color.grey_darker));
        reminderButton.setImageResource(R.drawable.remainder_btn_a);
        reminderButton.setClickable(false);
    }

    /**
     * Fills the scrolling strip with air times on other channels. The strip's touch listener
     * consumes every touch, so the user cannot drag it and it moves only through fullScroll from
     * the logo taps.
     */
    private void setAirTimesOnDifferentChannels(Program program, HashMap<String, Channel> channels) {
        final TextView airtimeText = (TextView) header.findViewById(R.id.f_program_detail_header_airtimesOnDifferentChannelsText);
        final TextView airtimeText2 = (TextView) header.findViewById(R.id.f_program_detail_header_airtimesOnDifferentChannelsText2);
        final ImageView airtimelogo = (ImageView) header.findViewById(R.id.f_program_detail_header_airtimesOnDifferentChannelsLogo);
        final ImageView airtimelogo2 = (ImageView) header.findViewById(R.id.f_program_detail_header_airtimesOnDifferentChannelsLogo2);
        final HorizontalScrollView scrollView = (HorizontalScrollView) header.findViewById(R.id.f_program_detail_header_airtimesOnDifferentChannels);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        LinearLayout layout = (LinearLayout) header.findViewById(R.id.f_program_detail_header_airtimesLL);

        final List<AirTime> airtimes = program.getNextAirTimesOnDifferentChannels();

        // The first entry gets its text and, when its channel is known, its logo.
        if (airtimes.size() > 0) {
            airtimeText.setText(airtimes.get(0).getAiringTimeString(getActivity()));
            if (channels.get(airtimes.get(0).getChannel()) != null) {
                ImageUtil.displayImage(airtimelogo, channels.get(airtimes.get(0).getChannel()).getLogoUrl(), null);
            }

            // With exactly two entries the second logo is shown and its text starts invisible;
            // tapping the first logo scrolls right and hides that text, tapping the second scrolls
            // left and shows it.
            if (airtimes.size() == 2) {
                airtimeText2.setText(airtimes.get(1).getAiringTimeString(getActivity()));
                airtimeText2.setVisibility(View.INVISIBLE);
                airtimelogo2.setVisibility(View.VISIBLE);

                if (channels.get(airtimes.get(1).getChannel()) != null) {
                    ImageUtil.displayImage(airtimelogo2, channels.get(airtimes.get(1).getChannel()).getLogoUrl(), null);
                }
                airtimelogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        airtimeText2.setVisibility(View.INVISIBLE);
                    }
                });

                airtimelogo2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                        airtimeText2.setVisibility(View.VISIBLE);
                    }
                });
            }

            // With more than two entries the full list opens in AiringTimesDialog: on tablets the
            // second logo becomes an arrow button, on phones it is hidden and a separate button is
            // shown.
            if (airtimes.size() > 2) {
                if (ActivityUtil.isTablet(getActivity())) {
                    airtimelogo2.setImageResource(R.drawable.filter_arrow);
                    airtimelogo2.setVisibility(View.VISIBLE);
                    airtimelogo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AiringTimesDialog.show(getActivity().getSupportFragmentManager(), airtimes);
                        }
                    });
                } else {
                    airtimelogo2.setVisibility(View.INVISIBLE);
                    ImageView moreAirtimesButton = (ImageView) header.findViewById(R.id.f_program_detail_header_threeAirtimesImage);
                    moreAirtimesButton.setVisibility(View.VISIBLE);
                    moreAirtimesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AiringTimesDialog.show(getActivity().getSupportFragmentManager(), airtimes);
                        }
                    });
                }
            }

            if (airtimes.size() == 1) {
                // With one air time, the scroll view is sized to the logo plus the text plus 20dp.
                // The listener keeps resizing on every layout until layoutReady is set after the
                // friends' check-in photos load or fail. Before that the header can still change
                // size.
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                        params.width = airtimelogo.getWidth() + airtimeText.getWidth() + (int) (20 * getResources().getDisplayMetrics().density);
                        scrollView.setLayoutParams(params);
                        if (layoutReady) {
                            // removeGlobalOnLayoutListener is the name before API level 16;
                            // removeOnGlobalLayoutListener replaces it from API level 16.
                            if (Build.VERSION.SDK_INT < 16) {
                                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });
            } else {
                // With two or more entries the strip is sized to the logo plus the wider of the
                // two texts plus 20dp: a 40px logo, texts of 100px and 120px and density 2 give 40
                // + 120 + 40 = 200px. Like the single case, it detaches only once layoutReady is
                // true.
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                        if (airtimeText2.getWidth() > airtimeText.getWidth()) {
                            params.width = airtimelogo.getWidth() + airtimeText2.getWidth() + (int) (20 * getResources().getDisplayMetrics().density);
                        } else {
                            params.width = airtimelogo.getWidth() + airtimeText.getWidth() + (int) (20 * getResources().getDisplayMetrics().density);
                        }

                        scrollView.setLayoutParams(params);
                        if (layoutReady) {
                            if (Build.VERSION.SDK_INT < 16) {
                                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Called by GetPhotoCheckinsListener on both success and failure.
     */
    private void setLayoutReady(boolean value) {
        layoutReady = value;
    }

    /**
     * timerTask is created for every scheduled program, but the one-second Timer starts only while
     * now lies in [startTime, endTime), so a program not yet airing shows no bar; since timerTask
     * is then non-null, onResume does not start a timer for it either.
     */
    private void setRemainingTimeIndicator() {
        timerTask = new RemainingTimerTask(this);
        remainingTimeProgressBar = (ProgressBar) header.findViewById(R.id.f_program_detail_header_progressBar);
        progressText = (TextView) header.findViewById(R.id.f_program_detail_header_progressText);
        progressIndicator = (ImageView) header.findViewById(R.id.f_program_detail_header_progressBarIndicator);
        if (System.currentTimeMillis() >= startTime && endTime > System.currentTimeMillis()) {
            remainingTimeProgressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressIndicator.setVisibility(View.VISIBLE);
            timer = new Timer();
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * Runs on the Timer's background thread and posts each update to the UI thread. It holds the
     * fragment weakly and cancels itself once the fragment is gone or no longer added.
     */
    class RemainingTimerTask extends TimerTask {
        WeakReference<ProgramDetailFragment> mProgramDetailFragmentWeakReference;

        public RemainingTimerTask(ProgramDetailFragment fragment) {
            mProgramDetailFragmentWeakReference = new WeakReference<ProgramDetailFragment>(fragment);
        }

        @Override
        public void run() {
            final ProgramDetailFragment fragment = mProgramDetailFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.updateProgressBar();
                    }
                });
            } else {
                cancel();
            }
        }
    }

    /**
     * Shows the remaining share of the air time in pixels: the bar's maximum is the screen width
     * and its progress is width times (1 - elapsed fraction). With width 1080, a one-hour slot and
     * 15 minutes elapsed, the fraction is 0.25 and 1080 × 0.75 = 810, which is also the
     * indicator's left margin. After endTime the bar, text and indicator are hidden.
     */
    private void updateProgressBar() {
        long currentTime = System.currentTimeMillis();
        if (currentTime < endTime) {
            if (displayWidth == 0) setDisplayWidth();
            remainingTimeProgressBar.setMax(displayWidth);
            float progress = (currentTime - startTime) / (float) (endTime - startTime);
            int progressOnDisplay = Math.round(displayWidth * (1 - progress));
            remainingTimeProgressBar.setProgress(progressOnDisplay);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressIndicator.getLayoutParams();
            params.setMargins(progressOnDisplay, 0, 0, 0);
            updateProgressText(currentTime, progressOnDisplay);
        } else {
            remainingTimeProgressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.INVISIBLE);
            progressIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Places the remaining-time label next to the indicator, taking its width as 65dp before the
     * first measure and as measured width plus 5px after. If it fits right of the indicator it is
     * left-aligned at that margin, else pinned to the right edge: with width 1080 and margin 810,
     * a 200px label sits at 810 and a 300px label (1110) is right-aligned. addRule with 0 removes
     * the opposite rule.
     */
    private void updateProgressText(long currentTime, int progress) {
        long timeLeft = endTime - currentTime;
        progressText.setText(DateTimeUtil.formatRemainingTime(timeLeft));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
        int width;
        if (progressText.getWidth() == 0) {
            width = (int) (65 * getResources().getDisplayMetrics().density);
        } else {
            width = progressText.getWidth() + 5;
        }
        if ((width + progress) < displayWidth) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(progress, 0, 0, 0);
            progressText.setLayoutParams(params);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0, 0, 0);
            progressText.setLayoutParams(params);
        }
    }

    /**
     * Gives the program image a 3:2 shape at full screen width: 1080px wide yields 720px tall.
     */
    private void calculateProgramImageHeight(ImageView iv) {
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        setDisplayWidth();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = (int) (displayWidth / 1.5F);
        iv.setLayoutParams(params);
    }

    /**
     * Display.getSize exists from API level 13; older devices use the deprecated getWidth.
     */
    @SuppressLint("NewApi")
    private void setDisplayWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            displayWidth = size.x;
        } else {
            displayWidth = display.getWidth();
        }
    }

    /**
     * The response type follows the hasNews flag sent with the request: with news it is a
     * ProgramJSON whose first program supplies the synopsis and cast list, otherwise an
     * ArticleBody whose first article's body becomes the description. Each level is null-checked,
     * so partial data leaves the text unchanged.
     */
    private static class GetProgramDescriptionAndCastListener implements NetworkManager.GetListener<Object> {
        WeakReference<ProgramDetailFragment> mProgramDetailFragmentWeakReference;

        public GetProgramDescriptionAndCastListener(ProgramDetailFragment programDetailFragment) {
            mProgramDetailFragmentWeakReference = new WeakReference<ProgramDetailFragment>(programDetailFragment);
        }

        @Override
        public void downloaded(Object object) {
            ProgramDetailFragment fragment = mProgramDetailFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                TextView synopsis = (TextView) fragment.getHeader().findViewById(R.id.f_program_detail_header_programDescription);
                if (fragment.mProgram.isHasNews()) {
                    ProgramJSON programJSON = (ProgramJSON) object;
                    if (programJSON != null && programJSON.getProgram() != null && programJSON.getProgram().size() != 0 && programJSON.getProgram().get(0) != null) {
                        if (programJSON.getProgram().get(0).getSynopsis() != null) {
                            synopsis.setText(programJSON.getProgram().get(0).getSynopsis());
                        }
                        if ((programJSON.getProgram().get(0).getCasts() != null) && (programJSON.getProgram().get(0).getCasts().getCast() != null) && (programJSON.getProgram().get(0).getCasts().getCast().size() > 0)) {
                            fragment.displayCasts(programJSON.getProgram().get(0).getCasts().getCast());
                        }
                    }
                } else {
                    ArticleBody articleBody = (ArticleBody) object;
                    if (articleBody != null && articleBody.getArticle() != null && articleBody.getArticle().size() != 0 && articleBody.getArticle().get(0).getBody() != null) {
                        synopsis.setText(articleBody.getArticle().get(0).getBody());
                    }
                }
            }
        }

        @Override
        public void downloadFailed(Exception e) {
            ProgramDetailFragment fragment = mProgramDetailFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                // A failed description request only shows a network toast; the header keeps its
                // layout text.
                FontableToast.makeText(fragment.getActivity(), R.string.msg_network_issue, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the check-in total with US digit grouping, so 12345 becomes "12,345" followed by the
     * check-ins label; a missing view or count leaves the text unchanged, and a failed request is
     * ignored.
     */
    static class GetCheckinsCountListener implements NetworkManager.GetListener<CheckinsCount> {
        WeakReference<ProgramDetailFragment> mProgramDetailFragmentWeakReference;

        public GetCheckinsCountListener(ProgramDetailFragment programDetailFragment) {
            mProgramDetailFragmentWeakReference = new WeakReference<ProgramDetailFragment>(programDetailFragment);
        }

        @Override
        public void downloaded(CheckinsCount checkinsCount) {
            ProgramDetailFragment fragment = mProgramDetailFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                TextView checkinCountTextView = (TextView) fragment.getHeader().findViewById(R.id.f_program_detail_header_checkinTextView);
                if (checkinCountTextView != null && checkinsCount != null && checkinsCount.getResults() != null && checkinsCount.getResults().getCheckinsCount() != null) {
                    checkinCountTextView.setText(NumberFormat.getNumberInstance(Locale.US).format(checkinsCount.getResults().getCheckinsCount()) + " " + fragment.getResources().getString(R.string.lbl_checkins));
                }
            }
        }

        @Override
        public void downloadFailed(Exception e) {
            // Nothing
        }
    }

    /**
     * Fills the friend thumbnails on success and, on success or failure, sets layoutReady so the
     * air-time strip's layout listeners can detach on their next pass.
     */
    static class GetPhotoCheckinsListener implements NetworkManager.GetListener<PhotoCheckins> {
        WeakReference<ProgramDetailFragment> mProgramDetailFragmentWeakReference;

        public GetPhotoCheckinsListener(ProgramDetailFragment programDetailFragment) {
            mProgramDetailFragmentWeakReference = new WeakReference<ProgramDetailFragment>(programDetailFragment);
        }

        @Override
        public void downloaded(PhotoCheckins photoCheckins) {
            ProgramDetailFragment fragment = mProgramDetailFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.setFriendsThumbs(photoCheckins);
                fragment.setLayoutReady(true);
            }
        }

        @Override
        public void downloadFailed(Exception e) {
            ProgramDetailFragment fragment = mProgramDetailFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.setLayoutReady(true);
            }
        }
    }

    /**
     * Matches slot i to result i while results last; a result needs a profile and shows its photo
     * URL, or its thumbnail URL when there is no photo, with its UID in the tag for
     * OnFriendThumbnailClickListener. With three results and seven slots, slots 0 to 2 are filled
     * and the rest keep their layout visibility.
     */
    private void setFriendsThumbs(PhotoCheckins photoCheckins) {
        for (int i = 0; i < thumbs.size(); i++) {
            ImageView iv = thumbs.get(i);
            if (photoCheckins != null && photoCheckins.getResults() != null && photoCheckins.getResults().size() > i && photoCheckins.getResults().get(i) != null && photoCheckins.getResults().get(i).getProfile() != null) {
                if (photoCheckins.getResults().get(i).getProfile().getPhotoURL() != null) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setOnClickListener(mOnFriendThumbnailClickListener);
                    iv.setTag(photoCheckins.getResults().get(i).getUID());
                    ImageUtil.displayAvatar(iv, photoCheckins.getResults().get(i).getProfile().getPhotoURL());
                } else if (photoCheckins.getResults().get(i).getProfile().getThumbnailURL() != null) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setOnClickListener(mOnFriendThumbnailClickListener);
                    iv.setTag(photoCheckins.getResults().get(i).getUID());
                    ImageUtil.displayAvatar(iv, photoCheckins.getResults().get(i).getProfile().getThumbnailURL());
                }
            }
        }
    }

    /**
     * getTweets tells which stream was requested and loadMore whether the request came from
     * scrolling; together they route results to setStreamEntries, setTweets or updateAdapter.
     */
    static class GetStreamListener implements NetworkManager.GetListener<Stream> {
        WeakReference<ProgramDetailFragment> mProgramDetailFragmentWeakReference;
        boolean getTweets;
        boolean loadMore;
        public GetStreamListener(ProgramDetailFragment programDetailFragment,boolean getTweets, boolean loadMore) {
            mProgramDetailFragmentWeakReference = new WeakReference<ProgramDetailFragment>(programDetailFragment);
            this.getTweets = getTweets;
            this.loadMore = loadMore;
        }

        @Override
        public void downloaded(Stream stream) {
            ProgramDetailFragment fragment = mProgramDetailFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                // Newsfeed and load-more responses hide the footer spinner; an initial tweets
                // response leaves it as it is.
                if (!getTweets || loadMore) {
                    fragment.hideProgressBar();
                }
                // completePullToRefresh also clears mHasRequestedMore, so paging can resume after
                // any response.
                fragment.completePullToRefresh();
                // An empty or null load-more page counts as "no more" for the selected tab.
                if (stream != null && stream.getResults() != null && !stream.getResults().isEmpty()) {
                    StreamModel streamModel = new StreamModel(stream.getResults(), AppUtil.getDataModel(fragment.getActivity()));
                    // Load-more pages go through updateAdapter, which picks the list by
                    // selectedTab at arrival, not by getTweets.
                    if (loadMore) {
                        fragment.updateAdapter(streamModel.getStreamEntries());
                    } else if (getTweets) {
                        fragment.setTweets(streamModel.getStreamEntries());
                    } else {
                        fragment.setStreamEntries(streamModel.getStreamEntries());
                    }
                } else if (loadMore) {
                    fragment.noResultsReceived();
                }
            }
        }

        @Override
        public void downloadFailed(Exception e) {
            ProgramDetailFragment fragment = mProgramDetailFragmentWeakReference.get();
            if (fragment != null && fragment.isAdded()) {
                // On failure the spinner is hidden whichever request failed.
                fragment.completePullToRefresh();
                fragment.hideProgressBar();
                // Reverts the page++ of the failed load-more, so the next scroll asks for it again.
                if (loadMore) {
                    fragment.page--;
                }
            }
        }
    }

    /**
     * The check-in was already recorded locally when the request was sent; on failure it is
     * removed again and a toast is shown on the UI thread.
     */
    static class SetCheckinListener implements NetworkManager.UpdateListener {
        private WeakReference<Fragment> mFragmentRef;
        private String mProgramId;
        private long mAiringTime;

        public SetCheckinListener(Fragment fragment, String progamId, long airingTime) {
            mFragmentRef = new WeakReference<Fragment>(fragment);
            mProgramId = progamId;
            mAiringTime = airingTime;
        }

        /**
         * Returns the fragment only while it still exists and is added, else null.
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
            // Nothing and the UI has been updated already.
        }

        @Override
        public void updateFailed(NetworkManager.UpdateError error) {
            final Fragment fragment = getFragment();
            if (fragment != null) {
                AppUtil.getDataModel(fragment.getActivity()).getCheckInsModel().removeCheckin(mProgramId, mAiringTime);
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FontableToast.makeText(fragment.getActivity(), R.string.msg_program_checking_add_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private View getHeader() {
        return header;
    }

    private List<StreamEntryModel> getStreamEntries() {
        return streamEntries;
    }

    /**
     * Appends the first newsfeed page, shows and selects the newsfeed tab and clears
     * noMoreNewsfeed. The button layout is marked selected only while the tweets tab is not
     * visible; setTweets clears that mark and centers the newsfeed button.
     */
    private void setStreamEntries(List<StreamEntryModel> streamEntries) {
        noMoreNewsfeed = false;
        this.streamEntries.addAll(streamEntries);
        streamForAdapter.addAll(streamEntries);
        mStreamAdapter.notifyDataSetChanged();
        newsfeedButton.setVisibility(View.VISIBLE);
        newsfeedButton.setSelected(true);
        selectedTab = NEWSFFED;
        if (streamButtonsLayout != null && tweetsButton.getVisibility() != View.VISIBLE)
            streamButtonsLayout.setSelected(true);
        newsfeedButton.setGravity(Gravity.RIGHT);
        TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_newsfeed));
    }

    private List<StreamEntryModel> getTweets() {
        return tweets;
    }

    /**
     * Stores the first tweets page without showing it; the tweets button appears unselected and
     * the newsfeed button is centered so both tabs share the bar.
     */
    private void setTweets(List<StreamEntryModel> tweets) {
        noMoreTweets = false;
        this.tweets.addAll(tweets);
        tweetsButton.setVisibility(View.VISIBLE);
        tweetsButton.setSelected(false);
        newsfeedButton.setGravity(Gravity.CENTER);
        if (streamButtonsLayout != null) streamButtonsLayout.setSelected(false);
        TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_newsfeed_tweets));
    }

    /**
     * Adds one inflated row per cast to the cast layout and reveals its container; each row's tag
     * holds its Cast for OnCastClickListener. Rows are appended to whatever the layout already
     * holds.
     */
    private void displayCasts(List<Cast> casts) {
        LinearLayout castsLL = (LinearLayout) header.findViewById(R.id.f_program_detail_header_castsLayout);
        header.findViewById(R.id.f_program_detail_header_castLL).setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Cast cast : casts) {
            View view = inflater.inflate(R.layout.li_cast, null);
            view.setTag(cast);
            view.setOnClickListener(mOnCastClickListener);
            TextView tv = (TextView) view.findViewById(R.id.li_cast_text);
            tv.setText(cast.getTitle());
            ImageView iv = (ImageView) view.findViewById(R.id.li_cast_image);
            ImageUtil.displayImage(iv, cast.getThumbnail(), ImageUtil.ImageSize.THUMBNAIL, null);
            castsLL.addView(view);
        }

    }

    /**
     * Appends a load-more page to the selected tab's list and to the adapter list, then allows the
     * next load-more.
     */
    private void updateAdapter(List<StreamEntryModel> streamEntries) {
        if (selectedTab == NEWSFFED) {
            this.streamEntries.addAll(streamEntries);
            TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_newsfeed));
        } else {
            tweets.addAll(streamEntries);
            TrackingUtils.trackScreen(getActivity(), getString(R.string.analytics_newsfeed_tweets));
        }
        mHasRequestedMore = false;
        streamForAdapter.addAll(streamEntries);
        mStreamAdapter.notifyDataSetChanged();
    }

    /**
     * Ends the pull-to-refresh animation and clears the load-more guard; both stream listener
     * callbacks call it on every response.
     */
    private void completePullToRefresh() {
        mHasRequestedMore = false;
        mPullToRefreshLayout.setRefreshComplete();
    }

    /**
     * Handles an empty load-more page: page is lowered to undo the increment from onScroll and the
     * selected tab is marked exhausted, so an empty page 3 leaves page at 2 and stops paging until
     * that tab's first page is set again.
     */
    private void noResultsReceived() {
        completePullToRefresh();
        mHasRequestedMore = false;
        page--;
        if (selectedTab == NEWSFFED) {
            noMoreNewsfeed = true;
        } else {
            noMoreTweets = true;
        }
    }

    private void hideProgressBar() {
        mProgressBar.setVisibility(ProgressBar.GONE);
    }

    /**
     * Only the comment action is handled: result 0 bumps the comment count of the entry in
     * mCommentStreamId, 1 shows a network toast, and any other value, including the -1 default
     * when the extra is missing, changes nothing. The pending id is cleared in all three cases.
     */
    private final BroadcastReceiver mSocialBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("action.social.comment".equals(intent.getAction())) {
                int result = intent.getIntExtra("extra.result", -1);
                if (result == 0) {
                    mStreamAdapter.increaseCommentCountForStreamId(mCommentStreamId);
                } else if (result == 1) {
                    FontableToast.makeText(getActivity(), R.string.msg_network_issue, Toast.LENGTH_SHORT).show();
                }

                mCommentStreamId = null;
            }
        }
    };

    /**
     * The tag holds the UID set in setFriendsThumbs. The signed-in user's own id goes to the
     * host's profile callback, a friend's id opens that friend's profile, and a tap on anyone else
     * does nothing.
     */
    class OnFriendThumbnailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String friendID = (String) v.getTag();
            if (friendID.contentEquals(AppUtil.getCfg(getActivity()).getUserId())) {
                // Open the user's own profile
                mUserProfileCallback.onUserThumbnailClick();
            } else if (isMyFriend(friendID)) {
                startActivity(FriendsProfileActivity.INTENT_VIEW(getActivity(), friendID));
            }
        }

        private boolean isMyFriend(String userID) {
            return AppUtil.getDataModel(getActivity()).getFriendsModel().isFriend(userID);
        }
    }
}
