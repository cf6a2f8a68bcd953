/*
 * Turns an asset path into a BitmapDrawable, answering from an in-memory map when it can and
 * otherwise starting a Glide decode whose result is stored in the map and then passed to an
 * ImageLoadCallback. Callers must handle both outcomes: a non-null return now, or null now and the
 * callback later. Each loader has its own map, so the shared loader and activity-made ones never
 * see each other's photos.
 */
package com.mivorio.dev674155.app786963;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads photos from the app's assets through Glide and keeps each decoded photo for the next
 * request of the same path.
 */
public class ImageLoader {
    private static ImageLoader shared;

    private final RequestManager glide;
    private final Resources resources;
    /**
     * Keyed by asset path; nothing in this class removes entries, so every decoded photo stays
     * held.
     */
    private final Map<String, BitmapDrawable> loaded = new HashMap<>();

    private ImageLoader(RequestManager glide, Resources resources) {
        this.glide = glide;
        this.resources = resources;
    }

    /** The loader shared by the whole app, bound to the application's lifetime. */
    public static synchronized ImageLoader getInstance(Context context) {
        if (shared == null) {
            // The application context keeps the long-lived shared loader from holding on to an
            // activity.
            Context app = context.getApplicationContext();
            shared = new ImageLoader(Glide.with(app), app.getResources());
        }
        return shared;
    }

    /** A loader of the activity's own, whose loads stop with the activity. */
    public static ImageLoader create(Activity activity) {
        return new ImageLoader(Glide.with(activity), activity.getResources());
    }

    /**
     * Returns the photo at once when it was loaded before. Otherwise returns null, decodes the
     * asset and hands it to the callback on the main thread.
     */
    public BitmapDrawable load(final String path, final ImageLoadCallback callback) {
        BitmapDrawable drawable = loaded.get(path);
        if (drawable != null) {
            return drawable;
        }
        glide.load(Uri.parse("file:///android_asset/" + path)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                BitmapDrawable result = new BitmapDrawable(resources, bitmap);
                // Stored before the callback runs, so a request made from within the callback
                // already hits the map.
                loaded.put(path, result);
                callback.onLoaded(result);
            }
        });
        return null;
    }
}
