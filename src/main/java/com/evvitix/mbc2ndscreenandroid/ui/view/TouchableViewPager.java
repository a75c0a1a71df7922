package com.evvitix.mbc2ndscreenandroid.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

/**
 * ViewPager has no systematic logic to scrolling viewpager or image inside viewpager.
 * This viewpager implementation ensure that single frame accept the touch.
 */
public class TouchableViewPager extends ViewPager {
    @SuppressWarnings("unused")
    private static final String TAG = LogUtil.makeLogTag(TouchableViewPager.class);

    @SuppressWarnings("unused")
    private static final boolean LOGD = false;
    
    public static interface TouchImageAdapter {
        public TouchImageView getTouchImageView();
    }

    public TouchableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableViewPager(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The adapter must implement TouchImageAdapter. The check runs after super.setAdapter, so
        // a rejected adapter, or null, is already installed when the RuntimeException is thrown.
        super.setAdapter(adapter);
        if (!(adapter instanceof TouchImageAdapter)) {
            throw new RuntimeException();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        TouchImageView touchImageView = getTouchImageView();

        if (touchImageView != null
                && !touchImageView.isAtLimit()
                && touchImageView.getCurrentScale() > 1) {
            // Keep the frame and let the zoomed image handle the touch
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
    
    /**
     * The cast relies on the setAdapter check. Calling this before any adapter is set throws a
     * NullPointerException.
     */
    private TouchImageView getTouchImageView() {
        return ((TouchImageAdapter) this.getAdapter()).getTouchImageView();
    }
}
