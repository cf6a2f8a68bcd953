package com.mivorio.dev674155.app786963;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which can't be had here: it shows no banner and leaves the ad
 * area empty, so that the screens run without it.
 */
public final class AdManager {
    private AdManager() {
    }

    public static void showBanner(Activity activity, LinearLayout adLayout) {
        showBanner(activity, adLayout, AdPlacement.Direction.UP);
    }

    public static void showBanner(Activity activity, LinearLayout adLayout, AdPlacement.Direction direction) {
    }
}
