/*
 * Lays out a scrollable schedule: a grid of adapter items whose widths span whole columns, a strip
 * of column headers along the top, a strip of row headers along the right edge, and a fixed corner
 * view at the top right. Horizontal offsets in the grid are measured leftward from the grid's
 * right edge. onMeasure derives the grid size, scroll limits and column header width from the
 * adapter counts and the fixed sizes. onLayout and offsetScreen then add the missing views whose
 * cached LayoutRecord falls inside the current viewport. Touch scrolls and Scroller flings update
 * mScrollOffsetX or mScrollOffsetY, shift existing children, fill gaps and send views that left
 * the viewport to a RecycleBin keyed by view type, which hands them back to the adapter for reuse.
 */
package com.evvitix.mbc2ndscreenandroid.ui.view.schedule;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.evvitix.mbc2ndscreenandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleView extends ViewGroup {
	private static final boolean LOGD = false;

	private static final String TAG = ScheduleView.class.getName();

	public interface OnScrollListener {
		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
		public static final int SCROLL_STATE_FLING = 2;

		public void onScrollStateChanged(ScheduleView view, int scrollState);

		public void onScroll(ScheduleView view, int firstVisibleColumn,
				int visibleColumnCount, int totalColumnCount);
	}
	
	private static final int SCROLL_LOCK_UNKNOWN = 0;
	private static final int SCROLL_LOCK_X = 1;
	private static final int SCROLL_LOCK_Y = 2;
	
	private GestureListener mGestureListener;
	private GestureDetectorCompat mGestureDetector;
	private Scroller mScroller;
	private OnScrollListener mOnScrollListener;
	/**
	 * Holds views taken off screen, one list per grid, row header and column header type; the
	 * corner view is never placed here.
	 */
	private RecycleBin mRecycler = new RecycleBin();
	private ScheduleAdapter mAdapter;
	private boolean mDataChanged;
	private DataSetObserver mObserver = new AdapterDataSetObserver();
	/**
	 * One sparse array per adapter row, keyed by item position within the row; its length always
	 * equals the row count passed to refreshLayoutRecords.
	 */
	private SparseArray<LayoutRecord>[] mGridRecords = new SparseArray[0];
	private SparseArray<LayoutRecord> mRowHeaderRecords = new SparseArray<LayoutRecord>();
	private SparseArray<LayoutRecord> mColumnHeaderRecords = new SparseArray<LayoutRecord>();
	private View mCornerView;
	/**
	 * True only inside onLayout, so that children are added and removed with the in-layout
	 * variants instead of calls that request another layout.
	 */
	private boolean mInLayout;
	/**
	 * While true, requestLayout is swallowed, so the addView calls made while filling views during
	 * a scroll do not trigger a full layout pass.
	 */
	private boolean mRefreshingScreen;
	private int mLastScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int mRowCount;
	private int mColumnCount;
	private int mColumnHeaderCount;
	private int mColumnWidth;
	private int mRowHeight;
	/**
	 * Derived in onMeasure so that all column headers together span the full scrollable grid
	 * width.
	 */
	private int mColumnHeaderWidth; // column width for headers
	private int mHeaderWidth;
	private int mHeaderHeight;
	private int mScrollLock;
	/**
	 * Scroll offsets in pixels, kept within 0..mMaxScrollX and 0..mMaxScrollY by every path that
	 * changes them except scrollToColumn, which clamps only the upper bound; a larger X shows
	 * content further to the left.
	 */
	private int mScrollOffsetX;
	private int mScrollOffsetY;
	private int mMaxScrollX;
	private int mMaxScrollY;
	private int mGridWidth;
	private int mGridHeight;
	
	public ScheduleView(Context context) {
		super(context);
		init(context);
	}

	public ScheduleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads styleable indices 0 to 3 as column width, row height, header height and header width,
	 * in the pairing this code uses; missing attributes default to 0.
	 */
	public ScheduleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ScheduleView);
		mColumnWidth = (int) a.getDimension(0, 0);
		mRowHeight = (int) a.getDimension(1, 0);
		mHeaderWidth = (int) a.getDimension(3, 0);
		mHeaderHeight = (int) a.getDimension(2, 0);
		a.recycle();

		init(context);
	}
	
	private void init(Context context) {
		mGestureListener = new GestureListener();
		mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
		mScroller = new Scroller(context);
	}

	/**
	 * Returns every descendant whose tag equals the given one, at any depth; a null tag yields an
	 * empty list without walking the tree.
	 */
	@SuppressWarnings("unchecked")
	public List<View> findViewsWithTag(Object tag) {
		return tag != null ? findViewsWithTag(this, tag)
				: Collections.<View> emptyList();
	}

	/**
	 * Depth-first walk: a matching child is added before the matches found inside it.
	 */
	private List<View> findViewsWithTag(ViewGroup vg, Object tag) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (tag.equals(v.getTag())) {
				views.add(v);
			}

			if (v instanceof ViewGroup) {
				views.addAll(findViewsWithTag((ViewGroup) v, tag));
			}
		}
		return views;
	}

	public ScheduleAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Detaches the old adapter, rebuilds the layout caches for the new row count, drops all
	 * children and scrap, and resets scrolling to the origin; the corner view is requested again
	 * on the next layout.
	 */
	public void setAdapter(ScheduleAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		refreshLayoutRecords(adapter != null ? adapter.getRowCount() : 0);
		removeAllViews();
		mRecycler.clear();
		mCornerView = null;
		mDataChanged = true;
		mScrollOffsetX = 0;
		mScrollOffsetY = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		populate();
	}

    /**
     * Counts only whole columns: a 960 px grid with 100 px columns gives 9.
     */
    public int getVisibleColumns() {
    	return (mColumnWidth == 0)?
    			0 : 
    		    mGridWidth / mColumnWidth;
    }
    
    public void setOnScrollListener(OnScrollListener l) {
    	mOnScrollListener = l;
    }
    
	/**
	 * Feeds every event to the gesture detector and takes over the stream only once the listener
	 * has seen a scroll or fling; while it has not, the state is reported as idle.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mColumnCount == 0)
			return false;
		
		mGestureDetector.onTouchEvent(ev);
		boolean intercept = mGestureListener.isIntercepting();
		if (!intercept)
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
		return intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mColumnCount == 0)
			return false;
		
		return mGestureDetector.onTouchEvent(event);
	}
	
    /**
     * Jumps without animation; column 40 at 100 px asks for 4000 and is clamped to a 3840 max, and
     * the screen is shifted by the difference from the old offset.
     */
    public void scrollToColumn(int column) {
        if (mColumnCount != 0) {
        	final int newX = Math.min(column * mColumnWidth, mMaxScrollX);
        	final int deltaX = newX - mScrollOffsetX;
        	mScrollOffsetX = newX;
            offsetScreen(deltaX, 0);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
    
    /**
     * Applies the next Scroller position to the locked axis only, clamping it into the scroll
     * range because flings are started with unbounded limits.
     */
    @Override
    public void computeScroll() {
    	if (mScroller.computeScrollOffset()) {
    		int newX = mScroller.getCurrX();
    		int newY = mScroller.getCurrY();
    				
    		int offX = 0;
    		int offY = 0;
    		// SCROLL_LOCK_X takes the horizontal branch; every other lock value takes the vertical
    		// one.
    		if (mScrollLock == SCROLL_LOCK_X) {
    			offX = newX - mScrollOffsetX;
    			newY = mScrollOffsetY;
    			
    			// Overshoot is removed from the shift too: from 3800 with max 3840, a Scroller
    			// position of 3900 gives offX 100 - 60 = 40 and newX 3840.
    			if (newX > mMaxScrollX) {
    				offX -= (newX - mMaxScrollX);
    				newX = mMaxScrollX;
    			} else if (newX < 0) {
    				offX -= newX;
    				newX = 0;
    			}
    		} else {
    			newX = mScrollOffsetX;
    			offY = newY - mScrollOffsetY;
    			
    			if (newY > mMaxScrollY) {
    				offY -= (newY - mMaxScrollY);
    				newY = mMaxScrollY;
    			} else if (newY < 0) {
    				offY -= newY;
    				newY = 0;
    			}
    		}
    		mScrollOffsetX = newX;
    		mScrollOffsetY = newY;
  			offsetScreen(offX, offY);
    		
    		
    		// Once the Scroller ends, the idle state is reported; otherwise another frame is
    		// posted so this method runs again.
    		if (mScroller.isFinished()) {
    			mScroller.abortAnimation();
    			reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
    		} else {
    			ViewCompat.postInvalidateOnAnimation(this);
    		}
    	}
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int columnCount = 0;
		int rowCount = 0;
		
		if (mAdapter != null) {
			columnCount = mAdapter.getColumnCount();
			rowCount = mAdapter.getRowCount();
			// An adapter with no columns or no rows is treated as fully empty.
			if (columnCount == 0 || rowCount == 0) {
				columnCount = rowCount = 0;
			}
		}
		
		final int maxWidth;
		final int maxHeight;
		final int measuredWidth;
		final int measuredHeight;
		
		if (columnCount == 0 && rowCount == 0) {
			maxWidth = maxHeight = 0;
			// When empty, the view takes its exact size if one is imposed and collapses to zero
			// otherwise.
			measuredWidth = widthMode == MeasureSpec.EXACTLY? widthSize : 0;
			measuredHeight = heightMode == MeasureSpec.EXACTLY? heightSize : 0;
		} else {
			// Full content size; e.g. 48 columns of 100 px plus a 120 px header gives 4920, and
			// under AT_MOST 1080 the view measures 1080.
			maxWidth = mColumnWidth * columnCount + mHeaderWidth;
			maxHeight = mRowHeight * rowCount + mHeaderHeight;
			
			if (widthMode == MeasureSpec.AT_MOST) {
				measuredWidth = Math.min(maxWidth, widthSize);
			} else {
				measuredWidth = widthSize;
			}
			if (heightMode == MeasureSpec.AT_MOST) {
				measuredHeight = Math.min(maxHeight, heightSize);
			} else {
				measuredHeight = heightSize;
			}
		}
		
		setMeasuredDimension(measuredWidth, measuredHeight);
		
		mRowCount = rowCount;
		mColumnCount = columnCount;
		// With the numbers above the grid is 960 px wide and mMaxScrollX is 4920 - 1080 = 3840;
		// mMaxScrollX is 0 when everything fits.
		mGridWidth = measuredWidth - mHeaderWidth;
		mGridHeight = measuredHeight - mHeaderHeight;
        mMaxScrollX = Math.max(maxWidth - measuredWidth, 0);
        mMaxScrollY = Math.max(maxHeight - measuredHeight, 0);
        mColumnHeaderCount = mAdapter != null ? mAdapter.getHeadersCount() : 0;
        // Spreads the headers over the whole scrollable width: (960 + 3840) / 24 headers = 200 px
        // each; with no headers the width is 0 and header filling is skipped.
        mColumnHeaderWidth = (mColumnHeaderCount == 0)?
        		0 : 
        	    (mGridWidth + mMaxScrollX) / mColumnHeaderCount;
	}
	
	@Override
	public void requestLayout() {
		if (!mRefreshingScreen)
			super.requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Nothing is laid out until the adapter has both rows and columns.
		if (mAdapter == null || 
				mAdapter.getColumnCount() == 0 || 
				mAdapter.getRowCount() == 0)
			return;
		
		mInLayout = true;
		mRefreshingScreen = true;
		// The corner goes first so it is appended as the last child; header views are later
		// inserted just before the last child.
		layoutCornerView();
		fillMissingColumnHeaderViews();
		fillMissingRowHeaderViews();
		fillMissingGridViews();

		mRefreshingScreen = false;
		mInLayout = false;
	}
	
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }
    
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
    
    /**
     * The first column counts from the right edge of the content: an offset of 450 with 100 px
     * columns reports column 4.
     */
    void invokeScrollListener() {
    	if (mOnScrollListener != null) {
    		int firstColumn = mScrollOffsetX / mColumnWidth;
    		mOnScrollListener.onScroll(this, firstColumn, 
    				getVisibleColumns(), mColumnCount);
    	}
    }
    
    /**
     * Notifies only on a real change; with no listener set, mLastScrollState is left unchanged.
     */
    void reportScrollStateChange(int scrollState) {
    	if (scrollState != mLastScrollState &&
    			mOnScrollListener != null) {
    		mLastScrollState = scrollState;
    		mOnScrollListener.onScrollStateChanged(this, scrollState);
    	}
    }
    
    /**
     * Every child except the corner view goes to the scrap pool before all children are removed;
     * the corner is re-added by layoutCornerView because its parent is then no longer this view.
     */
    private void recycleAllViews() {
		// Recycle views
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != mCornerView)
				mRecycler.addScrap(getChildAt(i));
		}
		
		if (mInLayout) {
			removeAllViewsInLayout();
		} else {
			removeAllViews();
		}
	}
    
    /**
     * Header caches are always emptied; the grid array is reused and cleared when the row count
     * matches, otherwise replaced with fresh empty arrays, so every record is rebuilt with
     * inLayout false.
     */
    private void refreshLayoutRecords(int rowCount) {
		mRowHeaderRecords.clear();
		mColumnHeaderRecords.clear();
    	
    	if (rowCount == mGridRecords.length) {
    		for (SparseArray<LayoutRecord> sparseArray : mGridRecords) {
				if (sparseArray != null) {
					sparseArray.clear();
				}
			}
    	} else {
    		mGridRecords = new SparseArray[rowCount];
    		for (int i = 0; i < mGridRecords.length; ++i) {
				mGridRecords[i] = new SparseArray<LayoutRecord>();
			}
    	}
    }
    
    /**
     * Fetches the corner view from the adapter only once per adapter, tags it VIEW_TYPE_CORNER so
     * it is never moved or recycled, and places it over the right header column above the grid; a
     * null corner view throws.
     */
    private void layoutCornerView() {
    	if (mCornerView == null) {
    		mCornerView = mAdapter.getCornerView(this);
    		if (mCornerView == null) {
    			throw new RuntimeException("Corner view cannot be null");
    		}
    		LayoutParams lp = (LayoutParams) mCornerView.getLayoutParams();
    		lp.viewType = VIEW_TYPE_CORNER;
    	}
    	
		final int widthSpec = MeasureSpec.makeMeasureSpec(mHeaderWidth, 
				MeasureSpec.EXACTLY);
		final int heightSpec = MeasureSpec.makeMeasureSpec(mHeaderHeight, 
				MeasureSpec.EXACTLY);
		mCornerView.measure(widthSpec, heightSpec);
		LayoutParams lp = (LayoutParams) mCornerView.getLayoutParams();
		if (mCornerView.getParent() != this) {
			if (mInLayout) {
				addViewInLayout(mCornerView, getChildCount(), lp);
			} else {
				addView(mCornerView, getChildCount());
			}
		}
		int l = mGridWidth;
		int r = mGridWidth + mHeaderWidth;
		int t = 0;
		int b = mHeaderHeight;
		mCornerView.layout(l, t, r, b);
    }
    
	/**
	 * Order matters: existing children are shifted before new ones are placed, and off-screen
	 * views are recycled last, so the recycle test sees the new positions.
	 */
	private void offsetScreen(int offsetX, int offsetY) {
		invokeScrollListener();
		mRefreshingScreen = true;

		// Offset all current views
		offsetCurrentViews(offsetX, offsetY);

		// Fill all new visible views and relayout!
		fillMissingColumnHeaderViews();
		fillMissingRowHeaderViews();
		fillMissingGridViews();

		// Recycle invisible views
		recycleOffscreenViews();

		mRefreshingScreen = false;
	}

	/**
	 * Grid views move on both axes, row headers only vertically and column headers only
	 * horizontally; the corner view matches no case and stays put. Y is subtracted because a
	 * larger mScrollOffsetY moves content up.
	 */
	private void offsetCurrentViews(int moveX, int moveY) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View child = getChildAt(i);
			assert child != null;
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			switch (lp.viewType) {
			case VIEW_TYPE_GRID:
				child.layout(child.getLeft() + moveX, child.getTop() - moveY,
						child.getRight() + moveX, child.getBottom() - moveY);
				break;
			case VIEW_TYPE_ROW_HEADER:
				child.layout(child.getLeft(), child.getTop() - moveY,
						child.getRight(), child.getBottom() - moveY);
				break;
			case VIEW_TYPE_COLUMN_HEADER:
				child.layout(child.getLeft() + moveX, child.getTop(),
						child.getRight() + moveX, child.getBottom());
				break;
			}
		}
	}

	/**
	 * Adds and places every grid item that overlaps the viewport and is not already shown, using
	 * cached records for its column position.
	 */
	private void fillMissingGridViews() {
		final Rect viewport = computeGridViewport();
		final int l = viewport.left;
		final int t = viewport.top;
		final int r = viewport.right;
		final int b = viewport.bottom;

		final int rowFrom = computeGridStartRow(t);
		final int rowTo = computeGridEndRow(b);
		for (int row = rowFrom; row <= rowTo; ++row) {
			final int rowItemCount = mAdapter.getRowItemCount(row);
			for (int i = 0; i < rowItemCount; ++i) {
				LayoutRecord rec = getGridRecord(row, i);
				// Stops at the first item starting past the viewport's right bound, so later items
				// in the row are not considered; this relies on the adapter listing a row's items
				// by increasing start column.
				if (r < rec.startOffset) {
					break;
				}
				if (l < rec.startOffset + rec.width) {
					if (!rec.inLayout) {
						final View child = obtainGridView(row, i);
						final LayoutParams lp = (LayoutParams) child.getLayoutParams();
						final int widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
						final int heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
						if (child.getParent() != this) {
							// Grid views go to index 0, so they draw beneath the headers and the
							// corner.
							if (mInLayout)
								addViewInLayout(child, 0, lp);
							else
								addView(child, 0);
						}
						rec.inLayout = true;
						child.measure(widthSpec, heightSpec);
						// Mirrors the offset around the grid's right edge: start 500, viewport
						// left 450, grid 960 and width 299 give right 910 and left 611.
						final int levelRight = mGridWidth - (rec.startOffset - l);
						final int levelLeft = levelRight - rec.width;
						// Row 3 at 100 px rows with a 50 px header and top offset 250 starts at 50
						// + 300 - 250 = 100.
						final int levelTop = mHeaderHeight + rec.row * mRowHeight - t;
						final int levelBottom = levelTop + mRowHeight;
						child.layout(levelLeft, levelTop, levelRight, levelBottom);
					}
				}
			}
		}
	}

	private void fillMissingColumnHeaderViews() {
		if (mColumnHeaderWidth == 0)
			return;
		final Rect viewport = computeColumnHeaderViewport();
		// Covers a partly visible header at each edge: left 450 with 200 px headers starts at
		// header 2, and a 960 px grid ends at 4 + 2 + 1 = 7, both capped at the last header.
		final int fromXPosition = Math.min(viewport.left / mColumnHeaderWidth, 
				mColumnHeaderCount - 1);
		final int toXPosition = Math.min(mGridWidth / mColumnHeaderWidth 
				+ fromXPosition + 1, 
				mColumnHeaderCount - 1);

		for (int position = fromXPosition; position <= toXPosition; ++position) {
			final LayoutRecord rec = getColumnHeaderRecord(position);
			if (rec.inLayout)
				continue;

			final View child = obtainColumnHeaderView(position);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			final int widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			final int heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			if (child.getParent() != this) {
				if (mInLayout) {
					// Inserted just before the last child, which is the corner view once
					// layoutCornerView has run, so headers draw above grid views and below the
					// corner.
					addViewInLayout(child, getChildCount() - 1, lp);
				} else {
					addView(child, getChildCount() - 1);
				}
			}
			rec.inLayout = true;
			child.measure(widthSpec, heightSpec);
			final int levelRight = mGridWidth - (rec.startOffset - viewport.left);
			final int levelLeft = levelRight - rec.width;
			final int levelTop = viewport.top;
			final int levelBottom = viewport.bottom;
			child.layout(levelLeft, levelTop, levelRight, levelBottom);
		}
	}
	
	/**
	 * Row headers follow the same row range as the grid and always sit in the strip right of the
	 * grid, moving only with the vertical offset.
	 */
	private void fillMissingRowHeaderViews() {
		final Rect viewport = computeRowHeaderViewport();
		final int rowFrom = computeGridStartRow(viewport.top);
		final int rowTo = computeGridEndRow(viewport.bottom);
		
		for (int row = rowFrom; row <= rowTo; ++row) {
			final LayoutRecord rec = getRowHeaderRecord(row);
			if (rec.inLayout)
				continue;

			final View child = obtainRowHeaderView(row);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			final int widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			final int heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			if (child.getParent() != this) {
				if (mInLayout) {
					addViewInLayout(child, getChildCount() - 1, lp);
				} else {
					addView(child, getChildCount() - 1);
				}
			}
			rec.inLayout = true;
			child.measure(widthSpec, heightSpec);
			final int levelRight = mGridWidth + mHeaderWidth;
			final int levelLeft = mGridWidth;
			final int levelTop = mHeaderHeight + rec.row * mRowHeight - viewport.top;
			final int levelBottom = levelTop + mRowHeight;
			child.layout(levelLeft, levelTop, levelRight, levelBottom);
		}
	}
	
	/**
	 * Walks children from the end so removing one does not shift the indices still to be visited;
	 * each removed view is scrapped and its record marked not in layout, so a later fill can show
	 * it again.
	 */
	private void recycleOffscreenViews() {
		final Rect viewport = computeGridViewport();
		final int l = viewport.left;
		final int r = viewport.right;
		final int rowFrom = computeGridStartRow(viewport.top);
		final int rowTo = computeGridEndRow(viewport.bottom);
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View view = getChildAt(i);
			LayoutParams lp = (LayoutParams) view.getLayoutParams();

			LayoutRecord rec;
			switch (lp.viewType) {
			case VIEW_TYPE_COLUMN_HEADER:
				rec = getColumnHeaderRecord(lp.position);
				// A column header stays while its span touches the inclusive range l..r.
				if (!(l <= rec.startOffset + rec.width && rec.startOffset <= r)) {
					if (mInLayout) {
						removeViewsInLayout(i, 1);
					} else {
						removeViewAt(i);
					}
					mRecycler.addScrap(view);
					rec.inLayout = false;
				}
				break;
			case VIEW_TYPE_ROW_HEADER:
				rec = getRowHeaderRecord(lp.row);
				if (!(rowFrom <= lp.row && lp.row <= rowTo)) {
					if (mInLayout) {
						removeViewsInLayout(i, 1);
					} else {
						removeViewAt(i);
					}
					mRecycler.addScrap(view);
					rec.inLayout = false;
				}
				break;
			case VIEW_TYPE_GRID:
				rec = getGridRecord(lp.row, lp.position);
				if (!(rowFrom <= lp.row && lp.row <= rowTo
						&& l <= rec.startOffset + rec.width && rec.startOffset <= r)) {
					if (mInLayout) {
						removeViewsInLayout(i, 1);
					} else {
						removeViewAt(i);
					}
					mRecycler.addScrap(view);
					rec.inLayout = false;
				}
				break;
			}
		}
	}

	/**
	 * Viewport rectangles use inclusive right and bottom edges, hence the -1 terms.
	 */
	private Rect computeColumnHeaderViewport() {
		final int l = mScrollOffsetX;
		final int t = 0;
		final int r = mGridWidth + l - 1;
		final int b = mHeaderHeight - 1;
		return new Rect(l, t, r, b);
	}
	
	private Rect computeRowHeaderViewport() {
		final int l = 0;
		final int t = mScrollOffsetY;
		final int r = mHeaderWidth - 1;
		final int b = mGridHeight + t - 1;
		return new Rect(l, t, r, b);
	}
	
	private Rect computeGridViewport() {
		final int l = mScrollOffsetX;
		final int t = mScrollOffsetY;
		final int r = mGridWidth + l - 1;
		final int b = mGridHeight + t - 1;
		return new Rect(l, t, r, b);
	}
	
	/**
	 * top / mRowHeight, capped at the last row: top 250 with 100 px rows gives row 2.
	 */
	private int computeGridStartRow(int top) {
		return Math.min(top / mRowHeight, 
				mRowCount - 1);
	}
	
	/**
	 * Adds one row past the division so a partly visible bottom row is included: bottom 749 gives
	 * 7 + 1 = 8, capped at the last row.
	 */
	private int computeGridEndRow(int bottom) {
		return Math.min(bottom / 
						mRowHeight + 1, 
						mRowCount - 1);
	}
	
	private void populate() {
		mDataChanged = false;
	}
	
	/**
	 * Builds and caches an item's geometry on first request; span 3 at 100 px gives width 299,
	 * leaving a one-pixel gap, and start column 5 gives offset 500 from the right edge.
	 */
	private final LayoutRecord getGridRecord(int row, int position) {
		LayoutRecord rec = mGridRecords[row].get(position);
		if (rec == null) {
			rec = new LayoutRecord();
			ScheduleAdapter.ScheduleItem item = mAdapter.getItem(row, position);
			rec.row = row;
			rec.width = item.getColumnSpan() * mColumnWidth - 1;
			rec.startOffset = item.getStartColumn() * mColumnWidth;
			
			mGridRecords[row].put(position, rec);
		}
		
		return rec;
	}

	private final LayoutRecord getColumnHeaderRecord(int position) {
		LayoutRecord rec = mColumnHeaderRecords.get(position);

		if (rec == null) {
			rec = new LayoutRecord();
			rec.row = -1;
			rec.width = mColumnHeaderWidth;
			rec.startOffset = mColumnHeaderWidth * position;
			mColumnHeaderRecords.put(position, rec);
		}

		return rec;
	}
	
	private final LayoutRecord getRowHeaderRecord(int row) {
		LayoutRecord rec = mRowHeaderRecords.get(row);

		if (rec == null) {
			rec = new LayoutRecord();
			rec.row = row;
			rec.width = mHeaderWidth;
			rec.startOffset = -1;
			mRowHeaderRecords.put(row, rec);
		}

		return rec;
	}
	
    /**
     * Returns null for a position past the row's item count; otherwise asks the adapter for a
     * view, offering a scrap view of the grid type.
     */
    final View obtainGridView(int row, int rowPosition) {
    	View result = null;

    	if (mAdapter.getRowItemCount(row) <= rowPosition) {
    		return result;
    	}
    	
		final View scrapView = mRecycler.getScrapView(VIEW_TYPE_GRID);
		final View child = mAdapter.getView(row, rowPosition, scrapView, this);

		// A scrap view the adapter did not reuse goes back to the pool.
		if (scrapView != child && scrapView != null) {
			mRecycler.addScrap(scrapView);
		}

		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// Parameters are replaced only for views not yet attached here; the row, position, type
		// and exact size are then always overwritten, since the fill methods measure with these
		// values as EXACTLY specs.
		if (child.getParent() != this) {
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			} else if (!checkLayoutParams(lp)) {
				lp = generateLayoutParams(lp);
			}
		}
		LayoutParams llp = (LayoutParams) lp;
		llp.row = row;
		llp.position = rowPosition;
		llp.viewType = VIEW_TYPE_GRID;
		llp.width = mAdapter.getItem(row, rowPosition).getColumnSpan() * mColumnWidth - 1;
		llp.height = mRowHeight;
		child.setLayoutParams(llp);

		result = child;
		return result;
	}
    
    final View obtainColumnHeaderView(int position) {
    	View result = null;
    	
    	if (mAdapter.getHeadersCount() <= position) {
    		return result;
    	}
    	
		final View scrapView = mRecycler.getScrapView(VIEW_TYPE_COLUMN_HEADER);
		final View child = mAdapter.getColumnHeaderView(position, scrapView, this);

		if (scrapView != child && scrapView != null) {
			mRecycler.addScrap(scrapView);
		}

		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (child.getParent() != this) {
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			} else if (!checkLayoutParams(lp)) {
				lp = generateLayoutParams(lp);
			}
		}
		LayoutParams llp = (LayoutParams) lp;
		llp.row = -1;
		llp.position = position;
		llp.viewType = VIEW_TYPE_COLUMN_HEADER;
		llp.width = mColumnHeaderWidth;
		llp.height = mHeaderHeight;
		child.setLayoutParams(llp);

		result = child;
		return result;
    }
    
    final View obtainRowHeaderView(int row) {
	    View result = null;
	
	    if (mAdapter.getRowCount() <= row) {
	    	return result;
	    }
	    
	    final View scrapView = mRecycler.getScrapView(VIEW_TYPE_ROW_HEADER);
	    final View child = mAdapter.getRowHeaderView(row, scrapView, this);
	
	    if (scrapView != child && scrapView != null) {
	    	mRecycler.addScrap(scrapView);
	    }
	
	    ViewGroup.LayoutParams lp = child.getLayoutParams();
	    if (child.getParent() != this) {
	    	if (lp == null) {
	    		lp = generateDefaultLayoutParams();
	    	} else if (!checkLayoutParams(lp)) {
	    		lp = generateLayoutParams(lp);
	    	}
	    }
	    LayoutParams llp = (LayoutParams) lp;
	    llp.row = row;
	    llp.position = -1;
	    llp.viewType = VIEW_TYPE_ROW_HEADER;
	    llp.width = mHeaderWidth;
	    llp.height = mRowHeight;
	    child.setLayoutParams(llp);
	
	    result = child;
	    return result;
	}

	/**
	 * Cached geometry for one cell or header: width and startOffset in pixels from the content's
	 * right edge, the row (-1 for column headers), and whether a view for it is currently
	 * attached.
	 */
	static final class LayoutRecord {
    	public int width;
    	public int startOffset;
		public int row;
		public boolean inLayout;
		
		@Override
		public String toString() {
			return row + " " + width + " " + startOffset;
		}
	}
	
	/**
	 * Locks each gesture to one axis on its first scroll event and turns scroll and fling events
	 * into offset changes; mIntercepting becomes true on the first scroll or fling and is reset on
	 * the next down event.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private boolean mIntercepting = false;
		
	    @Override
	    public boolean onDown(MotionEvent e) {
	    	mIntercepting = false;
	        mScrollLock = SCROLL_LOCK_UNKNOWN;
	        // A new touch stops any running fling at its current position.
	        mScroller.forceFinished(true);
	        ViewCompat.postInvalidateOnAnimation(ScheduleView.this);
	        reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
	        return true;
	    }
	    
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	    		float velocityY) {
	    	mIntercepting = true;
	    	mScroller.forceFinished(true);
	    	// An unknown lock is treated as horizontal. Limits are unbounded here; computeScroll
	    	// clamps each frame.
	    	if (mScrollLock == SCROLL_LOCK_X || mScrollLock == SCROLL_LOCK_UNKNOWN) {
				mScroller.fling(mScrollOffsetX, 0, (int) velocityX, 0, 
						Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
	    	} else {
				// Velocity is negated because a larger Y offset moves content up while a positive
				// velocityY means the finger moves down.
				mScroller.fling(0, mScrollOffsetY, 0, (int) -velocityY, 
						0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
	    	}
	    	reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
			ViewCompat.postInvalidateOnAnimation(ScheduleView.this);
	    	return true;
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        mIntercepting = true;
	    	reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	        if (mScrollLock == SCROLL_LOCK_UNKNOWN) {
	            // Ties go to the horizontal axis; the lock then holds until the next down event.
	            mScrollLock = (Math.abs(distanceX) >= Math.abs(distanceY)) ? SCROLL_LOCK_X
	                    : SCROLL_LOCK_Y;
	        }
	        int _distanceX = 0;
	        int _distanceY = 0;
        	if (mScrollLock == SCROLL_LOCK_X) {
	        	// Sign is flipped so dragging right reveals content further left. Clamping trims
	        	// the shift: offset 20 and a 50 px drag left give newX -30, so the shift becomes
	        	// -20 and the offset 0.
	        	_distanceX = - (int) distanceX;
	    		int newX = mScrollOffsetX + _distanceX;
	    		
	    		if (newX > mMaxScrollX) {
	    			_distanceX -= (newX - mMaxScrollX);
	    			newX = mMaxScrollX;
	    		} else if (newX < 0) {
	    			_distanceX -= newX;
	    			newX = 0;
	    		}
	    		mScrollOffsetX = newX;
        	} else {
        		_distanceY = (int) distanceY;
	    		int newY = mScrollOffsetY + _distanceY;
	    		
	    		if (newY > mMaxScrollY) {
	    			_distanceY -= (newY - mMaxScrollY);
	    			newY = mMaxScrollY;
	    		} else if (newY < 0) {
	    			_distanceY -= newY;
	    			newY = 0;
	    		}
	    		mScrollOffsetY = newY;
        	}
	        
        	offsetScreen(_distanceX, _distanceY);
			ViewCompat.postInvalidateOnAnimation(ScheduleView.this);
	        	
	        return true;
	    }
	    
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	boolean result = super.onSingleTapConfirmed(e);
	    	
	    	return result;
	    }
	    
	    public boolean isIntercepting() {
	    	return mIntercepting;
	    }
	}
	
	/**
	 * Keeps reusable views per view type; each list is capped at the largest child count seen so
	 * far.
	 */
	class RecycleBin {
		private int mMaxScrap;
		@SuppressWarnings("unchecked")
		private ArrayList<View>[] mScrapViews = new ArrayList[VIEW_TYPE_COUNT];
		
		RecycleBin() {
			for (int i = 0; i < VIEW_TYPE_COUNT; ++i) {
				mScrapViews[i] = new ArrayList<View>();
			}
		}
		
		public void clear() {
			for (int i = 0; i < VIEW_TYPE_COUNT; ++i) {
				mScrapViews[i].clear();
			}
		}
		
        /**
         * @param v A view to recycle
         */
        public void addScrap(View v) {
        	// The view type indexes the scrap lists, so only types 0 to 2 may be added; the corner
        	// view's -1 would be out of range.
        	LayoutParams lp = (LayoutParams) v.getLayoutParams();
        	int childCount = ScheduleView.this.getChildCount();
        	if (childCount > mMaxScrap) {
        		mMaxScrap = childCount;
        	}
        	ArrayList<View> scrap = mScrapViews[lp.viewType];

        	// A view arriving when its list is already at the cap is dropped rather than kept.
        	if (scrap.size() < mMaxScrap) {
        		scrap.add(v);
        	}
        }
        
        /**
         * Hands out the most recently added view of the type, or null when none is pooled.
         */
        public View getScrapView(int viewType) {
        	ArrayList<View> scrap = mScrapViews[viewType];
        	if (scrap.isEmpty()) {
        		return null;
        	}
        	
        	final int index = scrap.size() - 1;
        	final View result = scrap.get(index);
        	scrap.remove(index);
        	
        	return result;
        }
	}
	
	class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			mDataChanged = true;
			refreshLayoutRecords(mAdapter.getRowCount());
			
			recycleAllViews();
			requestLayout();
		}
		
		@Override
		public void onInvalidated() {
			mDataChanged = true;
			refreshLayoutRecords(mAdapter.getRowCount());
			
			if (mInLayout) {
				removeAllViewsInLayout();
			} else {
				removeAllViews();
			}
			requestLayout();
		}
	}

	/**
	 * Children are measured with EXACTLY specs from these fields, so WRAP_CONTENT and MATCH_PARENT
	 * are turned into 0 rather than passed on.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
        private static final int[] LAYOUT_ATTRS = new int[] {
            android.R.attr.layout_span
        };
        
        int row;
		int position;
		int viewType;
		
		public LayoutParams(int height) {
	        super(0, height);
	        checkAndUpdateSize(0, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			
	        checkAndUpdateSize(0, height);
	        final TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
	        a.recycle();
		}

		public LayoutParams(ViewGroup.LayoutParams other) {
			super(other);
			checkAndUpdateSize(other.width, other.height);
		}
		
		private void checkAndUpdateSize(int width, int height) {
			if (width == WRAP_CONTENT || width == MATCH_PARENT) {
				this.width = 0;
			}
			if (height == WRAP_CONTENT || height == MATCH_PARENT) {
				this.height = 0;
			}
		}
    }
	
	/**
	 * Types 0 to 2 index the RecycleBin lists, VIEW_TYPE_COUNT sizes them, and the corner's
	 * negative value keeps it outside that range.
	 */
	private static final int VIEW_TYPE_COLUMN_HEADER = 0;
	private static final int VIEW_TYPE_ROW_HEADER = 1;
	private static final int VIEW_TYPE_GRID = 2;
	private static final int VIEW_TYPE_COUNT = 3;
	private static final int VIEW_TYPE_CORNER = -1;
}
