/*
 * Backs an ExpandableListView in which each group is a Comment and each child is one of its
 * replies. updateComments loads pages from the comments feed: page 1 replaces the list and later
 * pages are appended. addReplyForComment attaches a newly posted reply to an already loaded
 * comment, matched by id. Group and child rows share one ViewHolder class and one click listener,
 * which works from view tags. The reply button carries the comment id, and the replies-count label
 * carries the group position. The listener passes these on to OnCommentsListener. Group and child
 * ids come from hash codes of the comment and reply ids.
 */
package com.evvitix.mbc2ndscreenandroid.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.model.comments.Comment;
import com.evvitix.mbc2ndscreenandroid.model.comments.Comments;
import com.evvitix.mbc2ndscreenandroid.model.comments.Reply;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableTextView;
import com.evvitix.mbc2ndscreenandroid.util.DateTimeUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;

import java.util.ArrayList;

public class CommentsAdapter extends BaseExpandableListAdapter {

    /*
     * Class for holding reference to inner views in Comment layout file.
     */
    private static class ViewHolder {

        private FontableTextView mCommentBody;
        private FontableTextView mCommentTime;
        private FontableTextView mRepliesCount;
        private ImageView mReplyBtn;
        private ImageView mUserAvatar;
        private FontableTextView mUserName;

        /**
         * The null checks let the same holder serve the reply layout, which may lack the count
         * label and reply button; bindReply touches neither of them.
         */
        public ViewHolder(View commentVIew, View.OnClickListener btnListener) {
            // Find the inner views in the comment view
            mCommentBody = (FontableTextView) commentVIew.findViewById(R.id.li_comment_text);
            mCommentTime = (FontableTextView) commentVIew.findViewById(R.id.li_comment_time);
            mRepliesCount = (FontableTextView) commentVIew.findViewById(R.id.li_comment_repliesCount);
            if (mRepliesCount != null) {
                mRepliesCount.setOnClickListener(btnListener);
            }
            mReplyBtn = (ImageView) commentVIew.findViewById(R.id.li_comment_btnReply);
            if (mReplyBtn != null) {
                mReplyBtn.setOnClickListener(btnListener);
            }
            mUserAvatar = (ImageView) commentVIew.findViewById(R.id.li_comment_userAvatar);
            mUserName = (FontableTextView) commentVIew.findViewById(R.id.li_comment_userName);
        }

        /*
         * Populates viewholder with data from commentsfeed.
         */
        public void bindComment(Comment comment, Integer commentIndex, boolean expanded) {
            mCommentBody.setText(comment.getText());
            mCommentTime.setText(DateTimeUtil.getReadableLocalDateLong(mCommentTime.getContext(), comment.getTime()));
            int repliesCount = comment.getRepliesCount();
            mRepliesCount.setText(Integer.toString(repliesCount));
            if (repliesCount > 0) {
                mRepliesCount.setTag(commentIndex);
            } else {
                mRepliesCount.setTag(null);
            }
            if (expanded) {
                mRepliesCount.setBackgroundColor(mRepliesCount.getResources().getColor(R.color.bg_btn_fontable_pressed));
            } else {
                mRepliesCount.setBackgroundColor(mRepliesCount.getResources().getColor(R.color.bg_btn_fontable));
            }
            // The click listener reads this comment id back to say which comment the reply belongs
            // to.
            mReplyBtn.setTag(comment.getId());
            bindAvatar(comment.getUserAvatarUrl());
            mUserName.setText(comment.getUserName());
        }

        public void bindReply(Reply reply) {
            mCommentBody.setText(reply.getText());
            mCommentTime.setText(DateTimeUtil.getReadableLocalDateLong(mCommentTime.getContext(), reply.getTime()));
            bindAvatar(reply.getUserAvatarUrl());
            mUserName.setText(reply.getUserName());
        }

        private void bindAvatar(String avatarUrl) {
            ImageUtil.displayAvatar(mUserAvatar, avatarUrl);
        }
    }

    /**
     * onCommentToggleReplies receives a group position in mComments, and onCommentReply receives a
     * comment id.
     */
    public interface OnCommentsListener {

        void onCommentToggleReplies(int position);

        void onCommentReply(String commentId);

    }

    private LayoutInflater mInflater;

    private OnCommentsListener mCommentsListener;

    /**
     * Group positions are indexes into this list, matching the indexes stored in the count-label
     * tags.
     */
    private ArrayList<Comment> mComments;

    /*
     * Keep track of last downloaded page so that older pages arriving later are ignored.
     */
    private int mLastPage = 0;

