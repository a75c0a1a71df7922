/*
 * Holds the news feed's list of entries under the JSON key entry.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programnews;

import java.util.List;

public class Articles {

	private List<Entry> entry;

	public List<Entry> getEntry() {
		return entry;
	}
}
