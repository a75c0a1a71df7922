/*
 * Keeps the text inside the view by stepping its size down one pixel at a time whenever the text
 * or the view's size changes. The largest size tried is the text size in effect when the view is
 * built, and the smallest is 8sp. fitText tries each size through fits, which wraps the text in a
 * StaticLayout at that size. It applies the first size whose height fits, or the minimum.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits the view's size. The text size given in the
 * layout is the largest it uses; the smallest is MIN_TEXT_SIZE_SP.
 */
public class TextFitTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	private float mMaxTextSize;
	private float mMinTextSize;

	public TextFitTextView(Context context) {
		super(context);
		init();
	}

	public TextFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mMaxTextSize = getTextSize();
		mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			fitText(w, h);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText(getWidth(), getHeight());
	}

	private void fitText(int width, int height) {
		// onTextChanged also runs from TextView's constructor, before init.
		if (mMaxTextSize == 0) {
			return;
		}
		// Compound padding counts drawables beside the text as well as plain padding. A view not
		// yet laid out has zero size and is left alone.
		int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (availableWidth <= 0 || availableHeight <= 0) {
			return;
		}

		// A copy of the view's paint is measured, so trying sizes never changes the text that is
		// drawn.
		TextPaint paint = new TextPaint(getPaint());
		float size = mMaxTextSize;
		// Example: with a largest size of 20px and a minimum of 16px, sizes 20, 19, 18, 17 and 16
		// are tried. Math.max stops a fractional minimum from being stepped past.
		while (size > mMinTextSize && !fits(paint, size, availableWidth, availableHeight)) {
			size = Math.max(mMinTextSize, size - 1);
		}
		if (size != getTextSize()) {
			// Both sizes are held in pixels. Setting an unchanged size is skipped, which avoids
			// another layout pass.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	private boolean fits(TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		return layout.getHeight() <= height;
	}
}
