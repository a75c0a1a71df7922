/*
 * Plays a video from a URL argument on a TextureView and shows a MediaController over it. The
 * instance is retained, so the MediaPlayer and SurfaceTexture outlive a configuration change:
 * onPause releases the player only when the activity is not changing configuration, and
 * onCreateView reattaches the old texture. Playback needs the fragment resumed and the texture
 * ready. Whichever of onResume and onSurfaceTextureAvailable comes last calls initMedia, which
 * prepares asynchronously. Sizing, the controller and start then happen in onPrepared. The
 * mPrepared flag gates every player call, so calls made before preparation or after release never
 * reach the player.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.io.IOException;

/**
 * Fullscreen fragment that handles video playback.
 */
@SuppressLint("NewApi")
public class VideoFragment extends Fragment {
    private static final String TAG = LogUtil.makeLogTag(VideoFragment.class);
    private static final boolean LOGD = false;

    private static final String ARG_VIDEO_URL = "VIDEO_URL";

    /**
     * Set between onResume and onPause. It tells the texture callback whether it may start
     * playback now or must leave that to onResume.
     */
    private boolean mResumed;

    private View mRootView;
    private View mLoading;
    private MediaController mMediaController;

    private MediaPlayer mMediaPlayer;
    /**
     * True from onPrepared until destroyMedia or an error. Every player call made through the
     * controller or a posted task is checked against it.
     */
    private boolean mPrepared;
    /**
     * Set when the texture becomes available. onPause keeps it only while the surface still
     * exists, and onResume needs it before creating a player.
     */
    private boolean mTextureReady;

    private SurfaceTexture mTexture;
    private TextureView mDisplay;

    /**
     * Latest buffering percentage from the player. It is reported to the MediaController through
     * getBufferPercentage.
     */
    private int mBufferingPercentage;

