/*
 * Fills one stream list row from a StreamEntryModel, covering its title, comment, image, program
 * and action-button sections, and empties every section when given null. The constructor looks up
 * each child view once and attaches the shared click listener. bindEntry then runs the section
 * binders in a fixed order, and each one either shows and fills its container or calls its clear
 * counterpart to hide it. Tappable views get the current model stored under
 * tag_stream_entry_model, and buttons also carry an action string, so a single listener can tell
 * which entry and which action was tapped.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel.EntryType;
import com.evvitix.mbc2ndscreenandroid.model.StreamEntryModel.UserActivityType;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil.ImageSize;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.evvitix.mbc2ndscreenandroid.util.TextUtil;
import com.evvitix.mbc2ndscreenandroid.util.TwitterLinkify;

/**
 * Keeps direct references to one row's child views so bindEntry can refill them for any model
 * without looking them up again.
 */
public class StreamEntryViewHolder {

    private static final boolean IS_DEBUG = false;
    private static final String LOG_TAG = LogUtil.makeLogTag(StreamEntryViewHolder.class);

    /**
     * Zero is the "no resource" id here: setImageResource(0) leaves the view with no drawable, and
     * getResourceString returns null for it.
     */
    private static final int RESOURCE_NO_IMAGE = 0;

    /**
     * These strings are stored under tag_stream_entry_action on the primary and secondary buttons,
     * so the click listener can tell comment, share, reply and retweet taps apart.
     */
    private static final String ACTION_COMMENT = "comment";
    private static final String ACTION_SHARE = "share";
    private static final String ACTION_TWEET_RETWEET = "tweet.retweet";
    private static final String ACTION_TWEET_REPLY = "tweet.reply";

    /**
     * Root of the row; every other view field is found beneath it, so it must be non-null before
     * bindViews runs.
     */
    private final View mStreamEntryListItem;
    private View.OnClickListener mListener;
    /**
     * Spans passed to the model and to TextUtil when building linked user and program text in the
     * title and in the friend-joined line.
     */
    private ClickableSpan mUserSpan;
    private ClickableSpan mProgramSpan;
    
    private TextView mTitle;
    private ImageView mIcon;
    private TextView mTime;

    private ImageView mImage;
    private View mImageMask;
    private TextView mImageTitle;
    private View mImageContainer;

    private View mButtonsContainer;
    private FontableButtonWithImage mBtnPrimary;
    private View mBtnSecondaryDivider;
    private FontableButtonWithImage mBtnSecondary;
    
    private View mProgramContainer;
    private TextView mProgramName;
    private ImageView mProgramChannelLogo;
    
    private View mCommentContainer;
    private TextView mCommentUserName;
    private ImageView mCommentUserAvatar;
    private TextView mCommentText;

    /**
     * Entry currently shown, or null after bindEntry(null); every bind helper reads it, so it must
     * be assigned before they run.
     */
    private StreamEntryModel mModel;

    public StreamEntryViewHolder(View streamEntryListItem,
            View.OnClickListener listener, ClickableSpan userSpan, ClickableSpan programSpan) {
        // Rejected early because bindViews dereferences the root straight away.
        if (streamEntryListItem == null) {
            throw new IllegalArgumentException("streamEntryListItem is null");
        }
        
        mStreamEntryListItem = streamEntryListItem;
        // Stored before bindViews is called, because bindViews attaches this listener to the
        // clickable child views.
        mListener = listener;
        mUserSpan = userSpan;
        mProgramSpan = programSpan;
        mModel = null;
        bindViews();
    }

    @SuppressWarnings("unused")
    private StreamEntryViewHolder() {
        mStreamEntryListItem = null;
    }

    /**
     * A null entry clears every section and drops the model; otherwise the model is stored first
     * and each section binder reads it.
     */
    public void bindEntry(StreamEntryModel entry) {
        if (entry == null) {
            mModel = null;
            clear();
        } else {
            mModel = entry;
            bindTitle();
            bindComment();
            bindImage();
            bindProgram();
            bindButtons();
        }
    }
    
