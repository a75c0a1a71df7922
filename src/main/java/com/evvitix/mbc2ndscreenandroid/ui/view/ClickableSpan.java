package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.text.TextPaint;

/**
 * Extends {@link android.text.style.ClickableSpan} for supporting underlined text in a span.
 */
public abstract class ClickableSpan extends android.text.style.ClickableSpan {
	
	/**
	 * Is the text underlined?
	 */
	protected boolean mUnderlined;

	/**
	 * Return true if the text is underlined.
	 * 
	 * @return true if the text is underlined.
	 */
	public boolean isUnderlined() {
		return mUnderlined;
	}

	/**
	 * Set the new value for if the text should be underlined.
	 * 
	 * @param underlined
	 *            true for underlined text
	 */
	public void setUnderlined(boolean underlined) {
		mUnderlined = underlined;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The superclass sets the link colour and turns underline on. Overriding it afterwards
		// makes mUnderlined win, and its default is false.
		super.updateDrawState(ds);
		ds.setUnderlineText(mUnderlined);
	}
}
