/*
 * Plays a video from the URL extra in a VideoView with a MediaController and keeps the playback
 * position across pause and recreation. onCreate wires one MediaListener for prepare, completion
 * and error. onResume shows the progress bar and resumes the view. onPrepared hides the bar, seeks
 * to the stored position and starts playback. onPause records the position again, and an error
 * closes the activity.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;

public class VideoActivityNew extends FragmentActivity {

    private static final String EXT_VIDEO_URL = "VIDEO_URL";
    private static final String STATE_POSITION = "POSITION";

    private MediaListener mediaListener = new MediaListener();
    private VideoView displayView;
    private MediaController mediaController;
    private ProgressBar progressBar;
    /**
     * Playback position in milliseconds, written in onPause and saved in onSaveInstanceState; 0
     * means start from the beginning.
     */
    private int mCurrentPosition;

    public static Intent INTENT_VIEW(Context c, String videoUrl) {
        Intent result = new Intent(c, VideoActivityNew.class);
        result.putExtra(EXT_VIDEO_URL, videoUrl);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ActivityUtil.restartIfDataInvalid(this)) {

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.a_video_new);

            displayView = (VideoView) findViewById(R.id.a_video_new_display);
            progressBar = (ProgressBar) findViewById(R.id.a_video_new_loading);

            Uri videoUri = Uri.parse(getIntent().getStringExtra(EXT_VIDEO_URL));

            mediaController = new MediaController(this);
            displayView.setVideoURI(videoUri);
            displayView.setMediaController(mediaController);
            displayView.setOnPreparedListener(mediaListener);
            displayView.setOnCompletionListener(mediaListener);
            displayView.setOnErrorListener(mediaListener);

            // Restores the position saved before recreation, for example 42000 after pausing 42
            // seconds in, which onPrepared then seeks to.
            if (savedInstanceState != null) {
                mCurrentPosition = savedInstanceState.getInt(STATE_POSITION);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mCurrentPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        // The loading indicator is shown on every resume and hidden again in onPrepared.
        displayView.resume();
    }

    @Override
    protected void onPause() {
        // Pausing before reading the position keeps the stored value at the point where playback
        // stopped.
        displayView.pause();
        mCurrentPosition = displayView.getCurrentPosition();
        mediaController.hide();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mediaController = null;
        super.onDestroy();
    }

    class MediaListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            progressBar.setVisibility(View.GONE);

            // A position of 0 skips the seek, so playback starts from the beginning.
            if (mCurrentPosition > 0) {
                displayView.seekTo(mCurrentPosition);
            }

            displayView.start();
            mediaController.show();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false makes MediaPlayer go on to call onCompletion, which does nothing
            // here, after finish has been requested.
            finish();
            return false;
        }
    }
}
