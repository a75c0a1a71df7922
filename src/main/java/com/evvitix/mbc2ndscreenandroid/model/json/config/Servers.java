/*
 * Wraps the list of ChatServer entries that Config exposes through getServers.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.config;

import java.util.List;

public class Servers {

	public Servers() {
		
	}
	
	private List<ChatServer> server;
    
    public List<ChatServer> getServer()
    {
        return this.server;
    }
    
    public void setServer(List<ChatServer> server)
    {
    	this.server = server;
    }
}