    /**
     * Finds the correct resource id according to {@link EntryType} in model.
     */
    private int getTitleIcon() {

        int resourceId;

        // Types without a case, such as NOT_DEFINED, fall to the default and get the transparent
        // colour resource, so no stale icon from an earlier entry stays visible.
        switch (mModel.getType()) {
        case ARTICLE:
            resourceId = R.drawable.ic_article;
            break;
        case EPISODE:
            resourceId = R.drawable.ic_episode;
            break;
        case PHOTO:
            resourceId = R.drawable.ic_photo;
            break;
        case POLL:
            resourceId = R.drawable.ic_poll;
            break;
        case TWITTER:
            resourceId = R.drawable.ic_twitter;
            break;
        //activity type is tricky a bit as there are separate icons for each activity type
        case USER_ACTIVITY:
            resourceId = getUserActivityTitleIcon();
            break;
        case VIDEO:
            resourceId = R.drawable.ic_video;
            break;
        default:
            resourceId = android.R.color.transparent;
            break;
        }

        return resourceId;
    }

    /**
     * USER_ACTIVITY entries pick their icon by activity sub-type; any sub-type without a case
     * returns RESOURCE_NO_IMAGE, which leaves the icon view empty.
     */
    private int getUserActivityTitleIcon() {
        int userActivityIcon = RESOURCE_NO_IMAGE;

        switch (mModel.getUserActivityType()) {
        case CHECK_IN:
            userActivityIcon = R.drawable.ic_checkins;
            break;
        case COMMENT:
            userActivityIcon = R.drawable.ic_comment;
            break;
        case FAVORITE:
            userActivityIcon = R.drawable.ic_favourite;
            break;
        case FRIEND_JOINED:
            userActivityIcon = R.drawable.ic_bell;
            break;
        case MEME:
            userActivityIcon = R.drawable.ic_meme;
            break;
        default:
            break;
        }
        return userActivityIcon;
    }

    /**
     * Twitter entries get reply and retweet, user activities get only a comment button with the
     * secondary one hidden, NOT_DEFINED hides the whole bar, and every other type gets comment
     * plus share.
     */
    private void bindButtons() {
        
        switch(mModel.getType()) {
        case TWITTER:
            bindButtons(createReplyTweet(), createReTweet());
            break;
        case USER_ACTIVITY:
            bindButton(createCommentBtn());
            break;
        case NOT_DEFINED:
            clearButtons();
            break;
        default:
            bindButtons(createCommentBtn(), createShareBtn());
            break;
        }
    }
    
    private StreamEntryButton createCommentBtn() {
        StreamEntryButton button = new StreamEntryButton();
        button.setAction(ACTION_COMMENT);

        // The count may be null; getLabel then shows the label without a number.
        Integer comments = mModel.getCommentsCount();
        button.setCount(comments);

        button.setIconId(R.drawable.btn_ic_comment);

        // The null check comes before unboxing. A count of 3 picks lbl_comments_btn, and getLabel
        // adds " (3)"; null or 0 picks lbl_comment_btn and shows no number.
        int resourceText = (comments == null || comments.intValue() == 0)
                ? R.string.lbl_comment_btn : R.string.lbl_comments_btn;
        button.setLabel(getResourceString(resourceText));

        return button;
    }
    private StreamEntryButton createReplyTweet() {
        StreamEntryButton button = new StreamEntryButton();
        button.setAction(ACTION_TWEET_REPLY);

        button.setIconId(R.drawable.btn_ic_reply);

        button.setLabel(getResourceString(R.string.lbl_reply_tweet_btn));

        return button;
    }

    private StreamEntryButton createReTweet() {
        StreamEntryButton button = new StreamEntryButton();
        button.setAction(ACTION_TWEET_RETWEET);

        button.setIconId(R.drawable.btn_ic_retweet);

        button.setLabel(getResourceString(R.string.lbl_re_tweet_btn));

        return button;
    }

    /**
     * No count is set, so getLabel returns the share label alone.
     */
    private StreamEntryButton createShareBtn() {
        StreamEntryButton button = new StreamEntryButton();
        button.setAction(ACTION_SHARE);
        button.setIconId(R.drawable.btn_ic_share);
        button.setLabel(getResourceString(R.string.lbl_share_btn));
        return button;
    }
    
