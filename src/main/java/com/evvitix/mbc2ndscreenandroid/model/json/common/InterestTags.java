/*
 * Wraps the list of InterestTag entries so the whole list can be read and replaced through its
 * getter and setter.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.common;

import java.util.List;

public class InterestTags {

	public InterestTags() {
		
	}

	private List<InterestTag> interestTag;
    
    public List<InterestTag> getInterestTag()
    {
        return this.interestTag;
    }
    
    public void setInterestTag(List<InterestTag> interestTag)
    {
        this.interestTag = interestTag;
    }
    
}
