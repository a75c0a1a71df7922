package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvitix.mbc2ndscreenandroid.R;

/**
 * Clickable layout showing a FontableTextView with an icon placed to its right. The children are
 * inflated from fontable_button.
 */
public class FontableButtonWithImage extends RelativeLayout {

	private ImageView buttonImageView;
	private FontableTextView buttonTextView;
	private final int backgroundDrawableID = R.drawable.btn_fontable_bg;

	private Context context;
	private AttributeSet attrs;
	private int mIconId = 0;
	
	public FontableButtonWithImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In edit mode nothing is inflated, so the text and image views stay null.
		if (! this.isInEditMode()) {
			this.context = context;
			this.attrs = attrs;
			this.initView();
		}
	}

	public FontableButtonWithImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (! this.isInEditMode()) {
			this.context = context;
			this.attrs = attrs;
			this.initView();
		}
	}

	public FontableButtonWithImage(Context context) {
		super(context);		
		if (! this.isInEditMode()) {
			this.context = context;
			this.initView();
		}
	}

	private void initView() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fontable_button, this, true);

		// Keeps a background given by XML or a style, and only falls back to the default drawable
		// when there is none.
		if(getBackground() == null) {
			this.setBackgroundResource(backgroundDrawableID);
		}

		//make the layout center the items horizontally and vertically
		this.setGravity(Gravity.CENTER);

		//make the layout clickable
		this.setClickable(true);

		//init textView
		buttonTextView = (FontableTextView) this.findViewById(R.id.fontable_button_textview);

		//init imageView
		buttonImageView = (ImageView) this.findViewById(R.id.fontable_button_imageview);

		//set rule to align the imageView right beside the textView
		RelativeLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Replaces any layout params from the inflated layout, so the icon always sits right of
		// the text.
		param.addRule(RelativeLayout.RIGHT_OF, R.id.fontable_button_textview);
		buttonImageView.setLayoutParams(param);
		
		// attrs is only set by the XML constructors. A button built in code starts with no text
		// and no icon.
		if (this.attrs != null) {
			TypedArray ta = this.getContext().obtainStyledAttributes(this.attrs, R.styleable.FontableButtonWithImage);

			// index 0: text, index 1: icon resource
			String text = ta.getString(0);

			// Without an icon attribute this falls back to btn_ic_comment.
			int resId = ta.getResourceId(1, R.drawable.btn_ic_comment);
			
			// The values are already read into locals, so the array can be recycled before they
			// are applied.
			ta.recycle();

			buttonTextView.setText(text);
			// The icon is set as the view's background, not its image source.
			buttonImageView.setBackgroundResource(resId);
		}

	}

	/**
	 * set text for the textView
	 * @param text
	 */
	public void setText(String text){

		buttonTextView.setText(text);

	}
	
	/**
	 * set color for the textView
	 * @param textcolor
	 */
	public void setTextColor(int textcolor){
		
		buttonTextView.setTextColor(textcolor);
		
	}
	
	/**
	 * set icon for the imageView
	 * @param iconId
	 */
	public void setIcon(int iconId) {
		// Only ids set here are recorded. An icon from XML is not, so getIcon returns 0 for it.
		mIconId = iconId;
		buttonImageView.setBackgroundResource(iconId);
	}

	/**
	 * get icon id for the imageView
	 * 
	 * @return the icon resource id
	 */
	public int getIcon() {
		return mIconId;
	}
}
