/*
 * Shows one image in a fragment whose inflated layout root is an ImageView. The two factory
 * methods each store one kind of source in the arguments bundle, either a single URL or a list of
 * links. onCreateView reads the list first and falls back to the URL, leaving the view empty if
 * neither is present.
 */
package com.evvitix.mbc2ndscreenandroid.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Link;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;

import java.util.ArrayList;

/**
 * Displays an ImageView. Used for embedding image onto the screen using {@code FragmentManager}.
 */
public class MediaThumbnailFragment extends Fragment {

    /**
     * Each factory sets only one of these keys.
     */
    private static final String ARG_IMAGE = "image";
    private static final String ARG_LINKS = "links";

    /**
     * Creates new instance.
     * @param imageUrl - image url
     * @return instance of this fragment
     */
    public static MediaThumbnailFragment newInstance(String imageUrl) {
        MediaThumbnailFragment fragment = new MediaThumbnailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates new instance.
     * 
     * @param links
     *            - list of image links
     */
    public static MediaThumbnailFragment newInstance(ArrayList<Link> links) {
        MediaThumbnailFragment fragment = new MediaThumbnailFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_LINKS, links);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root of this layout must be an ImageView, because it is cast directly below.
        View view = inflater.inflate(R.layout.f_media_thumbnail, container, false);
        Bundle args = getArguments();
        if (args == null) {
            // A fragment created without a factory method has no arguments and fails here.
            throw new IllegalArgumentException("bundle is null");
        }
        ArrayList<Link> links = args.getParcelableArrayList(ARG_LINKS);
        if (links != null) {
            // The links are shown at normal image size with no extra listener.
            ImageUtil.displayImage((ImageView) view, links, ImageUtil.ImageSize.NORMAL, null);
        } else {
            String imageUrl = args.getString(ARG_IMAGE);
            if (imageUrl != null) {
                ImageUtil.displayImage((ImageView) view, imageUrl);
            }
        }
        return view;
    }

}