    /**
     * Views are found inside their section containers. The listener goes only on the comment
     * container, user name, avatar, image container, program name and both buttons, so a tap on
     * any other view does not reach it.
     */
    private void bindViews() {
        View titleContainer = mStreamEntryListItem.findViewById(R.id.li_stream_entry_title_container);
        mTitle = (TextView) titleContainer.findViewById(R.id.li_stream_entry_title);
        // LinkMovementMethod is needed for the ClickableSpans built into the title to respond to
        // taps.
        mTitle.setMovementMethod(LinkMovementMethod.getInstance());
        mTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks every long press on the title as handled, so nothing else
                // acts on it.
                return true;
            }
        });
        mTime = (TextView) titleContainer.findViewById(R.id.li_stream_entry_time);
        mIcon = (ImageView) titleContainer.findViewById(R.id.li_stream_entry_icon);
        
        mCommentContainer = mStreamEntryListItem.findViewById(R.id.li_stream_entry_comment_container);
        mCommentContainer.setOnClickListener(mListener);
        mCommentUserName = (TextView) mCommentContainer.findViewById(R.id.li_stream_entry_comment_user_name);
        mCommentUserName.setOnClickListener(mListener);
        mCommentUserAvatar = (ImageView) mCommentContainer.findViewById(R.id.li_stream_entry_comment_user_avatar);
        mCommentUserAvatar.setOnClickListener(mListener);
        mCommentText = (TextView) mCommentContainer.findViewById(R.id.li_stream_entry_comment_text);

        mImageContainer = mStreamEntryListItem.findViewById(R.id.li_stream_entry_image_container);
        mImageContainer.setOnClickListener(mListener);
        mImage = (ImageView) mImageContainer.findViewById(R.id.li_stream_entry_image);
        mImageMask = mImageContainer.findViewById(R.id.li_stream_entry_imageMask);
        mImageTitle = (TextView) mImageContainer.findViewById(R.id.li_stream_entry_image_title);
        
        mProgramContainer = mStreamEntryListItem.findViewById(R.id.li_stream_entry_program_container);
        mProgramName = (TextView) mProgramContainer.findViewById(R.id.li_stream_entry_program_name);
        mProgramName.setOnClickListener(mListener);
        mProgramChannelLogo = (ImageView) mProgramContainer.findViewById(R.id.li_stream_entry_program_channel_logo);

        mButtonsContainer = mStreamEntryListItem.findViewById(R.id.li_stream_entry_buttons_container);
        mBtnPrimary = (FontableButtonWithImage) mButtonsContainer.findViewById(R.id.li_stream_entry_btn_primary);
        mBtnPrimary.setOnClickListener(mListener);
        mBtnSecondaryDivider = mButtonsContainer.findViewById(R.id.li_stream_entry_btn_secondary_divider);
        mBtnSecondary = (FontableButtonWithImage) mButtonsContainer.findViewById(R.id.li_stream_entry_btn_secondary);
        mBtnSecondary.setOnClickListener(mListener);
    }

    /**
     * Same section order as bindEntry, so every container ends up hidden and empty.
     */
    private void clear() {
        clearTitle();
        clearComment();
        clearImage();
        clearProgram();
        clearButtons();
    }

    private void bindTitle() {
        // Add stream entry model to view tag so we can pass it to listener when user clicks item
        mTitle.setTag(R.id.tag_stream_entry_model, mModel);
        // The SPANNABLE buffer keeps the spans from getTitle, which LinkMovementMethod dispatches
        // to mUserSpan and mProgramSpan.
        mTitle.setText(mModel.getTitle(mTitle.getContext(), mUserSpan, mProgramSpan), TextView.BufferType.SPANNABLE);
        mIcon.setImageResource(getTitleIcon());
        
        // Formatted with the view's own context, so the local date text follows that context.
        mTime.setText(DateTimeUtil.getReadableLocalDateLong(mTime.getContext(), mModel.getTitleDate()));
    }

    private void clearTitle() {
        mTitle.setText(null);
        mIcon.setImageResource(RESOURCE_NO_IMAGE);
        mTime.setText(null);
    }
    
    private void bindComment() {
        // The container tag is reset first, so a tap on the container carries the model only for
        // COMMENT activities, which set it again below. Name and avatar are always tagged.
        mCommentContainer.setTag(R.id.tag_stream_entry_model, null);        
        mCommentUserName.setTag(R.id.tag_stream_entry_model, mModel);
        mCommentUserAvatar.setTag(R.id.tag_stream_entry_model, mModel);
        if(mModel.hasCommentSection()) {
            setCommentVisible(true);
            
            // Checked in order: a comment activity wins over the Twitter check, and friend-joined
            // is tried only when neither matches.
            if (mModel.getUserActivityType() == UserActivityType.COMMENT) {
                ImageUtil.displayAvatar(mCommentUserAvatar, mModel.getUserAvatar());
                mCommentContainer.setTag(R.id.tag_stream_entry_model, mModel);
                mCommentUserName.setText(mModel.getUserName());
                mCommentText.setVisibility(View.VISIBLE);
                mCommentText.setText(mModel.getUserComment());                
            } else if (mModel.getType() == EntryType.TWITTER) {
                // Twitter rows show the tweet author's avatar, name and text instead of the app
                // user's.
                ImageUtil.displayAvatar(mCommentUserAvatar, mModel.getTwitterUserAvatar());
                mCommentUserName.setText(mModel.getTwitterUserName());
                mCommentText.setVisibility(View.VISIBLE);
                mCommentText.setText(mModel.getTwitterText());
                TwitterLinkify.addLinks(mCommentText, 25);
            } else if (mModel.getUserActivityType() == UserActivityType.FRIEND_JOINED) {
                ImageUtil.displayAvatar(mCommentUserAvatar, mModel.getUserAvatar());
                mCommentUserName.setText(TextUtil.getUserActivityMbcJoinedText(mCommentUserName.getContext(),
                        mModel.getFriendName(), mUserSpan));
                // A friend-joined row has no body text; the name line holds the whole span-built
                // message, so the text view is hidden.
                mCommentText.setVisibility(View.GONE);
                
            }
        } else {
            clearComment();
        }
    }
    
    /**
     * Clears the contents as well as hiding the container, so a hidden section keeps no text or
     * avatar from an earlier entry.
     */
    private void clearComment() {
        mCommentUserName.setText(null);
        mCommentUserAvatar.setImageResource(RESOURCE_NO_IMAGE);
        mCommentText.setText(null);
        setCommentVisible(false);
    }

    private void setCommentVisible(boolean visibility) {
        mCommentContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
    
    private void bindImage() {
        // A MEME activity is checked before hasThumbnail, so a meme shows its own image without
        // mask or caption even when a thumbnail also exists.
        if (mModel.getUserActivityType() == UserActivityType.MEME) {
            setImageVisible(true);
            mImageMask.setVisibility(View.GONE);
            mImageTitle.setVisibility(View.GONE);
            ImageUtil.displayImage(mImage, mModel.getMemeImage());
            mImageContainer.setTag(R.id.tag_stream_entry_model, mModel);
        } else if (mModel.hasThumbnail()) {
            setImageVisible(true);
            // The thumbnail path also shows the mask and caption, which the meme path hides, so
            // both branches set them explicitly for reused rows.
            ImageUtil.displayImage(mImage, mModel.getThumbnail(), ImageSize.NORMAL, null);
            mImageTitle.setVisibility(View.VISIBLE);
            mImageMask.setVisibility(View.VISIBLE);
            mImageTitle.setText(mModel.getThumbnailTitle());
            mImageContainer.setTag(R.id.tag_stream_entry_model, mModel);
        }  else {
            clearImage();
        }
    }
    
    private void clearImage() {
        // The image is reset to the profile photo placeholder rather than emptied, and the tag is
        // removed so the hidden container carries no model.
        mImage.setImageResource(R.drawable.profile_foto_placeholder);
        mImageTitle.setText(null);
        mImageContainer.setTag(R.id.tag_stream_entry_model, null);
        setImageVisible(false);
    }
    
    private void setImageVisible(boolean visibility) {
        mImageContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
    
    private void bindProgram() {
        if(mModel.hasProgram()) {
            setProgramVisible(true);
            mProgramName.setText(mModel.getProgramName());
            mProgramName.setTag(R.id.tag_stream_entry_model, mModel);
            String programChannelLogo = mModel.getProgramChannelLogo();
            // A null logo value hides the logo view; otherwise it is shown and loaded, so the name
            // can appear without a logo.
            if (programChannelLogo == null) {
                mProgramChannelLogo.setVisibility(View.GONE);
            } else {
                mProgramChannelLogo.setVisibility(View.VISIBLE);
                ImageUtil.displayImage(mProgramChannelLogo, programChannelLogo);                
            }
        } else {
            clearProgram();
        }
    }
    
    private void clearProgram() {
        // The tag is removed so a later tap on the program name cannot report a stale entry.
        mProgramName.setTag(R.id.tag_stream_entry_model, null);
        mProgramName.setText(null);
        mProgramChannelLogo.setImageResource(RESOURCE_NO_IMAGE);
        setProgramVisible(false);
    }

    private void setProgramVisible(boolean visibility) {
        mProgramContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }


    /**
     * Passing null as the secondary button hides it and its divider while the primary stays
     * visible.
     */
    private void bindButton(StreamEntryButton btn) {
        bindButtons(btn, null);
    }

    private void bindButtons(StreamEntryButton primaryBtn, StreamEntryButton secondaryBtn) {
        // A null primary hides the whole bar even if a secondary button is given.
        if (primaryBtn == null) {
            clearButtons();
        } else {
            setButtonsVisible(true);
            bindButton(mBtnPrimary, primaryBtn);
            bindButton(mBtnSecondary, secondaryBtn);
        }
    }
    
    private void bindButton(FontableButtonWithImage btn, StreamEntryButton btnData) {
        if (btnData == null) {
            clearButton(btn);
        } else {
            // The divider is tied to the secondary button by identity, so it is shown and hidden
            // together with it and never with the primary.
            if (btn == mBtnSecondary) {
                mBtnSecondaryDivider.setVisibility(View.VISIBLE);
            }
            // Add stream entry model and action to view tag so we can pass it to the listener
            btn.setTag(R.id.tag_stream_entry_model, mModel);
            btn.setTag(R.id.tag_stream_entry_action, btnData.getAction());
            btn.setVisibility(View.VISIBLE);
            btn.setIcon(btnData.getIconId());
            btn.setText(btnData.getLabel());        
        }
    }

    private void clearButton(FontableButtonWithImage btn) {
        btn.setIcon(RESOURCE_NO_IMAGE);
        btn.setText(null);
        btn.setVisibility(View.GONE);
        // Hiding the secondary button also hides its divider, so a lone primary button has no
        // trailing separator.
        if (btn == mBtnSecondary) {
            mBtnSecondaryDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Each button is cleared before the bar is hidden, so later showing the bar with one button
     * leaves no old icon or text on the other.
     */
    private void clearButtons() {
       clearButton(mBtnPrimary);
       clearButton(mBtnSecondary);
       setButtonsVisible(false);
    }
    
    private void setButtonsVisible(boolean visibility) {
        mButtonsContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Retrieves string from resources.
     * 
     * @param resourceId Resource id.
     * @return String stored in within given resource id or null if not found.
     */
    private String getResourceString(int resourceId) {
        String label = null;
        // Id 0 and a null root both give null without touching resources; the root is null only
        // when the private no-argument constructor was used.
        if (resourceId != RESOURCE_NO_IMAGE && mStreamEntryListItem != null) {
            Resources resources = mStreamEntryListItem.getResources();
            if (resources != null) {
                label = resources.getString(resourceId);
            }            
        }
        return label;
    }

    /**
     * Model of the buttons shown in title.
     */
    private static class StreamEntryButton {
        private String mLabel;
        /**
         * A null count means no number is shown, and zero is treated the same way by getLabel.
         */
        private Integer mCount;
        private Integer mIconId;
        /** Action value stored in the button tag. */
        private String mAction;

        /**
         * @return String in format "Button label (Number)" if number of counts is displayed.
         *         Otherwise, returns label only.
         */
        public String getLabel() {
            String label = null;
            // With no label the count alone is returned, such as "(3)"; this branch needs mCount
            // to be set, because getCount unboxes it.
            if (mLabel == null) {
                label = getCount();
            } else if (mCount == null || mCount.intValue() == 0){
                label = mLabel;
            } else {
                // For example, label "Comments" with count 5 gives "Comments (5)".
                label = mLabel + " " +  getCount();
            }
            return label;
        }

        public void setLabel(String label) {
            mLabel = label;
        }

        private String getCount() {
            // Wraps the count in parentheses, so 12 becomes "(12)"; mCount must be non-null here.
            return "(" + mCount.toString() + ")";
        }

        public void setCount(Integer count) {
            mCount = count;
        }

        public int getIconId() {
            // An unset icon maps to RESOURCE_NO_IMAGE, so setIcon leaves the button without an
            // icon.
            return mIconId == null ? RESOURCE_NO_IMAGE : mIconId.intValue();
        }

        public void setIconId(Integer iconId) {
            mIconId = iconId;
        }

        public String getAction() {
            return mAction;
        }

        public void setAction(String action) {
            mAction = action;
        }
    }

    /**
     * Returns the image-section view that bindImage fills with meme or thumbnail images and
     * clearImage resets to the placeholder.
     */
    public ImageView getImage() {
        return mImage;
    }
}
