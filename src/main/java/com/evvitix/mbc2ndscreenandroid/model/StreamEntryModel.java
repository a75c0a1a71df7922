/*
 * Builds a display-ready stream entry from either a cast record or a stream result, and carries it
 * between Android components as a Parcelable. The StreamResult constructor copies the raw fields
 * and classifies the entry from its polls and type string. It then resolves the program name,
 * channel logo and user names through DataModel; the Cast constructor fills only article fields.
 * Getters derive titles, share links and visibility flags from the entry type and the user
 * activity type. writeToParcel and CREATOR.createFromParcel must write and read the same fields in
 * the same order.
 */
package com.evvitix.mbc2ndscreenandroid.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ClickableSpan;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.DataModel;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Sections;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.model.json.programdetail.Cast;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.MediaLinks;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.Polls;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.StreamResult;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.TextUtil;

import java.util.ArrayList;

public class StreamEntryModel implements Parcelable {
    /**
     * Rebuilds an entry through the private constructor and direct field assignment. Every read
     * must match the type and position of the matching write in writeToParcel, or every later
     * field is read from the wrong bytes.
     */
    public static final Parcelable.Creator<StreamEntryModel> CREATOR = new Parcelable.Creator<StreamEntryModel>() {
        @Override
        public StreamEntryModel createFromParcel(Parcel source) {
            StreamEntryModel streamEntryModel = new StreamEntryModel();

            streamEntryModel.mId = source.readString();
            streamEntryModel.mTitle = source.readString();
            // Goes through setDate(long) so the -1 written for a null date turns back into null; a
            // stored date of exactly -1 also comes back as null.
            streamEntryModel.setDate(source.readLong());
            streamEntryModel.mEntryType = (EntryType) source.readSerializable();
            streamEntryModel.mUserActivityType = (UserActivityType) source.readSerializable();
            streamEntryModel.mMediaLinks = source.readParcelable(StreamEntryModel.class.getClassLoader());
            streamEntryModel.mThumbnail = source.readParcelable(StreamEntryModel.class.getClassLoader());
            final int commentsCount = source.readInt();
            // Uses the same -1 sentinel as the date: a null count is written as -1 and restored as
            // null.
            streamEntryModel.mCommentsCount = commentsCount == -1 ? null : Integer.valueOf(commentsCount);
            streamEntryModel.mArticleText = source.readString();
            streamEntryModel.mPolls = source.readParcelable(StreamEntryModel.class.getClassLoader());
            streamEntryModel.mProgramId = source.readString();
            streamEntryModel.mUserId = source.readString();
            streamEntryModel.mUserComment = source.readString();
            streamEntryModel.mTwitterText = source.readString();
            streamEntryModel.mTwitterUserAvatar = source.readString();
            streamEntryModel.mTwitterUserId = source.readString();
            streamEntryModel.mTwitterUserName = source.readString();
            streamEntryModel.mArticleLink = source.readString();
            streamEntryModel.mMemeImage = source.readString();
            // createStringArrayList pairs with writeStringList in writeToParcel.
            streamEntryModel.mSections = source.createStringArrayList();
            streamEntryModel.mProgramName = source.readString();
            streamEntryModel.mProgramChannelLogo = source.readString();
            streamEntryModel.mUserAvatar = source.readString();
            streamEntryModel.mUserName = source.readString();
            streamEntryModel.mFriendName = source.readString();

            return streamEntryModel;
        }

        @Override
        public StreamEntryModel[] newArray(int size) {
            return new StreamEntryModel[size];
        }
    };

    public enum EntryType {
        NOT_DEFINED,
        ARTICLE,
        EPISODE,
        PHOTO,
        POLL,
        TWITTER,
        USER_ACTIVITY,
        VIDEO
    };
    
    public enum UserActivityType {
        NOT_DEFINED,
        CHECK_IN,
        COMMENT,
        FAVORITE,
        FRIEND_JOINED,
        MEME
    };

