/*
 * Holds the app's in-memory data sets (channels, populars, check-ins, favorites, friends, stream,
 * program grid, user profile and friends' activities), each set from outside and read back through
 * getters. isValid reports whether the sets other than populars and friends' activities are
 * present, and the stream model is judged by its own validity flag. clear() drops most sets but
 * keeps channels and populars, and it empties the stream model in place rather than replacing it.
 * Lookups such as favorite programs and user avatars read two sets together, so they rely on both
 * having been set first.
 */
package com.evvitix.mbc2ndscreenandroid.app;

import com.google.gson.Gson;
import com.evvitix.mbc2ndscreenandroid.model.ChannelsModel;
import com.evvitix.mbc2ndscreenandroid.model.CheckInsModel;
import com.evvitix.mbc2ndscreenandroid.model.FavoritesModel;
import com.evvitix.mbc2ndscreenandroid.model.FriendsModel;
import com.evvitix.mbc2ndscreenandroid.model.PopularsModel;
import com.evvitix.mbc2ndscreenandroid.model.ProgramModel;
import com.evvitix.mbc2ndscreenandroid.model.StreamModel;
import com.evvitix.mbc2ndscreenandroid.model.UserProfileModel;
import com.evvitix.mbc2ndscreenandroid.model.json.Channels;
import com.evvitix.mbc2ndscreenandroid.model.json.actionbar.FriendsActivities;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.model.json.populars.PopularsApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataModel {
    private ChannelsModel mChannels;
    private PopularsModel mPopularsModel;
    private CheckInsModel mCheckInsModel;
    private FavoritesModel mFavoritesModel;
    private FriendsModel mFriendsModel;
    /**
     * Created eagerly and never reassigned, so isValid and clear can call it without a null check.
     */
    private StreamModel mStreamModel = new StreamModel();
    private ProgramModel mProgramModel;
    private UserProfileModel mUserProfile;
    private FriendsActivities mFriendsActivitiesModel;


    /**
     * Each check is ANDed into val, so any one missing set makes the result false; populars and
     * friends' activities are not required.
     */
    public boolean isValid() {
        boolean val = true;
        val &= mCheckInsModel != null;
        val &= mFavoritesModel != null;
        val &= mFriendsModel != null;
        val &= mStreamModel.isIsValid();
        val &= mProgramModel != null;
        val &= mUserProfile != null;
        val &= mChannels != null;
        return val;
    }

    /**
     * Empties the existing list rather than dropping the model, so getPopularsModel still returns
     * the same instance afterwards; a null model is left alone.
     */
    public void clearPopularsModel() {
        if (mPopularsModel != null) {
            mPopularsModel.getPopulars().clear();
        }
    }

    public PopularsModel getPopularsModel() {
        return mPopularsModel;
    }

    public void setPopularsModel(PopularsApi json) {
        // Wraps the JSON array as a list, so json and its populars array must be non-null.
        mPopularsModel = new PopularsModel(Arrays.asList(json.getPopulars()));
    }

    public CheckInsModel getCheckInsModel() {
        return mCheckInsModel;
    }

    public void setCheckInsModel(CheckInsModel model) {
        mCheckInsModel = model;
    }

    public ProgramModel getProgramModel() {
        return mProgramModel;
    }

    /**
     * Sets the same field that getProgramModel reads back.
     */
    public void setGridModel(ProgramModel model) {
        mProgramModel = model;
    }

    public FavoritesModel getFavoritesModel() {
        return mFavoritesModel;
    }

    public boolean hasFavoritePrograms() {
        return (mFavoritesModel != null) && !mFavoritesModel.isEmpty();
    }

    public void setFavoritesModel(FavoritesModel model) {
        mFavoritesModel = model;
    }

    /**
     * Requires both the favorites and program models to be set, otherwise this throws
     * NullPointerException. Favorite ids with no match in the grid are skipped, so the list can be
     * shorter than the id set, and its order follows the set's iteration order.
     */
    public List<Program> getFavoritesPrograms() {
        // create a copy of favorite programs from ProgramModel
        Set<String> favProgramIds = mFavoritesModel.getFavorites();
        List<Program> favorites = new ArrayList<Program>();

        for (String id : favProgramIds) {
            Program program = mProgramModel.getProgramByID(id);
            if (program != null) {
                favorites.add(program);
            }
        }
        return favorites;
    }

    public FriendsModel getFriendsModel() {
        return mFriendsModel;
    }

    public void setFriendsModel(FriendsModel model) {
        mFriendsModel = model;
    }

    public ChannelsModel getChannelsModel() {
        return mChannels;
    }

    public void setChannelsModel(Channels json, Map<String, String> channelsCfg) {
        // The first call builds the model; later calls update the existing instance, so references
        // already handed out through getChannelsModel stay current.
        if (mChannels == null) {
            mChannels = new ChannelsModel(
                    json.getChannel(), channelsCfg);
        } else {
            mChannels.setChannels(json.getChannel(), channelsCfg);
        }
    }

    public UserProfileModel getUserProfile() {
        return mUserProfile;
    }

    public void setUserProfile(UserProfileModel userProfile) {
        mUserProfile = userProfile;
    }

    /**
     * Parses the profile JSON with Gson; malformed input throws before the assignment, which
     * leaves the previous profile in place.
     */
    public void setUserProfile(String userProfile) {
        Gson gson = new Gson();
        mUserProfile = gson.fromJson(userProfile, UserProfileModel.class);
    }

    public StreamModel getStreamModel() {
        return mStreamModel;
    }

    /**
     * Channels and populars survive this reset, so isValid is false afterwards until the other
     * sets are loaded again.
     */
    public void clear() {
        mCheckInsModel = null;
        mProgramModel = null;
        mFavoritesModel = null;
        mFriendsModel = null;
        mStreamModel.clear();
        mUserProfile = null;
        mFriendsActivitiesModel = null;
    }

    /**
     * Checks the signed-in user first, then falls back to friends; returns null for a null UID or
     * when neither source has the user.
     */
    public String getUserAvatar(String UID) {
        String avatarUrl = null;

        if (UID != null) {
            if ((mUserProfile != null) && UID.equals(mUserProfile.getUID())) {
                avatarUrl = mUserProfile.getPhotoURL();
            } else if (mFriendsModel != null) {
                avatarUrl = mFriendsModel.getUserAvatar(UID);
            }
        }

        return avatarUrl;
    }

    /**
     * Resolves only the signed-in user's own name; friends' names come from getFriendName.
     */
    public String getUserName(String UID) {
        String userName = null;

        if ((UID != null) && (mUserProfile != null) && UID.equals(mUserProfile.getUID())) {
            userName = mUserProfile.getUserName();
        }

        return userName;
    }

    public String getFriendName(String UID) {
        String userName = null;

        if ((UID != null) && (mFriendsModel != null)) {
            userName = mFriendsModel.getUserName(UID);
        }

        return userName;
    }

    public FriendsActivities getFriendsActivitiesModel() {
        return mFriendsActivitiesModel;
    }

    public void setFriendsActivitiesModel(FriendsActivities activitiesModel) {
        this.mFriendsActivitiesModel = activitiesModel;
    }
}
