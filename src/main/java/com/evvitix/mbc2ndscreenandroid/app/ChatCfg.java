/*
 * Holds the chat server domain, port and connection method, and checks that together they form a
 * usable setting.
 */
package com.evvitix.mbc2ndscreenandroid.app;

public class ChatCfg {
	private String mServerDomain;
	private Integer mPort;
	/**
	 * Starts as NotDefined, which isValid accepts; only null or Invalid fail.
	 */
	private ConnectionMethod mConnectionMethod = ConnectionMethod.NotDefined;

	public String getServerDomain() {
		return mServerDomain;
	}

	public void setServerDomain(String serverDomain) {
		mServerDomain = serverDomain;
	}

	public Integer getPort() {
		return mPort;
	}

	public void setPort(Integer port) {
		mPort = port;
	}

	public ConnectionMethod getConnectionMethod() {
		return mConnectionMethod;
	}

	public void setConnectionMethod(ConnectionMethod connectionMethod) {
		mConnectionMethod = connectionMethod;
	}

	public boolean isValid() {
		// Each check is ANDed in, so any one bad field makes the whole config invalid.
		boolean isValid = true;
		isValid &= mServerDomain != null && !mServerDomain.isEmpty();
		// The port must lie in 0..65535; for example 70000 fails and 0 passes.
		isValid &= mPort != null && mPort >= 0 && mPort <= 0xFFFF;
		isValid &= mConnectionMethod != null && mConnectionMethod != ConnectionMethod.Invalid;
		return isValid;
	}

	public enum ConnectionMethod {
		NotDefined, Invalid, SSL, TLS
	}
}
