/*
 * Builds one viewer page from its arguments and loads the photo through an ImageLoader, tagging
 * the photo view with the path so a late decode can tell whether the view still wants it. The
 * caption state lives in captionsShown, starts from the arguments, and is applied to captionView
 * whenever a view exists, so toggles made while no view exists take effect at the next
 * onCreateView.
 */
package com.mivorio.dev674155.app786963;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: a photo with its title and caption. A long press on the photo opens
 * the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_SHOWN = "captionsShown";

    private ImageLoader loader;
    private boolean captionsShown;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsShown, ImageLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_SHOWN, captionsShown);
        fragment.setArguments(args);
        // The loader is kept in a field rather than the arguments, so a fragment the system
        // recreates arrives without one and onCreate builds its own.
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captionsShown = getArguments().getBoolean(CAPTIONS_SHOWN);
        if (loader == null) {
            // A page restored by the fragment manager was not handed a loader.
            loader = ImageLoader.create(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
        String path = getArguments().getString(PATH);
        ((TextView) page.findViewById(R.id.photo_title)).setText(getArguments().getString(TITLE));
        captionView = page.findViewById(R.id.photo_caption);
        captionView.setText(getArguments().getString(CAPTION));
        // No animation on the first layout of the page.
        setCaptionsShown(captionsShown, false);

        ImageView photo = page.findViewById(R.id.photo);
        // Tagged before loading so the callback can match the path; on a cache hit no callback
        // comes, so the tag is cleared here instead.
        photo.setTag(path);
        BitmapDrawable drawable = loader.load(path, new ImageLoadCallback(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // Registered with the activity, so a long press opens the activity's context menu for this
        // view.
        getActivity().registerForContextMenu(photo);
        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so setCaptionsShown on a page without a view only stores the flag.
        captionView = null;
    }

    public void setCaptionsShown(boolean shown, boolean animate) {
        captionsShown = shown;
        if (captionView != null) {
            if (animate) {
                TransitionManager.beginDelayedTransition((ViewGroup) captionView.getParent());
            }
            captionView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
