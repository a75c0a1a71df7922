/*
 * Holds the options of a poll and turns them into PollOption objects. The list is sorted by each
 * Option's order, and options without a description are dropped. For the rest, the id and the
 * first description's text and thumbnail are copied into a PollOption. The whole list is parceled
 * as one list.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvitix.mbc2ndscreenandroid.model.PollOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Class representing the options of a poll.
 * 
 */
public class Options implements Parcelable {

    private ArrayList<Option> option;

    public ArrayList<Option> getOption() {
        return option;
    }

    /**
     * Returns null, not an empty list, when there are no options. Even then, the result can be
     * empty if every option lacks a description.
     */
    public ArrayList<PollOption> getPollOptions() {
        ArrayList<PollOption> result;
        if (isEmpty()) {
            result = null;
        } else {
            // Sorts the stored list in place, so getOption returns the new order afterwards. Null
            // entries go last. For example, orders 2, null, 1 become 1, 2, null.
            Collections.sort(option, new Comparator<Option>() {
                @Override
                public int compare(Option lhs, Option rhs) {
                    if (lhs == null) {
                        return (rhs == null) ? 0 : 1;
                    }
                    if (rhs == null) {
                        return -1;
                    }
                    return lhs.compareTo(rhs);
                }
            });
            // Sized for every option, but skipped options leave the list shorter than that
            // capacity.
            result = new ArrayList<PollOption>(option.size());
            for (Option anOption : option) {
                if ((anOption != null)) {
                    final OptionDescription optionDescription = anOption.getOptionDescription();
                    // Options with no description are skipped, so the result can hold fewer items
                    // than the input list.
                    if (optionDescription != null) {
                        PollOption pollOption = new PollOption();
                        pollOption.setOptionId(anOption.getOptionId());
                        pollOption.setLabel(optionDescription.getText());
                        pollOption.setThumbnail(optionDescription.getThumbnail());
                        result.add(pollOption);
                    }
                }
            }
        }
        return result;
    }

    public boolean isEmpty() {
        return (option == null || option.isEmpty());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeList(option);
    }

    public static final Parcelable.Creator<Options> CREATOR = new Parcelable.Creator<Options>() {
        public Options createFromParcel(Parcel in) {
            Options options = new Options();
            options.option = in.readArrayList(Option.class.getClassLoader());
            return options;
        }

        public Options[] newArray(int size) {
            return new Options[size];
        }
    };
}
