/*
 * Shows a friend's profile in a FriendsProfileFragment with an advertisement fragment below it,
 * and implements AdvertisementListener so the ad can be shown or hidden with slide animations. The
 * friend id comes from the intent and reaches the fragment only on first creation. mIsAdVisible
 * tracks whether the ad fragment is shown and guards both toggle methods, so a repeated call of
 * either one commits no extra transaction. The ad starts hidden and is refreshed with a
 * profile-screen request parameter; showing it later also needs the ad fragment to report that it
 * can show an ad.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.ui.actionbar.MbcDrawerActionBar;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.AdvertisementFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.FriendsProfileFragment;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.NavigationDrawerFragment;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;

public class FriendsProfileActivity extends ActionBarActivity
    implements AdvertisementListener, NavigationDrawerFragment.NavigationDrawerCallbacks {

  public static final int FRIEND_ACTIVITY_REQUEST = 1;
  /**
   * Extra key shared by INTENT_VIEW and onCreate; public, so other code can build or read the same
   * extra.
   */
  public static final String FRIEND_ID = "friend_id";

  private static final String FRG_FRIEND_PROFILE = "friendProfile";

  public static Intent INTENT_VIEW(Context ctx, String friendID) {
    Intent intent = new Intent(ctx, FriendsProfileActivity.class);
    intent.putExtra(FRIEND_ID, friendID);
    return intent;
  }

  private AdvertisementFragment mAdvertisementFragment;
  private boolean mIsAdVisible;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Returns before any layout is set or fragment looked up, so nothing below runs when the data
    // check asks for a restart.
    if (ActivityUtil.restartIfDataInvalid(this)) {
      return;
    }

    setContentView(R.layout.a_friend_profile);
    ActivityUtil.setActivityOrientation(this);

    ActivityUtil.setUpNavigationDrawer(this,
        MbcDrawerActionBar.newCustomActionBar(this, mActionBarCallback, 0));

    // Find the profile fragment
    FriendsProfileFragment friendProfileFragment = (FriendsProfileFragment) getSupportFragmentManager()
        .findFragmentByTag(FRG_FRIEND_PROFILE);

    // A restored fragment keeps its tag across recreation, so a new profile fragment is created
    // and added only when none exists yet.
    if (friendProfileFragment == null) {
      // Create new profile fragment and add it to the container
      String friendID = getIntent().getStringExtra(FRIEND_ID);
      friendProfileFragment = FriendsProfileFragment.newInstance(friendID);

      getSupportFragmentManager().beginTransaction()
          .add(R.id.a_friend_profile_fragmentContainer, friendProfileFragment, FRG_FRIEND_PROFILE)
          .commit();
    }

    // setup and initialize ad
    mAdvertisementFragment =
        (AdvertisementFragment) getSupportFragmentManager().findFragmentById(R.id.a_friend_profile_advertisement);

    // Setting the flag to true first lets hideAdvertisement pass its guard and actually commit the
    // hide, so the ad starts hidden whatever the layout shows.
    mIsAdVisible = true;
    hideAdvertisement();
    // Requests a fresh ad with the profile-screen parameter; whether it appears is decided later
    // through showAdvertisement.
    mAdvertisementFragment.refreshAd(getResources().getString(R.string.advert_userprofile_request_param));

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  private MbcDrawerActionBar.MbcDrawerActionBarCallback mActionBarCallback = new MbcDrawerActionBar.MbcDrawerActionBarCallback() {

    @Override
    public void onSearchClick() {
    }

    @Override
    public void onLogoClick() {
      finish();
    }

    @Override
    public void onAlarmClick() {
    }

    @Override
    public void onNotificationClick() {
    }

    @Override
    public void onChatClick() {
    }
  };

  @Override
  public void hideAdvertisement() {
    // Only a visible ad is hidden; the flag flips before the commit, so a second call made before
    // the transaction runs does nothing.
    if (mIsAdVisible) {
      mIsAdVisible = false;
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      // The enter animation plays when the fragment is shown and the exit one when it is hidden;
      // both toggles set the same pair.
      ft.setCustomAnimations(R.anim.animation_in_up, R.anim.animation_out_down);
      ft.hide(mAdvertisementFragment);
      ft.commit();

    }
  }

  @Override
  public void showAdvertisement() {
    // The flag stops a second show from being committed, and canShowAd lets the ad fragment
    // refuse; on refusal the flag stays false so a later call can try again.
    if (!mIsAdVisible && mAdvertisementFragment.canShowAd()) {
      mIsAdVisible = true;
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.anim.animation_in_up, R.anim.animation_out_down);
      ft.show(mAdvertisementFragment);
      ft.commit();
    }
  }

  /**
   * Drawer selections are ignored on this screen.
   */
  @Override
  public void onNavigationDrawerItemSelected(int position) {
  }
}
