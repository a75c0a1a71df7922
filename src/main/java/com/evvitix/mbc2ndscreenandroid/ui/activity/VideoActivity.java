/*
 * Plays one video full screen by placing a VideoFragment, built from the URL extra that
 * INTENT_VIEW sets, in the layout container.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.view.WindowManager;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.ui.fragment.VideoFragment;

public class VideoActivity extends ActionBarActivity {

    private static final String EXT_VIDEO_URL = "VIDEO_URL";

    public static Intent INTENT_VIEW(Context c, String videoUrl) {
        Intent result = new Intent(c, VideoActivity.class);
        result.putExtra(EXT_VIDEO_URL, videoUrl);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request and the full-screen flags both come before setContentView, which
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.a_video);

        // Added only on first creation; after recreation the fragment manager restores the VIDEO
        // fragment itself.
        if (savedInstanceState == null) {
            String videoUrl = getIntent().getStringExtra(EXT_VIDEO_URL);
            VideoFragment fragment = VideoFragment.newInstance(videoUrl);
            getSupportFragmentManager().beginTransaction().add(R.id.a_video_container, fragment, "VIDEO").commit();
        }
    }
}
