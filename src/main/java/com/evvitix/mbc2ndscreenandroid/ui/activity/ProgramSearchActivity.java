/*
 * Lets the user search all programs known to the data model. The programs are sorted with
 * sortProgramsArabsFirst, shown in a grid and narrowed through the adapter's filter as the user
 * types in an edit box placed in the action bar. onCreate registers the activity as the box's text
 * watcher and then builds the adapter. Tapping a program opens ProgramDetailActivity with only the
 * program id.
 */
package com.evvitix.mbc2ndscreenandroid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.DataModel;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Program;
import com.evvitix.mbc2ndscreenandroid.ui.adapter.ProgramsGridAdapter;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.MbcDataUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgramSearchActivity extends ActionBarActivity implements TextWatcher {

    public static final String LOG_TAG = "ProgramSearchActivity";

    private GridView mGridView;

    private ProgramsGridAdapter mAdapter;

    private EditText mSearchEditText;

    private List<Program> mPrograms;

    /**
     * Only the target class is set; searchText is not added to the intent.
     */
    public static Intent INTENT_VIEW(Context ctx, String searchText) {
        Intent intent = new Intent(ctx, ProgramSearchActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityUtil.restartIfDataInvalid(this)) {
            return;
        }

        // The keyboard opens with the screen, and onStart then gives the action-bar box focus so
        // typing goes straight into the search.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setContentView(R.layout.a_program_search);
        ActivityUtil.setActivityOrientation(this);

        mGridView = (GridView) findViewById(R.id.a_program_search_gridview);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(R.layout.actionbar_search);

        mSearchEditText = (EditText) actionbar.getCustomView().findViewById(R.id.actionbar_search_edit);
        mSearchEditText.addTextChangedListener(this);

        prepareAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSearchEditText.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void prepareAdapter() {
        mPrograms = getAndSortPrograms(AppUtil.getDataModel(this));
        // The channel list is handed to the adapter along with the sorted programs.
        mAdapter = new ProgramsGridAdapter(this, mPrograms, AppUtil.getDataModel(ProgramSearchActivity.this).getChannelsModel().getChannels());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Program program = ((Program) mAdapter.getItem(position));

                // The item can be null, and then the tap does nothing.
                if (program != null) {
                    startActivity(ProgramDetailActivity.INTENT_VIEW(ProgramSearchActivity.this, program.getProgramID()));
                }
            }
        });
    }

    private List<Program> getAndSortPrograms(DataModel datamodel) {
        // The map values are copied into a new list, so sorting reorders the copy and leaves the
        // model's map untouched.
        List<Program> programs = new ArrayList<Program>(datamodel.getProgramModel().getPrograms().values());
        return MbcDataUtil.sortProgramsArabsFirst(programs);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change filters again with the full current text, not just the typed delta; an empty
        // string leaves the filtering to the adapter's filter.
        mAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

}
