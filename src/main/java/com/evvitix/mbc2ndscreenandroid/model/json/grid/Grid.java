package com.evvitix.mbc2ndscreenandroid.model.json.grid;

import java.util.List;

/**
 * The grid feed: its channels, each holding its programs.
 */
public class Grid {

	private List<Channel> channel;

	public List<Channel> getChannel() {
		return channel;
	}
}
