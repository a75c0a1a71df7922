/*
 * Wraps a single MemeView, which stays null after the no-argument constructor until setMemeView is
 * called.
 */
package com.evvitix.mbc2ndscreenandroid.model.json.programdetail;

public class AddMemeObject {

	private MemeView MemeView;

	public AddMemeObject() {
	}

	public MemeView getMemeView() {
		return MemeView;
	}

	public void setMemeView(MemeView memeView) {
		MemeView = memeView;
	}

}
