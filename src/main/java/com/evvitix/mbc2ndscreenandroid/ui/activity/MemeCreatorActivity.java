/*
 * Shows the meme creator for an image path, program id and type: as a dialog fragment on tablets,
 * or as a fragment filling the activity's container on phones. The three values arrive as extras
 * written by INTENT_VIEW, and the activity finishes when the fragment calls onAddMemeClick.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.ui.dialog.MemeCreatorDialogFragment;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;

public class MemeCreatorActivity extends FragmentActivity implements MemeCreatorDialogFragment.AddMemeCallback {

    /**
     * Extra keys shared by INTENT_VIEW and onCreate.
     */
    public static final String PROGRAM_ID = "program_id";
    public static final String PATH = "path";
    public static final String TYPE = "type";
    
    public static Intent INTENT_VIEW(Context ctx, String path, String programID, int type){
        Intent i = new Intent(ctx, MemeCreatorActivity.class);
        i.putExtra(PROGRAM_ID, programID);
        i.putExtra(PATH, path);
        i.putExtra(TYPE, type);
        return i;
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ActivityUtil.restartIfDataInvalid(this)) {
            setContentView(R.layout.a_meme_creator);
            ActivityUtil.setActivityOrientation(this);

            String programID = getIntent().getStringExtra(PROGRAM_ID);
            String path = getIntent().getStringExtra(PATH);
            // Type defaults to 1 when the extra is absent.
            int type = getIntent().getIntExtra(TYPE, 1);

            if (ActivityUtil.isTablet(this)) {
                // A re-created activity already has its restored dialog.
                if (savedInstanceState == null) {
                    MemeCreatorDialogFragment.showDialog(getSupportFragmentManager(), path, programID, type);
                }
            } else {
                // On phones the fragment is placed with replace under the tag "DIALOG", so a
                // re-created activity swaps in a fresh instance rather than adding a second one.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                MemeCreatorDialogFragment memeCreator = MemeCreatorDialogFragment.newInstance(path, programID, type);
                ft.replace(R.id.a_meme_creator_activity_container, memeCreator, "DIALOG");
                ft.commit();
            }

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onAddMemeClick() {
        // Adding a meme ends this screen and returns to the caller.
        finish();
    }

}
