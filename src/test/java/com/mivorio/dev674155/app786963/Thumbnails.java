/*
 * Polls the views for a drawable, idling the main looper so Glide's results are delivered.
 */
package com.mivorio.dev674155.app786963;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

/** Runs the main looper until Glide's decodes have reached every given view. */
final class Thumbnails {
    private Thumbnails() {
    }

    static void await(ImageView... views) throws InterruptedException {
        // Up to 1000 rounds with 10 ms sleeps, about ten seconds, before failing.
        for (int tries = 0; tries < 1000; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean all = true;
            for (ImageView view : views) {
                all &= view.getDrawable() != null;
            }
            if (all) {
                return;
            }
            // Sleeping lets background decode threads finish.
            Thread.sleep(10);
        }
        throw new AssertionError("photos not loaded");
    }
}