    private String mId;
    private String mTitle;
    /**
     * Boxed so that "no date" can be null; the parcel code carries that null as -1.
     */
    private Long mDate;
    /**
     * Both type fields default to NOT_DEFINED, so any entry that is not a user activity keeps
     * NOT_DEFINED as its activity type.
     */
    private EntryType mEntryType = EntryType.NOT_DEFINED;
    private UserActivityType mUserActivityType = UserActivityType.NOT_DEFINED;
    private MediaLinks mMediaLinks;
    private Thumbnail mThumbnail;
    /**
     * Null means no count is known; increaseCommentCount treats null as zero.
     */
    private Integer mCommentsCount;
    private String mArticleText;
    private Polls mPolls;
    private String mProgramId;
    private String mUserId;
    private String mTwitterText;
    private String mTwitterUserAvatar;
    private String mTwitterUserId;
    private String mTwitterUserName;
    private String mUserComment;
    private String mArticleLink;
    private String mMemeImage;
    private ArrayList<String> mSections;

    /**
     * These fields are not copied from the JSON model but resolved through DataModel lookups
     * during construction.
     */
    private String mProgramName;
    private String mProgramChannelLogo;
    private String mUserAvatar;
    private String mUserName;
    private String mFriendName;


    /**
     * Used only by CREATOR, which fills the fields itself.
     */
    private StreamEntryModel() {
    }

    /**
     * Builds an ARTICLE entry from a cast record, with the biography as the article text. Date,
     * program, user and share-link fields stay null, and no DataModel lookup happens.
     */
    public StreamEntryModel(Cast jsonModel) {
        if (jsonModel == null) {
            throw new IllegalArgumentException("cast is null");
        }
        mId = jsonModel.getId();
        mTitle = jsonModel.getTitle();
        mEntryType = EntryType.ARTICLE;
        mThumbnail = jsonModel.getThumbnail();
        mArticleText = jsonModel.getBiography();
        Sections sections = jsonModel.getSections();
        if (sections != null) {
            mSections = sections.getSection();
        }
    }

    /**
     * Order matters: mTitle and mSections must be set before setProgramNameAndChannelLogo, which
     * uses them for its fallbacks, and mUserId must be set before updateUserNameAndAvatar.
     * dataModel is dereferenced in both helpers, so it must not be null.
     */
    public StreamEntryModel(StreamResult jsonModel, DataModel dataModel) {
        if (jsonModel == null) {
            throw new IllegalArgumentException("json model is null");
        }
        mId = jsonModel.getId();
        // Prefixes the Unicode right-to-left mark U+200F so the title lays out right to left.
        mTitle = '\u200f' + jsonModel.getTitle();
        setDate(jsonModel.getPublished());
        setEntryType(jsonModel);
        mMediaLinks = jsonModel.getMediaLinks();
        mThumbnail = jsonModel.getThumbnail();
        mCommentsCount = jsonModel.getCommentsCount();
        mArticleText = jsonModel.getBody();
        mPolls = jsonModel.getPolls();
        Sections sections = jsonModel.getSections();
        if (sections != null) {
            mSections = sections.getSection();
        }
        setProgramNameAndChannelLogo(jsonModel, dataModel);
        mUserId = jsonModel.getUserId();
        // Strips bidirectional control characters from the tweet text through TextUtil.
        mTwitterText = TextUtil.removeBidirectionalChars(jsonModel.getTwitterText());
        mTwitterUserAvatar = jsonModel.getImage();
        mTwitterUserId = jsonModel.getTwitterUserId();
        mTwitterUserName = jsonModel.getTwitterUserName();
        mUserComment = jsonModel.getCommentText();
        mArticleLink = jsonModel.getArticleLink();
        mMemeImage = jsonModel.getImageLink();
        updateUserNameAndAvatar(dataModel);
    }
    
    public boolean isVideo() {
        return getType() == StreamEntryModel.EntryType.VIDEO;
    }
    
    public boolean isPoll() {
        return getType() == StreamEntryModel.EntryType.POLL;
    }

    public String getId() {
        return mId;
    }

    public EntryType getType() {
        return mEntryType;
    }
    
    public UserActivityType getUserActivityType() {
        return mUserActivityType;
    }

    public Long getTitleDate() {
        return mDate;
    }

