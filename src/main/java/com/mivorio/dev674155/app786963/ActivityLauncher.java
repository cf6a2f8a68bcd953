/*
 * Starts an intent from a given activity; the class holds no state and cannot be instantiated.
 */
package com.mivorio.dev674155.app786963;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(Activity from, Intent intent) {
        from.startActivity(intent);
    }
}
