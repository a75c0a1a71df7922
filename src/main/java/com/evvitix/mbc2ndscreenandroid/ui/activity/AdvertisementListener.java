package com.evvitix.mbc2ndscreenandroid.ui.activity;

/**
 * Interface for communication between ad and activity
 * 
 */
public interface AdvertisementListener {
  /**
   * The host activity runs the fragment transaction; FriendsProfileActivity shows only when the ad
   * fragment says it can show an ad.
   */
  public void hideAdvertisement();
  public void showAdvertisement();
}