    public static final VideoFragment newInstance(String videoUrl) {
        VideoFragment videoFragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, videoUrl);
        videoFragment.setArguments(args);
        // Retaining the instance keeps the player, the texture and the flags across activity
        // recreation; this makes the configuration-change path in onPause work.
        videoFragment.setRetainInstance(true);
        return videoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.f_video, container, false);
        mLoading = mRootView.findViewById(R.id.f_video_loading);
        mDisplay = (TextureView) mRootView.findViewById(R.id.f_video_display);
        // Apply the previous SurfaceTexture if it exists. Note that when
        // configuration changes the Activity is destroyed and
        // recreated and new SurfaceTexture will be created
        // in onSurfaceTextureAvailable.
        if (mTexture != null) {
            mDisplay.setSurfaceTexture(mTexture);
        }
        mDisplay.setSurfaceTextureListener(mTextureListener);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        // When the player is missing, a new one is prepared behind the loading view. When it
        // survived a configuration change and is prepared, it only needs resizing for the new
        // screen and a new controller, because onPause removed the old one. A player still
        // preparing is left to onPrepared.
        if (mTextureReady) {
            if (mMediaPlayer == null) {
                mLoading.setVisibility(View.VISIBLE);
                initMedia();
            } else if (mPrepared) {
                setViewBounds(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mDisplay);
                initController();
            }
        }
    }

    @Override
    public void onPause() {
        // The controller is always removed, because it is anchored to this fragment's root view,
        // which is rebuilt on a configuration change.
        if (mMediaController != null) {
            destroyController();
        }

        // If we are changing configurations during video playback, we don't
        // need to destroy the MediaPlayer.
        // When a new configuration is applied, onCreateView is called which
        // applies the previous SurfaceTexture if it exists.
        if (!getActivity().isChangingConfigurations()) {
            destroyMedia();
            // Kept only while the surface still exists, so that onResume can start a new player on
            // it or otherwise waits for a fresh surface.
            mTextureReady = mDisplay != null && mDisplay.isAvailable();
        }

        mResumed = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The old TextureView is dropped so the retained fragment does not keep the destroyed view
        // hierarchy.
        mDisplay = null;
        super.onDestroyView();
    }

    /**
     * Needs mTexture to be set, since the player renders into a Surface wrapped around it. One
     * MediaPlayerListener receives every player event. prepareAsync returns at once and ends in
     * onPrepared or onError.
     */
    void initMedia() {
        try {
            String videoUrl = getArguments().getString(ARG_VIDEO_URL);
            MediaPlayerListener mediaListener = new MediaPlayerListener();

            // Init the MediaPlayer object and subscribe to its events.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(videoUrl);
            mMediaPlayer.setSurface(new Surface(mTexture));
            mMediaPlayer.setOnPreparedListener(mediaListener);
            mMediaPlayer.setOnSeekCompleteListener(mediaListener);
            mMediaPlayer.setOnCompletionListener(mediaListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mediaListener);
            mMediaPlayer.setOnBufferingUpdateListener(mediaListener);
            mMediaPlayer.setOnErrorListener(mediaListener);
            mMediaPlayer.setOnInfoListener(mediaListener);

            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "Can't open video stream.", e);
            mLoading.setVisibility(View.GONE);
        }
    }

    void destroyMedia() {
        if (mMediaPlayer != null) {
            // stop is only valid once the player is prepared. Clearing mPrepared before release
            // also makes a pending onPrepared task return without touching the released player.
            if (mPrepared) {
                mMediaPlayer.stop();
            }
            mPrepared = false;
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * A new controller is attached to the root view each time. A tap on the root view toggles it
     * through mSurfaceClickListener.
     */
    void initController() {
        Activity a = getActivity();
        mMediaController = new MediaController(a);
        mMediaController.setAnchorView(mRootView);
        mMediaController.setMediaPlayer(mPlayerController);
        mMediaController.setEnabled(true);
        mRootView.setOnClickListener(mSurfaceClickListener);
    }

    /**
     * The click listener is removed too, so a later tap does not reach the null controller.
     */
    void destroyController() {
        mMediaController.hide();
        mMediaController.setAnchorView(null);
        mMediaController = null;
        mRootView.setOnClickListener(null);
    }

    /**
     * Set width/height of given views so that images aren't stretched.
     */
    void setViewBounds(int videoWidth, int videoHeight, View... views) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float wd = dm.widthPixels;
        float hd = dm.heightPixels;
        float wv = videoWidth;
        float hv = videoHeight;
        float rd = wd / hd;
        float rv = wv / hv;
        int wf, hf;
        if (rd > rv) {
            hf = (int) hd;
            wf = (int) (wv * hf / hv + 0.5F);
        } else {
            wf = (int) wd;
            hf = (int) (hv * wf / wv + 0.5F);
        }

        for (final View v : views) {
            // The sizes are copied into final locals so the posted Runnable can read them. The
            // change is posted to run on the view's own message queue.
            final int i = wf;
            final int i1 = hf;
            v.post(new Runnable() {

                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    if (lp == null)
                        throw new AssertionError("LayoutParams on TextureView should not be null!");
                    lp.width = i;
                    lp.height = i1;

                    v.requestLayout();
                }
            });
        }
    }

    View.OnClickListener mSurfaceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mMediaController.isEnabled()) {
                if (mMediaController.isShowing()) {
                    mMediaController.hide();
                } else {
                    mMediaController.show();
                }
            }
        }
    };

    /**
     * Bridges the MediaController to the player, answering with zero, false or no-op until the
     * player is prepared.
     */
    private MediaController.MediaPlayerControl mPlayerController = new MediaController.MediaPlayerControl() {

        @Override
        public void start() {
            if (mPrepared) {
                mMediaPlayer.start();
            }
        }

        @Override
        public void pause() {
            if (mPrepared) {
                mMediaPlayer.pause();
            }
        }

        @Override
        public int getDuration() {
            return mPrepared ? mMediaPlayer.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
        }

        @Override
        public void seekTo(int pos) {
            if (mPrepared) {
                mMediaPlayer.seekTo(pos);
            }
        }

        @Override
        public boolean isPlaying() {
            return mPrepared ? mMediaPlayer.isPlaying() : false;
        }

        @Override
        public int getBufferPercentage() {
            return mBufferingPercentage;
        }

        @Override
        public boolean canPause() {
            return mPrepared;
        }

        @Override
        public boolean canSeekBackward() {
            return mPrepared;
        }

        @Override
        public boolean canSeekForward() {
            return mPrepared;
        }

        @Override
        public int getAudioSessionId() {
            return mMediaPlayer.getAudioSessionId();
        }
    };

    /**
     * Listener for when the {@link TextureView}'s {@link SurfaceTexture} is ready
     * for use.
     */
    TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            mTexture = surface;
            mTextureReady = true;

            if (mResumed) {
                if (mMediaPlayer == null) {
                    initMedia();
                } else {
                    initController();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            mTexture = surface;
        }

        // Returning false keeps TextureView from releasing the SurfaceTexture, so the retained
        // mTexture can be reattached in onCreateView.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            mTexture = surface;
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            mTexture = surface;
        }
    };

    class MediaPlayerListener implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds to the start when playback ends but does not restart it. After an error
            // mPrepared is false, so nothing happens.
            if (mPrepared) {
                mMediaPlayer.seekTo(0);
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mPrepared = true;
            // The sizing and start are deferred to the display's message queue. The mPrepared
            // check drops them if destroyMedia ran in the meantime.
            mDisplay.post(new Runnable() {

                @Override
                public void run() {
                    if (!mPrepared) {
                        return;
                    }
                    setViewBounds(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(),
                            mDisplay);
                    initController();
                    mLoading.setVisibility(View.INVISIBLE);
                    mMediaController.show();
                    mMediaPlayer.start();
                }
            });
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e(TAG, "onError " + what + ", " + extra);
            mPrepared = false;
            mLoading.setVisibility(View.GONE);
            // Returning false makes MediaPlayer call onCompletion next, which does nothing because
            // mPrepared was just cleared.
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.i(TAG, "onInfo " + what + ", " + extra);
            // Returning true marks the info event as handled; it is only logged.
            return true;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mBufferingPercentage = percent;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Log.d(TAG, "onSeekComplete " + mp.getCurrentPosition());
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Log.d(TAG, "onVideoSizeChanged " + width + " " + height);
        }
    }
}
