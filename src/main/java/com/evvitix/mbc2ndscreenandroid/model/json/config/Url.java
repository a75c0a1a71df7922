package com.evvitix.mbc2ndscreenandroid.model.json.config;

/**
 * One named URL of the config, e.g. name "grid" with its link.
 */
public class Url {

	private String name;
	private String link;

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}
}
