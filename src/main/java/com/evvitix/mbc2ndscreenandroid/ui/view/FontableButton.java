/*
 * A Button that switches to the shared FontHolder typeface and forces single-line,
 * subpixel-rendered text. The font is bold only when the XML textStyle attribute decodes to
 * Typeface.BOLD, and normal otherwise. All setup is skipped in the layout editor.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class FontableButton extends Button {
			
	private String xmlns = "http://schemas.android.com/apk/res/android";
	private int fontStyle;
				
	public FontableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			// A missing textStyle becomes "0", the normal font. Integer.decode also accepts hex
			// such as "0x1". A value of 1 gives bold, while bold|italic (3) gets the normal font.
			fontStyle = Integer.decode(attrs.getAttributeValue(xmlns, "textStyle") == null ? "0" : attrs.getAttributeValue(xmlns, "textStyle"));
			setTypeface();
		}
	}
	
	public FontableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			fontStyle = Integer.decode(attrs.getAttributeValue(xmlns, "textStyle") == null ? "0" : attrs.getAttributeValue(xmlns, "textStyle"));
			setTypeface();
		}
	}
	
	public FontableButton(Context context) {
		super(context);
		if (!isInEditMode()) {
			fontStyle = 0;
			setTypeface();
		}
	}
	
	/**
	 * Also forces a single line, unlike the text view and edit text versions.
	 */
	public void setTypeface() {
		setSingleLine(true);
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		Typeface tf = calcCorrectTypeface();
		// A null typeface, which happens when there is no context, keeps the default font.
		if (tf != null) {
			this.setTypeface(tf);
		}
	}

	private Typeface calcCorrectTypeface() {
		
		Context context = getContext();
		Typeface tf = null;

		if (context != null) {
			FontHolder fontHolder = FontHolder.getInstance(context);

			// Exact match only, so italic flags mixed with bold fall through to the normal font.
			if (fontStyle == Typeface.BOLD) {
				tf = fontHolder.getBoldFont();
			} else {
				tf = fontHolder.getNormalFont();
			}
		}

		return tf;
	}
	
	
}