    /*
     * Create instance of listener for single button listener
     */
    private View.OnClickListener mBtnListener = new View.OnClickListener() {

        // Both button kinds share this one listener and are told apart by view id.
        @Override
        public void onClick(View vv) {
            switch (vv.getId()) {
            case (R.id.li_comment_btnReply): {
                String replyContext = (String) vv.getTag();
                if (replyContext != null && mCommentsListener != null) {
                    mCommentsListener.onCommentReply(replyContext);
                }
                break;
            }
            case (R.id.li_comment_repliesCount): {
                // The tag is null for a comment without replies. The reply count is checked again
                // against the current data before the toggle is reported.
                Integer groupPosition = (Integer) vv.getTag();
                if (groupPosition != null && mCommentsListener != null) {
                    Comment comment = mComments.get(groupPosition);
                    if (comment.getRepliesCount() > 0) {
                        mCommentsListener.onCommentToggleReplies(groupPosition);
                    }
                }
            }

            }
        }
    };

    /**
     * The listener may be null, in which case clicks are ignored.
     */
    public CommentsAdapter(OnCommentsListener listener, LayoutInflater inflater) {
        super();

        mComments = new ArrayList<Comment>();
        mCommentsListener = listener;
        mInflater = inflater;
    }

    /**
     * Add reply to the comment with the given id.
     *
     * @param contextId
     *            Id of comment to add reply to
     * @param reply
     *            Completed reply object
     * @return index of the comment, or -1 if not found
     */
    public int addReplyForComment(String contextId, Reply reply) {
        if (contextId == null || reply == null) {
            return -1;
        }

        // Linear search that stops at the first comment whose id matches. Its index is returned so
        // the caller can use it as a group position, for example to expand that group.
        for (int i = 0; i < mComments.size(); i++) {
            Comment candidate = mComments.get(i);
            if (contextId.equals(candidate.getId())) {
                candidate.addReply(reply);
                notifyDataSetChanged();
                return i;
            }
        }
        return -1;
    }

    /*
     * Update adapter with new data dump from comments service. The first page replaces existing data, newer pages
     * are appended to the end. All duplications etc will show up.
     */
    public void updateComments(Comments comments) {
        // A null feed is ignored. Page 1 is always accepted and clears the list; any other page is
        // accepted only if it is higher than the last one. For example, with mLastPage 3, page 2
        // is dropped and page 4 is appended, making mLastPage 4. A later page 1 resets mLastPage
        // to 1, so pages 2 and up are accepted again.
        if (comments != null) {
            int page = comments.getPage();

            if (page == 1 || page > mLastPage) {
                mLastPage = page;

                if (page == 1) {
                    // Empty the current comments array if we are downloading the first page
                    mComments.clear();
                }

                mComments.addAll(comments.getComments());
                notifyDataSetChanged();

            }
        }
    }

    /**
     * Emptiness counts comments only; replies are not counted.
     */
    public boolean isEmpty() {
        return mComments.isEmpty();
    }

    /**
     * getReply and the reply count both come from the Comment, so the count it reports bounds the
     * child positions asked for here.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return ((Comment) getGroup(groupPosition)).getReply(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return ((Reply) getChild(groupPosition, childPosition)).getIdHashCode();
    }

    /**
     * A null comment at this position yields no children.
     */
    public int getChildrenCount(int groupPosition) {
        Comment comment = (Comment) getGroup(groupPosition);
        return comment == null ? 0 : comment.getRepliesCount();
    }

    /**
     * Children inflate the reply layout and are bound with bindReply only.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View viewToRender = convertView;

        ViewHolder holder;

        if (viewToRender == null) {
            viewToRender = mInflater.inflate(R.layout.li_comment_reply, parent, false);
            holder = new ViewHolder(viewToRender, mBtnListener);
            viewToRender.setTag(holder);
        } else {
            holder = (ViewHolder) viewToRender.getTag();
        }

        Reply reply = (Reply) getChild(groupPosition, childPosition);

        holder.bindReply(reply);

        return viewToRender;
    }

    public Object getGroup(int groupPosition) {
        return mComments.get(groupPosition);
    }

    public int getGroupCount() {
        return mComments.size();
    }

    public long getGroupId(int groupPosition) {
        return ((Comment) getGroup(groupPosition)).getIdHashCode();
    }

    /**
     * The group position is passed as the comment index so the count-label tag matches the index
     * in mComments.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View viewToRender = convertView;

        ViewHolder holder;

        if (viewToRender == null) {
            viewToRender = mInflater.inflate(R.layout.li_comment, parent, false);
            holder = new ViewHolder(viewToRender, mBtnListener);
            viewToRender.setTag(holder);
        } else {
            holder = (ViewHolder) viewToRender.getTag();
        }
        holder.bindComment((Comment) getGroup(groupPosition), groupPosition, isExpanded);

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(parent.getWidth() - 16, AbsListView.LayoutParams.WRAP_CONTENT);

        return viewToRender;
    }

    /**
     * Ids come from the comment and reply id hash codes rather than positions, so they follow an
     * item when later pages shift the list.
     */
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Replies cannot be selected; the only interaction is through the buttons inside each row.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
