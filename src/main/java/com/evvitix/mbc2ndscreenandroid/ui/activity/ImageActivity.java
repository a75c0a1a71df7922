/*
 * Runs a full-screen, swipeable image viewer. Callers build its launch intent with one of the
 * INTENT_VIEW factories, which pack an array of URLs and a start index into extras. onCreate reads
 * those extras, restores the index after recreation, and hands the URLs to PhotoGalleryAdapter.
 * The adapter creates one PhotoFragment per page and also listens for page changes, keeping the
 * activity's mCurrentPosition up to date. Each PhotoFragment loads its URL into a TouchImageView
 * through the Universal Image Loader singleton and shows or hides its progress bar from the loader
 * callbacks. Leaving with back returns the last viewed index to the caller.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.MediaLink;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.MediaLinks;
import com.evvitix.mbc2ndscreenandroid.ui.view.TouchImageView;
import com.evvitix.mbc2ndscreenandroid.ui.view.TouchableViewPager;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows one or more photos in a <code>ViewPager</code>
 * <p/>
 * Pass extras to the intent created by one of the static INTENT_VIEW methods.
 * When finished, this activity will return the current item's position.
 */
public class ImageActivity extends FragmentActivity {

    private static final String TAG = LogUtil.makeLogTag(ImageActivity.class);
    private static final boolean LOGD = false;

    private static final String EXTRA_URLS = "URLS";
    private static final String EXTRA_POSITION = "POSITION";

    /**
     * Key for the index in the result intent; it shares its string with EXTRA_POSITION but is
     * written to a different Intent.
     */
    public static final String RESULT_EXTRA_POSITION = "POSITION";


    private ViewPager mViewPager;
    private boolean mViewsVisible = true;

    private PhotoGalleryAdapter mAdapter;

    /* Data */
    private String[] mUrls;
    /**
     * Index of the page on screen. It is set in onCreate, updated by the adapter's onPageSelected,
     * saved in onSaveInstanceState and returned from onBackPressed.
     */
    private int mCurrentPosition;


    /* INTENTS */
    public static Intent INTENT_VIEW(Context context, String[] urls, int position) {
        // The position is stored exactly as given; only the MediaLinks overload clamps it.
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }

    public static Intent INTENT_VIEW(Context context, String url) {
        // A single URL becomes a one-element array shown at index 0.
        return INTENT_VIEW(context, new String[]{url}, 0);
    }

    /**
     * Index 0 is always the thumbnail, and media link i becomes page i+1. The position is clamped
     * to the last index with Math.min: for example, a thumbnail plus two links gives size 3, so a
     * requested position of 5 becomes 2.
     */
    public static Intent INTENT_VIEW(Context context, String thumbnailUrl, MediaLinks mediaLinks, int position) {
        List<String> urls = new ArrayList<String>();
        urls.add(thumbnailUrl);
        for (MediaLink mediaLink : mediaLinks.getMediaLink()) {
            String url = ImageUtil.getImageUrl(mediaLink, ImageUtil.ImageSize.FULLSCREEN);
            urls.add(url);
        }
        return INTENT_VIEW(context, urls.toArray(new String[0]), Math.min(position, urls.size() - 1));
    }


