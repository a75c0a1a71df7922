package com.evvitix.mbc2ndscreenandroid.model.json.config;

/**
 * A server entry of the config: its name, host link, port and security ("TLS" or "SSL").
 */
public class ChatServer {

	private String name;
	private String link;
	private Integer port;
	private String security;

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public Integer getPort() {
		return port;
	}

	public String getSecurity() {
		return security;
	}
}
