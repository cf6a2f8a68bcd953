/*
 * Answers how a photo becomes the wallpaper: the chooser is always preferred, and the system
 * picker for ACTION_SET_WALLPAPER serves as the fallback.
 */
package com.mivorio.dev674155.app786963;

import android.app.Activity;
import android.content.Intent;

/**
 * How the screens hand a photo over to become the wallpaper.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /** Wallpapers go through the "set as" chooser rather than being written directly. */
    public static boolean isChooserPreferred() {
        return true;
    }

    /** Whether the system's wallpaper picker can take over when nothing answers the chooser. */
    public static boolean hasFallback() {
        // Uses the application's package manager, so it needs MivorioApplication.onCreate to have
        // run; resolveActivity is null when no installed activity handles the picker intent.
        return pickerIntent().resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void startFallback(Activity activity) {
        activity.startActivity(pickerIntent());
    }

    private static Intent pickerIntent() {
        return new Intent(Intent.ACTION_SET_WALLPAPER);
    }
}
