/*
 * Looks up the theme resource the manifest gives the running activity.
 */
package com.mivorio.dev674155.app786963;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    /**
     * The theme resource the activity runs under: its own from the manifest, else the
     * application's; 0 when the activity is not in the manifest.
     */
    public static int resolveTheme(Activity activity) {
        try {
            return activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is caught here, so callers only ever get an int and must check for 0
            // themselves.
            return 0;
        }
    }
}
