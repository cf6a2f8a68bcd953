/*
 * Delivers a decoded photo to an ImageView only while the view's tag still equals the path it was
 * created for.
 */
package com.mivorio.dev674155.app786963;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded photo into its view, unless the view has since been bound to another photo: a
 * view waiting for a photo is tagged with that photo's path.
 */
public class ImageLoadCallback {
    private final ImageView view;
    private final String path;

    public ImageLoadCallback(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    public void onLoaded(BitmapDrawable drawable) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // With the tag cleared, any later delivery for this view is dropped.
            view.setTag(null);
        }
    }
}
