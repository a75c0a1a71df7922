/*
 * ArrayAdapter that draws each FilterItem as an optional icon and a text label, both taken from
 * resource ids. getView inflates a row only when no recycled view is given, and it keeps a
 * ViewHolder in the row tag so the child views are looked up once per row.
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
import com.evvitix.mbc2ndscreenandroid.util.LogUtil;

import java.util.List;

public class FilterAdapter<T extends FilterItem> extends ArrayAdapter<T> {

    static class ViewHolder {

        private ImageView mIcon;
        private FontableTextView mLabel;

        ViewHolder(View row) {
            mIcon = (ImageView) row.findViewById(R.id.li_filter_icon);
            mLabel = (FontableTextView) row.findViewById(R.id.li_filter_text);
        }

        /**
         * An icon id of 0 hides the icon entirely with GONE, so the label moves into its space.
         * The label is set from a string resource id.
         */
        void bind(FilterItem item) {
            int resId = item.getIconId();
            mIcon.setImageResource(resId);
            mIcon.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
            mLabel.setText(item.getLabelId());
        }
    }

    private static final String LOG_TAG = LogUtil.makeLogTag(FilterAdapter.class);
    private static final boolean IS_DEBUG = false;

    /**
     * Convenience constructor that starts the adapter without a list of items.
     */
    public FilterAdapter(Context context) {
        this(context, null);
    }

    public FilterAdapter(Context context, List<T> items) {
        super(context, R.layout.li_filter, items);
    }

    /**
     * A recycled row reaches here already tagged with its ViewHolder, because this method is the
     * only place rows are inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_filter, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.bind(getItem(position));

        return view;
    }

}
