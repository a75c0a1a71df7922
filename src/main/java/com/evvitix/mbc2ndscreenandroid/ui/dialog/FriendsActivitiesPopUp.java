/*
 * Shows a pop-up list of friends' activities from the shared data model, flags the first entries
 * as unseen, and loads further pages as the user nears the end of the list. onCreateView builds
 * the list with a progress-bar footer and an adapter over the model's results list. It then sets
 * each entry's seen flag from the model's badge count and resets that count. ScrollListener asks
 * NetworkManager for the next page through a weakly held listener, whose callbacks reach updateUI
 * or networkError only while the pop-up is still added; both clear the pending-request flag so
 * paging can resume. Tapping a row opens that activity's detail screen, and tapping a nickname
 * span opens the friend's profile.
 */
package com.evvitix.mbc2ndscreenandroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.model.FriendsModel;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.model.json.actionbar.FriendsActivities;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.FriendData;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.StreamResult;
import com.evvitix.mbc2ndscreenandroid.ui.activity.FriendsProfileActivity;
import com.evvitix.mbc2ndscreenandroid.ui.activity.StreamEntryDetailActivity;
import com.evvitix.mbc2ndscreenandroid.ui.view.ClickableSpan;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FriendsActivitiesPopUp extends DialogFragment {
  
  private static final String ARG_VIEW_ID = "view_id";
  /**
   * Values of StreamResult.getType() that setItemTitle turns into a sentence; any other type
   * leaves the row's title empty.
   */
  public static final int USER_ACTIVITY_FAVORITE_ADDED = 1;
  public static final int USER_ACTIVITY_MEME_CREATED = 2;
  public static final int USER_ACTIVITY_COMMENT_ADDED = 3;
  public static final int USER_ACTIVITY_CHECK_IN = 4;
  public static final int USER_ACTIVITY_FRIEND_JOINED = 5;
  
  /**
   * Pop-up size in dp, converted to pixels in onStart; the width is applied on tablets only.
   */
  private static final int POPUP_HEIGHT = 400;
  private static final int POPUP_WIDTH = 600;
  private int anchorViewID;
  
  private ActivitiesAdapter adapter;
  
  private ProgressBar mProgressBar;
  private NetworkManager networkManager;
  /**
   * Number of the last page requested; it starts at 1, so the first scroll-triggered request asks
   * for page 2, and networkError steps it back so a failed page is asked for again.
   */
  private int page = 1;
  /**
   * True while a page request is outstanding; it stops onScroll from sending a second request, and
   * only updateUI or networkError clear it.
   */
  private boolean mHasRequestedMore = false;
  
  
  public static final String SOURCE_X = "source_x";
  public static final String SOURCE_Y = "source_y";
  public static final String FRG_DIALOG = "DIALOG";

  private FriendsActivities friendsActivitiesModel;

  /**
   * Carried through onSaveInstanceState and read back in onCreateView when the pop-up is
   * re-created.
   */
  private int sourceX = 0;
  private int sourceY = 0;
  
  /**
   * Puts the anchor view ID in the arguments bundle, which onCreateView reads on first creation,
   * and shows the pop-up under the FRG_DIALOG tag.
   */
  public static void show(FragmentManager fm, int anchorViewID){
    FriendsActivitiesPopUp friendsActivitiesPopUp = new FriendsActivitiesPopUp();
    Bundle args = new Bundle();
    args.putInt(ARG_VIEW_ID, anchorViewID);
    friendsActivitiesPopUp.setArguments(args);
    friendsActivitiesPopUp.show(fm, FRG_DIALOG);

  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    
    // On re-creation the saved bundle is used instead of the arguments, so the values written in
    // onSaveInstanceState win.
    if (savedInstanceState == null) {
        // No saved state, read the arguments
      anchorViewID = getArguments().getInt(ARG_VIEW_ID);
    } else {
        // Restore the saved state
      anchorViewID = savedInstanceState.getInt(ARG_VIEW_ID);
      sourceX = savedInstanceState.getInt(SOURCE_X);
      sourceY = savedInstanceState.getInt(SOURCE_Y);
    }     
    View view = inflater.inflate(R.layout.action_bar_popup, container, false);
    ListView listView = (ListView) view.findViewById(R.id.action_bar_popup_listview);
    
    networkManager = AppUtil.getNetworkManager(getActivity());
    
    // The spinner is added as a list footer, so it counts in totalItemCount in onScroll; it stays
    // hidden until a page request starts.
    mProgressBar = new ProgressBar(getActivity());
    mProgressBar.setIndeterminate(true);
    mProgressBar.setVisibility(View.GONE);
    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    mProgressBar.setLayoutParams(params);
    listView.addFooterView(mProgressBar);
    listView.setOnItemClickListener(new OnFriendActivityClick());
    // Image loading pauses only while the list flings, not during slow scrolls, and every scroll
    // event is still passed on to ScrollListener for paging.
    PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new ScrollListener());
    listView.setOnScrollListener(listener);
    
    friendsActivitiesModel = AppUtil.getDataModel(getActivity()).getFriendsActivitiesModel();
    // With no model yet, an empty adapter keeps the list valid and the no-activities message is
    // shown instead.
    if (friendsActivitiesModel == null) {
      adapter = new ActivitiesAdapter(getActivity(), new ArrayList<StreamResult>(),mUserClickableSpan);
      view.findViewById(R.id.action_bar_popup_noActivities).setVisibility(View.VISIBLE);
    } else {
      // Records the first result's ID as last seen; with only one result this step is skipped.
      if (friendsActivitiesModel.getResults().size() > 1) {
        AppUtil.getCfg(getActivity()).setLastSeenActivityID(friendsActivitiesModel.getResults().get(0).getId());
      }
    // The adapter keeps a reference to the model's own results list, which is why updateUI only
    // calls notifyDataSetChanged to redraw.
    adapter = new ActivitiesAdapter(getActivity(), friendsActivitiesModel.getResults(),mUserClickableSpan);
    // Runs before the list is first drawn, so rows show their seen or unseen background from the
    // start.
    setFriendsActivitiesSeenOrUnseen(friendsActivitiesModel);
    }
    
    listView.setAdapter(adapter);
    
    return view;
  }
  
  @Override
  public void onStart() {
    super.onStart();
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    
    // The height is fixed in density-independent units on every device, while the width keeps the
    // dialog default except on tablets.
    params.height = dpToPx(POPUP_HEIGHT);
    
    if (ActivityUtil.isTablet(getActivity()))
      params.width = dpToPx(POPUP_WIDTH);
    
    window.setAttributes(params);
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);   
    // The title feature has to be requested before the dialog gets its content view, which the
    // fragment sets later from onCreateView's result.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt(ARG_VIEW_ID, anchorViewID);
      outState.putInt(SOURCE_X, sourceX);
      outState.putInt(SOURCE_Y, sourceY);
  }

  
  /**
   * The weak reference lets a dismissed pop-up be collected while a request is still in flight;
   * getPopup returns null once the fragment is collected or no longer added, and the result is
   * then dropped.
   */
  static class FriendsActivitiesUpdateListener implements NetworkManager.UpdateListener {
    
        WeakReference<FriendsActivitiesPopUp> mReference; 
        
        public FriendsActivitiesUpdateListener(FriendsActivitiesPopUp frag) {
            // converting strong reference to weak reference
            mReference = new WeakReference<FriendsActivitiesPopUp>(frag);
        }
        
        @Override
        public void updated() {
            FriendsActivitiesPopUp frag = getPopup();          
            if (frag != null) {
                frag.updateUI();
            }
        }

        @Override
        public void updateFailed(NetworkManager.UpdateError uerror) {
            FriendsActivitiesPopUp frag = getPopup();
            if (frag != null) {
                frag.networkError();
            }
        }

        private FriendsActivitiesPopUp getPopup() {
            FriendsActivitiesPopUp frag = mReference.get();            
            if (frag != null) {
                if (!frag.isAdded())
                    frag = null;
            }
            return frag;
        }
    }
  
  
  /**
   * The first badge-count results are flagged unseen and the rest seen; for example a badge of 3
   * over 10 results marks indices 0 to 2 unseen and 3 to 9 seen. With a null badge the flags are
   * left untouched. Either way the badge is reset to 0, so the count is used up by this opening.
   */
  private void setFriendsActivitiesSeenOrUnseen(FriendsActivities model){
    if (model.getBadge() != null) {
    for (int i=0; i<model.getResults().size(); i++) {
      if (i < model.getBadge()) {
        model.getResults().get(i).setSeen(false);
      } else {
        model.getResults().get(i).setSeen(true);
      }
    }
    }
    model.setBadge(0);
  }
  
  /**
   * Scales by the screen density and truncates; at density 2.0, 400 dp becomes 800 px, and a
   * fractional result such as 400.5 becomes 400.
   */
  private int dpToPx(float dp) {
    DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    return (int) px;
  }
  
 /**
  * Called after a page arrives: redraws the rows, hides the footer spinner and re-enables paging.
  */
 public void updateUI() {
    adapter.notifyDataSetChanged();
    mProgressBar.setVisibility(View.GONE);
    mHasRequestedMore = false;
  }
  
  class ScrollListener implements  AbsListView. OnScrollListener{

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
      // A page is requested only when the list holds at least 25 rows counting the footer, no
      // request is pending, and the last visible row is within 6 of the end; with first 20,
      // visible 5 and total 30, 25 plus 6 is 31, which reaches 30, so the next page is asked for.
      int lastInScreen = firstVisibleItem + visibleItemCount;

      if((totalItemCount >= 25) && !(mHasRequestedMore) && (lastInScreen + 6 >= (totalItemCount))) {
        // The flag is set before the request goes out so later scroll events don't send
        // duplicates.
        mHasRequestedMore = true;
        // Increase the page of the stream
        page++;

        // Show the progress bar
        mProgressBar.setVisibility(View.VISIBLE);

        // Request for the next page
        networkManager.getFriendsActivities(new FriendsActivitiesUpdateListener(FriendsActivitiesPopUp.this), page);    
      }
    }
    
  }

  /**
   * Undoes the page increment made in onScroll so the next qualifying scroll asks for the same
   * page again, and lets paging resume.
   */
  public void networkError() {
    mHasRequestedMore = false;
    // Decrease page
    page--;

    // Hide load more
    mProgressBar.setVisibility(View.GONE);
    FontableToast.makeText(getActivity(), R.string.msg_network_issue, Toast.LENGTH_SHORT).show();
  }
  
  
  static class ViewHolder {
    TextView publishDate;
    TextView itemTitle;
    ImageView userPhoto;
    private ClickableSpan mUserClickableSpan;
    
    public ViewHolder(ClickableSpan clickableSpan) {
      this.mUserClickableSpan = clickableSpan;
    }
    
    public void bindResult(StreamResult result, FriendData user) {
      // The published value is a string that is parsed to a long and then formatted for display
      // through DateTimeUtil.
      publishDate.setText(DateTimeUtil.getReadableLocalDateLong(publishDate.getContext(), DateTimeUtil.strDdMmYyHhMmToLong(result.getPublished()))) ;
      setItemTitle(result, itemTitle, user);
      ImageUtil.displayAvatar(userPhoto, user.getPhotoUrl());
    }
    
    private void setItemTitle(StreamResult result, TextView titleView,
        FriendData user) {
      Context context = titleView.getContext();

      // A type outside the five known values leaves title null, and setText(null) shows empty
      // text, so a recycled row does not keep an older title.
      CharSequence title = null;
      switch (result.getType()) {

        case USER_ACTIVITY_FAVORITE_ADDED: {
          title = TextUtil.getUserActivityFavoriteAddedText(context, user.getNickname(), result.getTitle(), null, null);
          break;
          
        }
        case USER_ACTIVITY_MEME_CREATED:{
          title = TextUtil.getUserActivityMemeCreatedText(context, user.getNickname(), result.getTitle(), null, null);
          break;
        }
        case USER_ACTIVITY_COMMENT_ADDED:{
          title = TextUtil.getUserActivityCommentAddedText(context, user.getNickname(), null);
          break;
        }
        case USER_ACTIVITY_CHECK_IN:{
          title = TextUtil.getUserActivityCheckinTextForActionBarPopUp(context, user.getNickname(), result.getTitle());
          break;
        }
        case USER_ACTIVITY_FRIEND_JOINED:{
          title = TextUtil.getUserActivityMbcJoinedText(context, user.getNickname(), null);
          break;
        }
      }
      
      titleView.setText(title);
    }
    
  }
  
  
  static class ActivitiesAdapter extends BaseAdapter {
    List<StreamResult> activities;
    private LayoutInflater inflater;
    private FriendsModel friendsModel;
    private ClickableSpan mUserClickableSpan;
    
    public ActivitiesAdapter(Context context, List<StreamResult> activities, ClickableSpan clickableSpan) {
      this.activities = activities;
      inflater = LayoutInflater.from(context);
      this.friendsModel = AppUtil.getDataModel(context).getFriendsModel();
      this.mUserClickableSpan = clickableSpan;
    }
    
    @Override
    public int getCount() {
      // A null list counts as empty.
      return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int position) {
      return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Every row reports ID 0, so IDs cannot tell items apart; click handling works from the
      // position instead.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // New rows are inflated once and get a holder caching their three views; recycled rows reuse
      // the holder kept in the view's tag.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.li_friends_activities_popup, parent, false);
        ViewHolder holder = new ViewHolder(mUserClickableSpan);
        holder.publishDate = (TextView) convertView.findViewById(R.id.li_friends_activities_popup_date);
        holder.itemTitle = (TextView) convertView.findViewById(R.id.li_friends_activities_popup_text);
        holder.userPhoto = (ImageView) convertView.findViewById(R.id.li_friends_activities_popup_thumbnail);
        convertView.setTag(holder);
      }
      ViewHolder holder = (ViewHolder) convertView.getTag();
      StreamResult result = activities.get(position);
      // The friend is looked up by the result's user ID in the friends model captured when the
      // adapter was built.
      holder.bindResult(result ,friendsModel.getFriendByID(result.getUserId()));

     // The background is set on every bind, in both branches, because a recycled row may still
     // carry the other state's color.
     if (result.isSeen()) {
       convertView.setBackgroundResource(android.R.color.white);
     } else {
       convertView.setBackgroundResource(R.color.bg_unseen_friend_activity);
     } 
      
     return convertView;
  }
  
  }
  
  class OnFriendActivityClick implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Clicks do nothing unless the model exists and has results, which also covers the empty
      // adapter made when the model is null.
      if (friendsActivitiesModel != null && friendsActivitiesModel.getResults().size() > 0) {
       StreamResult actResult = (StreamResult) parent.getAdapter().getItem(position);
       // When the activity has a full parent activity, the detail screen shows that parent instead
       // of the row's own entry.
       if (actResult.getFullParentActivity() != null) {
         actResult = actResult.getFullParentActivity();
       } 
       // Create a stream model for the single StreamResult
       StreamEntryModel seMod = new StreamEntryModel(actResult, AppUtil.getDataModel(getActivity()));
       startActivity(StreamEntryDetailActivity.INTENT_VIEW(getActivity(), seMod));
      }
    }
    
  }
  
  private ClickableSpan mUserClickableSpan = new ClickableSpan() {
    @Override
    public void onClick(View v) {
      // Reads the StreamResult stored on the clicked view under the friend-activity tag; with no
      // such tag or no user ID the click is ignored.
      StreamResult result = (StreamResult) v.getTag(R.id.tag_friend_activity_result);
      if (result != null) {
        String userId = result.getUserId();
        if (userId != null)
          FriendsActivitiesPopUp.this.startActivity(FriendsProfileActivity.INTENT_VIEW(FriendsActivitiesPopUp.this.getActivity(), userId));
      }
    }
  };
  
  
}
