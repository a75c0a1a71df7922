/*
 * A TextView that switches to the shared FontHolder typeface with subpixel text. The bold font is
 * used when the XML textStyle attribute decodes to Typeface.BOLD, and the normal font otherwise.
 * It does nothing special in the layout editor.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontableTextView extends TextView {
	
	private String xmlns = "http://schemas.android.com/apk/res/android";
	private int fontStyle;
	
	public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			// The textStyle attribute is read as a string; absent means "0", the normal font, and
			// "1" or "0x1" decodes to BOLD.
			fontStyle = Integer.decode(attrs.getAttributeValue(xmlns, "textStyle") == null ? "0" : attrs.getAttributeValue(xmlns, "textStyle"));
			setTypeface();
		}
	}
	
	public FontableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			fontStyle = Integer.decode(attrs.getAttributeValue(xmlns, "textStyle") == null ? "0" : attrs.getAttributeValue(xmlns, "textStyle"));
			setTypeface();
		}
	}
	
	public FontableTextView(Context context) {
		super(context);
		if (!isInEditMode()) {
			fontStyle = 0;
			setTypeface();
		}
	}
	
	/**
	 * A public no-arg overload, so callers can reapply the shared font after changing other text
	 * settings.
	 */
	public void setTypeface() {		
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		Typeface tf = calcCorrectTypeface();
		if (tf != null) {
			this.setTypeface(tf);
		}
	}
	
	private Typeface calcCorrectTypeface() {
		
		Context context = getContext();
		Typeface tf = null;

		if (context != null) {
			FontHolder fontHolder = FontHolder.getInstance(context);

			// Compares the whole style value, so bold combined with italic uses the normal font.
			if (fontStyle == Typeface.BOLD) {
				tf = fontHolder.getBoldFont();
			} else {
				tf = fontHolder.getNormalFont();
			}
		}

		return tf;
	}
}
