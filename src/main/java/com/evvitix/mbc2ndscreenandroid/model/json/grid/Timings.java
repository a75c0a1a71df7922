package com.evvitix.mbc2ndscreenandroid.model.json.grid;

import java.util.List;

public class Timings {

	/**
	 * The getter returns this list itself, so timings added through it show here.
	 */
	private List<Timing> timing;

	public Timings() {
	}

	public List<Timing> getTiming() {
		return timing;
	}

	public void setTiming(List<Timing> timing) {
		this.timing = timing;
	}
}
