/*
 * The config's named URLs, held in one list read from JSON.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.config;

import java.util.List;

public class Urls {

	private List<Url> url;

	public List<Url> getUrl() {
		return url;
	}
}
