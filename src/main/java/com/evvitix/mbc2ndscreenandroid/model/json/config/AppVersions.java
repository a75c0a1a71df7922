/*
 * Wraps the list of per-platform app versions that Config scans for the android entry.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.config;

import java.util.List;

public class AppVersions {
	
	public AppVersions() {
		
	}
	
	private List<Version> appversion;
    
    public List<Version> getAppVersion()
    {
        return this.appversion;
    }
    
    public void setAppVersion(List<Version> appVersion)
    {
        this.appversion = appVersion;
    }

}
