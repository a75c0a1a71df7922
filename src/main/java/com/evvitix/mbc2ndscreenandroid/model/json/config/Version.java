package com.evvitix.mbc2ndscreenandroid.model.json.config;

/**
 * A version string for one platform, e.g. "android".
 */
public class Version {

	private String platform;
	private String version;

	public String getPlatform() {
		return platform;
	}

	public String getVersion() {
		return version;
	}
}
