/*
 * Models one poll: its id, sections, timestamps, type, linked article UUIDs, name, question and
 * options. Apart from isImageType, the methods are getters. writeToParcel and the Creator move the
 * nine fields in one fixed order, with the five nested objects written as Parcelables, so the two
 * sequences must stay aligned.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Sections;

public class Poll implements Parcelable {

    private String pollId;
    private Sections sections;
    private String created;
    @SerializedName("@type")
    private String type;
    private ArticleUUIDs articleUUIDs;
    private String name;
    private String lastUpdated;
    private Question question;
    private Options options;

    private static final String POLL_TYPE_IMAGE = "IMAGE";


    public String getPollId() {
        return pollId;
    }

    public Sections getSections() {
        return sections;
    }

    public String getCreated() {
        return created;
    }

    public String getType() {
        return type;
    }

    public ArticleUUIDs getArticleUUIDs() {
        return articleUUIDs;
    }

    public String getName() {
        return name;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public Question getQuestion() {
        return question;
    }

    public Options getOptions() {
        return options;
    }

    public boolean isImageType() {
        // Calls equals on the constant, so a null type gives false instead of throwing. The match
        // is case-sensitive, so only exactly "IMAGE" counts.
        return POLL_TYPE_IMAGE.equals(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match createFromParcel exactly. Swapping two string writes would
        // silently swap those values when they are read.
        out.writeString(pollId);
        out.writeParcelable(sections, flags);
        out.writeString(created);
        out.writeString(type);
        out.writeParcelable(articleUUIDs, flags);
        out.writeString(name);
        out.writeString(lastUpdated);
        out.writeParcelable(question, flags);
        out.writeParcelable(options, flags);
    }

    public static final Parcelable.Creator<Poll> CREATOR = new Parcelable.Creator<Poll>() {
        public Poll createFromParcel(Parcel in) {
            Poll poll = new Poll();
            poll.pollId = in.readString();
            // Each nested object is rebuilt using Poll's class loader. A nested field written as
            // null reads back as null.
            poll.sections = in.readParcelable(Poll.class.getClassLoader());
            poll.created = in.readString();
            poll.type = in.readString();
            poll.articleUUIDs = in.readParcelable(Poll.class.getClassLoader());
            poll.name = in.readString();
            poll.lastUpdated = in.readString();
            poll.question = in.readParcelable(Poll.class.getClassLoader());
            poll.options = in.readParcelable(Poll.class.getClassLoader());
            return poll;
        }

        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };
}
