/*
 * Wraps the list of cast members of a program's detail feed.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

import java.util.List;

public class Casts {

	private List<Cast> cast;

	public List<Cast> getCast() {
		return cast;
	}
}