    /**
     * Builds the list-item heading. TWITTER entries get a Twitter activity text flagged by whether
     * a user name was resolved. USER_ACTIVITY entries get a text chosen by activity type, with the
     * friend and program names linked through the given spans. All other types show the program
     * name. For example, a FAVORITE activity returns the favorite-added text for mFriendName and
     * mProgramName, while a NOT_DEFINED activity returns null.
     */
    public CharSequence getTitle(Context context, ClickableSpan linkUserSpan, ClickableSpan linkProgramSpan) {
        CharSequence title;
        switch (mEntryType) {
            case TWITTER:
                title = TextUtil.getTwitterActivityText(context, mTitle, mUserName != null);
                break;
            case USER_ACTIVITY:
                switch (mUserActivityType) {
                    case CHECK_IN:
                        title = TextUtil.getUserActivityCheckinText(context, mFriendName, mProgramName, linkUserSpan, linkProgramSpan);
                        break;
                    case COMMENT:
                        title = TextUtil.getUserActivityCommentAddedText(context, mFriendName, linkUserSpan);
                        break;
                    case FAVORITE:
                        title = TextUtil.getUserActivityFavoriteAddedText(context, mFriendName, mProgramName, linkUserSpan, linkProgramSpan);
                        break;
                    case FRIEND_JOINED:
                        // FRIEND_JOINED shows the upper-cased app name with the right-to-left mark
                        // prefixed, not a friend-specific text.
                        title = '\u200f' + context.getResources().getString(R.string.app_name).toUpperCase();
                        break;
                    case MEME:
                        title = TextUtil.getUserActivityMemeCreatedText(context, mFriendName, mProgramName, linkUserSpan, linkProgramSpan);
                        break;
                    default:
                        title = null;
                        break;
                }
                break;
            default:
                title = TextUtil.getProgramName(mProgramName, linkProgramSpan);
                break;
        }
        return title;
    }
    
    public String getThumbnailTitle() {
        // User activity entries have no title of their own, so their thumbnail caption is empty.
        return mEntryType != EntryType.USER_ACTIVITY ? mTitle : "";
    }

    public CharSequence getDetailTitle(Context context, ClickableSpan linkUserSpan, ClickableSpan linkProgramSpan) {
        // Only USER_ACTIVITY and TWITTER entries reuse the composed heading from getTitle; every
        // other type shows its own title in the detail view.
        return (mEntryType != EntryType.USER_ACTIVITY && mEntryType != EntryType.TWITTER) ? mTitle : getTitle(context, linkUserSpan, linkProgramSpan);
    }
    
    /**
     * True for comment activities with a known user id, for tweets with a Twitter user id, or for
     * any friend-joined activity, which needs no user id.
     */
    public boolean hasCommentSection() {
        return (mUserActivityType == UserActivityType.COMMENT && mUserId != null)
                || (mEntryType == EntryType.TWITTER && mTwitterUserId != null)
                || mUserActivityType == UserActivityType.FRIEND_JOINED;
    }
    
    public String getUserId() {
        return mUserId;
    }

    public String getUserAvatar() {
        return mUserAvatar;
    }
    
    public String getUserName() {
        // Falls back to the friend name when DataModel had no user name for mUserId.
        return mUserName == null ? mFriendName : mUserName;
    }

    public String getUserComment() {
        return mUserComment;
    }

    public String getFriendName() {
        return mFriendName;
    }
    
    public String getTwitterText() {
        return mTwitterText;
    }

    public String getTwitterUserAvatar() {
        return mTwitterUserAvatar;
    }

    public String getTwitterUserId() {
        return mTwitterUserId;
    }

    public String getTwitterUserName() {
        return mTwitterUserName;
    }
    
    /**
     * Tweets and friend-joined activities show no thumbnail even when one was parsed.
     */
    public boolean hasThumbnail() {
        return mThumbnail != null
                && mEntryType != EntryType.TWITTER
                && mUserActivityType != UserActivityType.FRIEND_JOINED;
    }

    public Thumbnail getThumbnail() {
        return mThumbnail;
    }

