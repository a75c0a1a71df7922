/*
 * Wraps the list of per-platform API versions that Config searches for the android entry.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.config;

import java.util.List;

public class ApiVersions {

	public ApiVersions() {
		
	}
	
	private List<Version> apiversion;
    
    public List<Version> getApiVersion()
    {
        return this.apiversion;
    }
    
    public void setApiVersion(List<Version> apiVersion)
    {
    	this.apiversion = apiVersion;
    }
}