    private static Intent INTENT_RESULT(int position) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA_POSITION, position);
        return intent;
    }


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Returns before any window setup, layout or pager is created.
        if (ActivityUtil.restartIfDataInvalid(this)) {
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.a_image);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // Read Intent
        mUrls = getIntent().getStringArrayExtra(EXTRA_URLS);
        // A fresh launch takes the index from the intent. After recreation the saved value wins,
        // so the user lands on the page they were viewing rather than the original start page.
        if (saveInstanceState == null) {
            mCurrentPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        } else {
            mCurrentPosition = saveInstanceState.getInt(EXTRA_POSITION, 0);
        }

        // Adapter/pager
        mAdapter = new PhotoGalleryAdapter(getSupportFragmentManager(), mUrls);
        mViewPager.setAdapter(mAdapter);
        // The adapter doubles as the page-change listener, and that is the only route by which
        // swipes update mCurrentPosition.
        mViewPager.setOnPageChangeListener(mAdapter);
        // Passing false skips the scroll animation, so the viewer opens directly on the chosen
        // page.
        mViewPager.setCurrentItem(mCurrentPosition, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back when saveInstanceState is non-null.
        outState.putInt(EXTRA_POSITION, mCurrentPosition);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back counts as a normal exit: the result is RESULT_OK with the position, not
        // RESULT_CANCELED.
        setResult(RESULT_OK, INTENT_RESULT(mCurrentPosition));
        finish();
    }


    /**
     * Fragment for holding a zoomable ImageView - displays a progressBar while loading
     */
    public static class PhotoFragment extends Fragment implements ImageLoadingListener {

        private static final String ARG_URL = "URL";

        private ProgressBar progressBar;
        private TouchImageView imageView;


        /**
         * The URL goes into the arguments Bundle so it is still available when the framework
         * recreates the fragment, which FragmentStatePagerAdapter relies on for pages it has
         * destroyed.
         */
        public static PhotoFragment newInstance(String url) {
            PhotoFragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            // Make sure the parent activity is an ImageActivity
            if (activity instanceof ImageActivity == false) {
                throw new RuntimeException("Activity must be instanceof " + ImageActivity.class.toString());
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with a null parent, so the root's layout params are not resolved against
            // the pager container.
            View layout = inflater.inflate(R.layout.f_image, null);

            progressBar = (ProgressBar) layout.findViewById(R.id.f_image_progress);
            imageView = (TouchImageView) layout.findViewById(R.id.f_image_image);

            String url = getArguments().getString(ARG_URL);
            // With no URL no load starts, so none of the loader callbacks fire and the progress
            // bar keeps the visibility set in the layout.
            if (url != null) {
                // Passing this as the listener routes the loader's started, failed, complete and
                // cancelled events to the methods below.
                ImageLoader.getInstance().displayImage(url, imageView, this);
            }

            return layout;
        }

        @Override
        public void onDestroy() {
            // Release the image drawable
            super.onDestroy();
            // Clearing the drawable drops the view's reference to the loaded bitmap; the null
            // check covers a fragment destroyed before onCreateView ran.
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }

        @Override
        public void onLoadingStarted(String s, View view) {
            // These callbacks rely on progressBar already being bound, which holds because loads
            // start only from onCreateView after it is assigned.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            progressBar.setVisibility(View.GONE);
        }


        @Override
        public void onLoadingCancelled(String s, View view) {
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Returns null until onCreateView has run; setPrimaryItem reads this value.
         */
        public TouchImageView getTouchImageView() {
            return imageView;
        }

    }

    /**
     * The class is non-static so that onPageSelected and getCurrentPhoto can use the activity's
     * mCurrentPosition. Because it extends FragmentStatePagerAdapter, getItem builds a fresh
     * fragment for each page the pager requests.
     */
    class PhotoGalleryAdapter extends FragmentStatePagerAdapter implements TouchableViewPager.TouchImageAdapter, ViewPager.OnPageChangeListener {

        private String[] mUrls;
        /**
         * Image of the current primary page, handed out through getTouchImageView.
         */
        private TouchImageView mCurrentImage;


        /* Constructors */
        public PhotoGalleryAdapter(FragmentManager fm, String[] urls) {
            super(fm);
            mUrls = urls;
        }

        /**
         * Return the Fragment associated with a specified position.
         *
         * @param position
         */
        @Override
        public Fragment getItem(int position) {
            // The pager requests only positions below getCount, so the array index stays in range.
            return PhotoFragment.newInstance(mUrls[position]);
        }

        /**
         * Return the number of items in the dataset represented by this Adapter.
         */
        @Override
        public int getCount() {
            return mUrls.length;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof PhotoFragment) {
                TouchImageView mNewImage = ((PhotoFragment) object).getTouchImageView();
                // setPrimaryItem is called repeatedly for the same page, so comparing against the
                // last image makes resetZoom run only when the primary page really changes.
                // Swiping from page 1 to page 2 resets page 1's image, so it is back to normal
                // when the user swipes back to it.
                if (mCurrentImage != mNewImage) {
                    // Reset if the image has changed
                    if (mCurrentImage != null) {
                        mCurrentImage.resetZoom();
                    }
                    mCurrentImage = mNewImage;
                }
            }
        }

        public String getCurrentPhoto() {
            // Reads the outer activity's index, not a copy held by the adapter.
            return mUrls[mCurrentPosition];
        }

        @Override
        public TouchImageView getTouchImageView() {
            return mCurrentImage;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Not needed
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Not needed
        }
    }


}