    public MediaLinks getMediaLinks() {
        return mMediaLinks;
    }

    /**
     * True for user activities of type CHECK_IN, FAVORITE, MEME and also NOT_DEFINED; COMMENT and
     * FRIEND_JOINED are excluded.
     */
    public boolean hasProgram() {
        return mEntryType == EntryType.USER_ACTIVITY
                && mUserActivityType != UserActivityType.COMMENT
                && mUserActivityType != UserActivityType.FRIEND_JOINED;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public String getProgramName() {
        return mProgramName;
    }

    public String getProgramChannelLogo() {
        return mProgramChannelLogo;
    }
    
    public Integer getCommentsCount() {
        return mCommentsCount;
    }

    public String getArticleText() {
        return mArticleText;
    }

    public void setArticleText(String articleText) {
        mArticleText = articleText;
    }

    public String getMemeImage() {
        return mMemeImage;
    }
    
    public Polls getPolls() {
        return mPolls;
    }
    
    public ArrayList<String> getSections() {
        return mSections;
    }

    /**
     * With an article link, that link is shared and the full-screen thumbnail URL becomes the
     * share image in getShareImage. Without one, the thumbnail URL is itself the link and there is
     * no separate image.
     */
    public String getShareLink() {
        return mArticleLink == null ? ImageUtil.getImageUrl(mThumbnail, ImageUtil.ImageSize.FULLSCREEN) : mArticleLink;
    }

    public String getShareImage() {
        return mArticleLink == null ? null : ImageUtil.getImageUrl(mThumbnail, ImageUtil.ImageSize.FULLSCREEN);
    }

    public String getShareText(Context context) {
        // Only user activities get a composed text, built without link spans. If that text is
        // null, or the entry is any other type, the thumbnail title is used instead, which is
        // empty for user activities.
        CharSequence title = mEntryType == EntryType.USER_ACTIVITY ? getTitle(context, null, null) : null;
        return title != null ? title.toString() : getThumbnailTitle();
    }

    /**
     * Null counts as zero, so the first call yields 1.
     */
    public void increaseCommentCount() {
        if (mCommentsCount == null) {
            mCommentsCount = 1;
        } else {
            mCommentsCount = mCommentsCount + 1;
        }
    }
    
    /**
     * A non-empty poll list wins over the type string, so an entry with polls and type "VIDEO"
     * becomes POLL. A missing type string defaults to ARTICLE, while an unknown one maps to
     * NOT_DEFINED. Only the "USERACTIVITY" branch fills mUserActivityType; every other path leaves
     * it at NOT_DEFINED.
     */
    private void setEntryType(StreamResult jsonModel) {
        Polls polls = jsonModel.getPolls();
        if (polls != null && !polls.isEmpty()) {
            mEntryType = EntryType.POLL;
        } else {
            String entryType = jsonModel.getEntryType();
            if (entryType == null) {
                mEntryType = EntryType.ARTICLE;
            } else {
                if ("ARTICLE".equals(entryType)) {
                    mEntryType = EntryType.ARTICLE;
                } else if ("EPISODE".equals(entryType)) {
                    mEntryType = EntryType.EPISODE;
                } else if ("PHOTO".equals(entryType)) {
                    mEntryType = EntryType.PHOTO;
                } else if ("POLL".equals(entryType)) {
                    mEntryType = EntryType.POLL;
                } else if ("TWITTER".equals(entryType)) {
                    mEntryType = EntryType.TWITTER;
                } else if ("USERACTIVITY".equals(entryType)) {
                    mEntryType = EntryType.USER_ACTIVITY;
                    setUserActivityType(jsonModel);
                } else if ("VIDEO".equals(entryType)) {
                    mEntryType = EntryType.VIDEO;
                } else {
                    mEntryType = EntryType.NOT_DEFINED;
                }
            }
        }
    }
    
    /**
     * Maps the numeric code 1 to FAVORITE, 2 to MEME, 3 to COMMENT, 4 to CHECK_IN and 5 to
     * FRIEND_JOINED; null or any other value gives NOT_DEFINED.
     */
    private void setUserActivityType(StreamResult jsonModel) {
        Integer userActivityType = jsonModel.getUserActivityType();
        if (userActivityType == null) {
            mUserActivityType = UserActivityType.NOT_DEFINED;
        } else {
            switch (userActivityType) {
            case 1:
                mUserActivityType = UserActivityType.FAVORITE;
                break;
            case 2:
                mUserActivityType = UserActivityType.MEME;
                break;
            case 3:
                mUserActivityType = UserActivityType.COMMENT;
                break;
            case 4:
                mUserActivityType = UserActivityType.CHECK_IN;
                break;
            case 5:
                mUserActivityType = UserActivityType.FRIEND_JOINED;
                break;
            default:
                mUserActivityType = UserActivityType.NOT_DEFINED;
                break;
            }
        }
    }

    private void setDate(String sDate) {
        // Parses the published string through DateTimeUtil into the stored Long.
        mDate = DateTimeUtil.strDdMmYyHhMmToLong(sDate);
    }
    
    private void setDate(long date) {
        if (date == -1) {
            mDate = null;
        } else {
            mDate = date;
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mId);
        parcel.writeString(mTitle);
        parcel.writeLong(mDate == null ? -1 : mDate);
        parcel.writeSerializable(mEntryType);
        parcel.writeSerializable(mUserActivityType);
        parcel.writeParcelable(mMediaLinks, flags);
        parcel.writeParcelable(mThumbnail, flags);
        parcel.writeInt(mCommentsCount == null ? -1 : mCommentsCount);
        parcel.writeString(mArticleText);
        parcel.writeParcelable(mPolls, flags);
        parcel.writeString(mProgramId);
        parcel.writeString(mUserId);
        parcel.writeString(mUserComment);
        parcel.writeString(mTwitterText);
        parcel.writeString(mTwitterUserAvatar);
        parcel.writeString(mTwitterUserId);
        parcel.writeString(mTwitterUserName);
        parcel.writeString(mArticleLink);
        parcel.writeString(mMemeImage);
        parcel.writeStringList(mSections);
        parcel.writeString(mProgramName);
        parcel.writeString(mProgramChannelLogo);
        parcel.writeString(mUserAvatar);
        parcel.writeString(mUserName);
        parcel.writeString(mFriendName);
    }
    
    /**
     * Resolves the program first by mProgramId, then by mSections; a match by sections replaces
     * mProgramId with that program's id. If neither matches, the program name falls back to the
     * entry title, right-to-left mark included, and no logo is set. If DataModel has no program
     * model, both stay null. The logo comes from the channel of the program's closest air time,
     * when the channels model and that air time exist.
     */
    private void setProgramNameAndChannelLogo(StreamResult jsonModel, DataModel dataModel) {
        mProgramId = jsonModel.getProgramId();
        ProgramModel programModel = dataModel.getProgramModel();
        if (programModel != null) {
            /* first, try to read program data using programId */
            Program program = programModel.getProgramByID(mProgramId);
            if (program == null) {
                /* second, if there is no data for given programId, try to read program data using program section */
                program = programModel.getProgramBySections(mSections);
                if (program == null) {
                    /* there is no data for program, program name is stream title */
                    mProgramName = mTitle;
                    return;
                } else {
                    /* save alternative programId */
                    mProgramId = program.getProgramID();
                }
            }
            mProgramName = program.getTitle();
            /* try to read channel logo using channel id */
            ChannelsModel channelsModel = dataModel.getChannelsModel();
            if (channelsModel != null && program.getClosestAirTime() != null) {
                Channel channel = channelsModel.getChannelById(program.getClosestAirTime().getChannel());
                if (channel != null) {
                    mProgramChannelLogo = channel.getLogoUrl();
                }
            }
        }
    }
    
    /**
     * All three lookups use mUserId, which may be null; the values are stored exactly as DataModel
     * returns them.
     */
    private void updateUserNameAndAvatar(DataModel dataModel) {
        mUserAvatar = dataModel.getUserAvatar(mUserId);
        mUserName = dataModel.getUserName(mUserId);
        mFriendName = dataModel.getFriendName(mUserId);
    }
}
