/*
 * An EditText that uses the shared FontHolder typeface, with subpixel text and right gravity, for
 * right-to-left input. Bold is chosen when the XML textStyle attribute decodes to Typeface.BOLD,
 * and normal otherwise. In the layout editor it keeps the platform defaults.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

public class FontableEditText extends EditText {
		
	private String xmlns = "http://schemas.android.com/apk/res/android";
	private int fontStyle;
	
	public FontableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			// Missing textStyle defaults to "0", the normal font; a decoded 1 equals Typeface.BOLD
			// and gives the bold font.
			fontStyle = Integer.decode(attrs.getAttributeValue(xmlns, "textStyle") == null ? "0" : attrs.getAttributeValue(xmlns, "textStyle"));
			initView();
		}
	}
	
	public FontableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			fontStyle = Integer.decode(attrs.getAttributeValue(xmlns, "textStyle") == null ? "0" : attrs.getAttributeValue(xmlns, "textStyle"));
			initView();
		}
	}
	
	public FontableEditText(Context context) {
		super(context);
		if (!isInEditMode()) {
			fontStyle = 0;
			initView();
		}
	}
	
	private void initView() {
		
		this.setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		setTypeface();
		// Right gravity is applied after the typeface, in every non-editor constructor, and
		// overrides any gravity set in XML.
		this.setGravity(Gravity.RIGHT);
	}

	private void setTypeface() {
		Typeface tf = calcCorrectTypeface();
		// With no context, calcCorrectTypeface returns null and the inherited font stays.
		if (tf != null) {
			this.setTypeface(tf);
		}
	}
	
	private Typeface calcCorrectTypeface() {
		
		Context context = getContext();
		Typeface tf = null;

		if (context != null) {
			FontHolder fontHolder = FontHolder.getInstance(context);

			// Only an exact BOLD value picks bold; 3 (bold and italic) gets the normal font.
			if (fontStyle == Typeface.BOLD) {
				tf = fontHolder.getBoldFont();
			} else {
				tf = fontHolder.getNormalFont();
			}
		}

		return tf;
	}
}
