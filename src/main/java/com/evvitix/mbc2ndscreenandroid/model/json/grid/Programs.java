package com.evvitix.mbc2ndscreenandroid.model.json.grid;

import java.util.List;

/**
 * The programs of one channel in the grid feed.
 */
public class Programs {

	private List<Program> program;

	public List<Program> getProgram() {
		return program;
	}
}
