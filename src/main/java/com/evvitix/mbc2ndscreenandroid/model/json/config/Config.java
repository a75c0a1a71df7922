/*
 * Holds the app configuration: per-platform app and API versions, servers, sponsors and a set of
 * URLs. The version getters walk the nested lists and pick the first entry whose platform equals
 * android. A null at any level of nesting yields null rather than an exception.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.config;

import java.util.List;

public class Config {

    /**
     * Compared case-sensitively with each Version's platform, so an entry spelled Android would
     * not match.
     */
    public final static String PLATFORM_KEY = "android";
    
    public final static String URL_GRID = "grid";
    public final static String URL_MIDDLE_SERVER = "api-server";
    public final static String URL_PUSH_SERVER = "push-server";
    public final static String URL_CHANNELS = "channels";
    public final static String URL_INTEREST_TAGS = "interestTags";
    public final static String URL_PROGRAM_NEWS = "programNews";
    public final static String URL_PROGRAM = "program";
    public final static String URL_ARTICLES = "articlesBody";
	
	public Config() {
		
	}
	
	private ApiVersions apiversions;
    private AppVersions appversions;
    
    /**
     * Boxed so that an absent errorCode stays null, which isValid treats as success.
     */
    private Integer errorCode;
    
    private Servers servers;
    private String sponsors;
    
    private Urls urls;
    
    /**
     * Unlike GetComments, a missing errorCode counts as valid here, and only a non-zero code
     * fails.
     */
    public boolean isValid() {
        return errorCode == null || errorCode.intValue() == 0;
    }
    
    /**
     * Returns the version of the first non-null android entry and ignores later android entries;
     * it returns null when no such entry exists or any level is missing.
     */
    public String getAppVersion() {
    	
    	if (appversions != null) {
	    	final List<Version> vArray = appversions.getAppVersion();
	    	if (vArray != null) {
		    	for (final Version v : vArray) {
		    		if (v != null && PLATFORM_KEY.equals(v.getPlatform())) {
		    			return v.getVersion();
		    		}
		    	}
	    	}
    	}
    	
    	return null;
    }
    
    /**
     * Same search as getAppVersion, over the API version list.
     */
    public String getApiVersion() {
    	if (apiversions != null) {
    		final List<Version> vArray = apiversions.getApiVersion();
    		if (vArray != null) {
    			for (final Version v : vArray) {
    				if (v != null && PLATFORM_KEY.equals(v.getPlatform())) {
    					return v.getVersion();
    				}
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * An empty list is folded into null, so callers need only one check.
     */
    public List<Url> getJsonUrlArray() {
        if (urls != null) {
            final List<Url> urlArray = urls.getUrl();
            if (urlArray != null && !urlArray.isEmpty()) {
                return urlArray;
            }
        }
        return null;
    }
    
	
    public ApiVersions getApiversions()
    {
        return this.apiversions;
    }
    
    public void setApiversions(ApiVersions apiversions)
    {
        this.apiversions = apiversions;
    }
    
    public AppVersions getAppversions()
    {
        return this.appversions;
    }
    
    public void setAppversions(AppVersions appversions)
    {
        this.appversions = appversions;
    }
    
    public Integer getErrorCode()
    {
        return this.errorCode;
    }
    
    public void setErrorCode(Integer errorCode)
    {
        this.errorCode = errorCode;
    }
    
    public Servers getServers()
    {
        return this.servers;
    }
    
    public void setServers(Servers servers)
    {
        this.servers = servers;
    }
    
    public String getSponsors()
    {
        return this.sponsors;
    }
    
    public void setSponsors(String sponsors)
    {
        this.sponsors = sponsors;
    }
    
    public Urls getUrls()
    {
        return this.urls;
    }
    
    public void setUrls(Urls urls)
    {
        this.urls = urls;
    }
}
