/*
 * Wraps a list of polls and answers every question from the first poll only: its id, whether it is
 * an image poll, and its sorted display options. Each accessor returns null or false when the list
 * is empty or its first element is null.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvitix.mbc2ndscreenandroid.model.PollOption;

import java.util.ArrayList;

/**
 * Class representing list of polls.
 * 
 */
public class Polls implements Parcelable {

	private ArrayList<Poll> poll;

	public ArrayList<Poll> getPoll() {
		return poll;
	}

	/**
	 * Delegates to Options.getPollOptions, which sorts that poll's options in place. Returns null
	 * when there is no first poll or it has no options.
	 */
	public ArrayList<PollOption> getPollOptions() {
        ArrayList<PollOption> result = null;
        if (!isEmpty()) {
            Poll aPoll = poll.get(0);
            if (aPoll != null) {
                Options options = aPoll.getOptions();
                if (options != null && !options.isEmpty()) {
                    result = options.getPollOptions();
                }
            }
        }
        return result;
	}

	public String getPollId() {
	    String result = null;
        if (!isEmpty()) {
            Poll aPoll = poll.get(0);
            if (aPoll != null) {
                result = aPoll.getPollId();
            }
        }
        return result;
    }

	/**
	 * Treats null and empty lists alike. Every accessor here checks this before calling get(0).
	 */
	public boolean isEmpty() {
	    return (poll == null || poll.isEmpty());
	}

	public boolean isImageType() {
    	boolean result = false;
    	if (!isEmpty()) {
    		Poll aPoll = poll.get(0);
    		if(aPoll != null) {
    			result = aPoll.isImageType();
    		}
    	}
    	return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeList(poll);
	}

	public static final Parcelable.Creator<Polls> CREATOR = new Parcelable.Creator<Polls>() {
		public Polls createFromParcel(Parcel in) {
			Polls polls = new Polls();
			polls.poll = in.readArrayList(Poll.class.getClassLoader());
			return polls;
		}

		public Polls[] newArray(int size) {
			return new Polls[size];
		}
	};
}
