package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view and can be zoomed with a pinch (up to MAX_SCALE times the
 * fitted size) and, while zoomed, panned with one finger. The image never leaves a gap at an edge
 * it covers.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;
	/** Pixels within which an image edge counts as lying on the view's edge. */
	private static final float EDGE_SLOP = 1f;

	private Matrix mMatrix;
	private ScaleGestureDetector mScaleDetector;
	private final PointF mLastTouch = new PointF();
	private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
	/** Zoom relative to the fitted image; 1 is unzoomed. */
	private float mCurrentScale = 1f;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		fitImage();
	}

	/**
	 * The zoom relative to the fitted image: 1 when unzoomed.
	 */
	public float getCurrentScale() {
		return mCurrentScale;
	}

	/**
	 * True when the image can't be panned further sideways: it is not zoomed, it is no wider than
	 * the view, or its left or right edge lies on the view's edge.
	 */
	public boolean isAtLimit() {
		if (mCurrentScale <= 1f) {
			return true;
		}
		RectF bounds = getImageBounds();
		if (bounds == null || bounds.width() <= getWidth()) {
			return true;
		}
		return bounds.left >= -EDGE_SLOP || bounds.right <= getWidth() + EDGE_SLOP;
	}

	/**
	 * Back to the unzoomed, fitted and centred image.
	 */
	public void resetZoom() {
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Also called from ImageView's constructor, before init.
		if (mMatrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = event.getPointerId(0);
			mLastTouch.set(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_MOVE: {
			int index = event.findPointerIndex(mActivePointerId);
			if (index < 0) {
				break;
			}
			float x = event.getX(index);
			float y = event.getY(index);
			if (!mScaleDetector.isInProgress() && mCurrentScale > 1f) {
				mMatrix.postTranslate(x - mLastTouch.x, y - mLastTouch.y);
				keepInView();
				setImageMatrix(mMatrix);
			}
			mLastTouch.set(x, y);
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			// When the tracked finger lifts, panning goes on with another one.
			int index = event.getActionIndex();
			if (event.getPointerId(index) == mActivePointerId) {
				int newIndex = index == 0 ? 1 : 0;
				mActivePointerId = event.getPointerId(newIndex);
				mLastTouch.set(event.getX(newIndex), event.getY(newIndex));
			}
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mActivePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		}
		return true;
	}

	private void fitImage() {
		mCurrentScale = 1f;
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (drawable == null || viewWidth == 0 || viewHeight == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float imageWidth = drawable.getIntrinsicWidth();
		float imageHeight = drawable.getIntrinsicHeight();
		float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((viewWidth - imageWidth * scale) / 2, (viewHeight - imageHeight * scale) / 2);
		setImageMatrix(mMatrix);
	}

	/**
	 * The image's rectangle in view coordinates, or null without an image.
	 */
	private RectF getImageBounds() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(bounds);
		return bounds;
	}

	/**
	 * Centres the image along an axis where it is smaller than the view, and otherwise moves it so
	 * that it leaves no gap at either edge.
	 */
	private void keepInView() {
		RectF bounds = getImageBounds();
		if (bounds == null) {
			return;
		}
		float dx = translationToFit(bounds.left, bounds.right, getWidth());
		float dy = translationToFit(bounds.top, bounds.bottom, getHeight());
		mMatrix.postTranslate(dx, dy);
	}

	private static float translationToFit(float start, float end, int viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			return (viewSize - size) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (getDrawable() == null) {
				return true;
			}
			float newScale = Math.max(1f, Math.min(MAX_SCALE, mCurrentScale * detector.getScaleFactor()));
			float factor = newScale / mCurrentScale;
			mCurrentScale = newScale;
			mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			keepInView();
			setImageMatrix(mMatrix);
			return true;
		}
	}
}
