/*
 * Wraps one list of Dt entries with a plain getter and setter.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.grid;

import java.util.List;

public class DayTime {
	
	private List<Dt> dt;

	public List<Dt> getDt() {
		return this.dt;
	}

	public void setDt(List<Dt> dt) {
		this.dt = dt;
	}
}
