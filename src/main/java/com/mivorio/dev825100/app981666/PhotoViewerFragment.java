/*
 * Builds one pager page from its arguments Bundle: the title, the caption, whether the caption
 * panel shows, and the asset path of the photo. The photo is set at once when ImageCache already
 * holds it. Otherwise the view is tagged with its path, and ImageLoadCallback sets the drawable
 * later only if the tag still matches. The caption state is written back into the arguments, so a
 * page whose view is rebuilt, or a fragment restored after recreation, comes up in the last state
 * chosen.
 */
package com.mivorio.dev825100.app981666;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo pager: the photo, its title and its caption. Long-pressing the photo opens
 * the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captions_visible";

    private ImageCache imageCache;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The cache is held only in a field, not in the Bundle, so a fragment the system recreates
        // does not have it; onCreateView then fetches the shared instance.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = view.findViewById(R.id.photo);
        registerForContextMenu(photo);
        // A fragment the pager restored after recreation was not made by newInstance.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String path = args.getString(PATH);
        // The tag is set before the cache is asked, so a load that finishes later can check that
        // this view still shows this path; it is cleared as soon as a drawable is in place.
        photo.setTag(path);
        BitmapDrawable drawable = imageCache.getDrawable(path, new ImageLoadCallback(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        return view;
    }

    /**
     * Shows or hides the title and caption; a page not yet on screen takes the state when its
     * view is made.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Stored first, even when there is no view, so the next onCreateView and a fragment
        // recreated from these arguments both read the new state.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        // Returns early when no view exists yet or the panel already matches, so no fade runs on a
        // page whose state is unchanged.
        if (captionPanel == null || (captionPanel.getVisibility() == View.VISIBLE) == visible) {
            return;
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionPanel.startAnimation(fade);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        captionPanel = null;
    }
}
