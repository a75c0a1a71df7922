/*
 * ArrayAdapter that draws each program FilterItem either as an image loaded from its icon URL or,
 * when it has no URL, as its text label. getView reuses rows with a ViewHolder kept in the view
 * tag, and bind chooses which of the two views is visible.
 */
package com.evvitix.mbc2ndscreenandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.model.FilterItem;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableTextView;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;

import java.util.List;

public class ProgramFilterAdapter<T extends FilterItem> extends ArrayAdapter<T> {

    static class ViewHolder {

        private FontableTextView mLabel;
        private ImageView mIcon;

        ViewHolder(View row) {
            mLabel = (FontableTextView) row.findViewById(R.id.li_program_filter_text);
            mIcon = (ImageView) row.findViewById(R.id.li_program_filter_icon);
        }

        /**
         * A non-null, non-empty icon URL loads the image and makes the label INVISIBLE, so it
         * still takes its space. Otherwise the icon is removed with GONE and the label text is
         * shown. In the image case the label text is left unchanged, so a recycled row may still
         * hold an older label, but it stays hidden.
         */
        void bind(FilterItem mProgram) {
            if (mProgram.getIconUrl() != null && !mProgram.getIconUrl().isEmpty()) {
                ImageUtil.displayImage(mIcon, mProgram.getIconUrl());
                mIcon.setVisibility(View.VISIBLE);
                mLabel.setVisibility(View.INVISIBLE);
            } else {
                mIcon.setVisibility(View.GONE);
                mLabel.setVisibility(View.VISIBLE);
                mLabel.setText(mProgram.getLabel());
            }
        }

    }

    public ProgramFilterAdapter(Context context, List<T> programs) {
        super(context, R.layout.li_program_filter, programs);
    }


    /**
     * Rows are inflated only here and tagged at once, so the cast of a recycled view's tag to
     * ViewHolder holds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_program_filter, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.bind(getItem(position));

        return view;
    }
}
