/*
 * Finds the launcher activity from the package manager's launch intent instead of naming a class,
 * starts it through a full Robolectric lifecycle, waits for the visible thumbnails, then draws the
 * window into a PNG and prints the title and item count. It ends by pausing, stopping and
 * destroying the activity so teardown code runs too.
 */
package com.mivorio.dev674155.app786963;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would: the manifest's MAIN/LAUNCHER activity, through its whole
 * lifecycle. Draws its window to target/screen.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // Only attached children are collected, so cells scrolled off screen are not waited for.
        ImageView[] cells = new ImageView[grid.getChildCount()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
        }
        Thumbnails.await(cells);

        View window = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; the native graphics mode gives real pixels to draw.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // Relative to the working directory, which under Maven is the module root.
        String path = "target/screen.png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
        System.out.println("title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("grid cells: " + grid.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }
}
