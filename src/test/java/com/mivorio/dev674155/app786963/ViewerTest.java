/*
 * Opens the photo viewer the way the grid does, from a tap on the third cell, and checks the page
 * shown, caption toggling across recreation, share through FileProvider, wallpaper with its
 * permission request, the photo's context menu and Up navigation. The tests reach into the
 * viewer's pager and pagerAdapter fields to find the current page's view, and read chooser intents
 * with shadowOf(viewer).getNextStartedActivity, which consumes each started intent in turn.
 */
package com.mivorio.dev674155.app786963;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private Gallery205550 grid;
    private ActivityController<Gallery205550_Content> controller;
    private Gallery205550_Content viewer;

    /** Opens the viewer on the third photo as the grid's tap does. */
    @Before
    public void openFromGrid() throws Exception {
        // FileProvider keeps its roots in a static cache, which outlives the files dir of an
        // earlier test in the same sandbox.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets the private field be read; clearing it makes FileProvider rebuild its
        // roots against this test's files dir.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        grid = Robolectric.buildActivity(Gallery205550.class).setup().get();
        ((RecyclerView) grid.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The grid's started intent carries index_position 2, so the viewer opens on the blue
        // photo.
        controller = Robolectric.buildActivity(Gallery205550_Content.class, shadowOf(grid).getNextStartedActivity()).setup();
        viewer = controller.get();
    }

    private View currentPage() {
        // pagerAdapter.fragments is indexed by page position; get() yields the fragment, whose
        // view is the page.
        return viewer.pagerAdapter.fragments.get(viewer.pager.getCurrentItem()).get().getView();
    }

    private Intent chosen() {
        // Unwraps the intent inside the next started chooser; throws if nothing was started.
        return shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void select(int menuItemId) {
        // Calls the menu handler directly with an item carrying only the id.
        viewer.onOptionsItemSelected(new RoboMenuItem(menuItemId));
    }

    @Test
    public void opensOnTheTappedPhotoWithItsTitle() throws Exception {
        assertEquals(2, viewer.pager.getCurrentItem());
        assertEquals("Blue", ((TextView) currentPage().findViewById(R.id.photo_title)).getText());
        Thumbnails.await((ImageView) currentPage().findViewById(R.id.photo));
    }

    @Test
    public void captionStateSurvivesRecreation() {
        assertEquals(View.GONE, currentPage().findViewById(R.id.photo_caption).getVisibility());
        select(R.id.captions);
        // Recreation must keep the toggled state: GONE at start, VISIBLE after one toggle, GONE
        // after two.
        viewer = controller.recreate().get();
        assertEquals(View.VISIBLE, currentPage().findViewById(R.id.photo_caption).getVisibility());
        select(R.id.captions);
        viewer = controller.recreate().get();
        assertEquals(View.GONE, currentPage().findViewById(R.id.photo_caption).getVisibility());
    }

    @Test
    public void shareHandsTheCurrentPhotoThroughTheFileProvider() throws Exception {
        select(R.id.share);
        assertSharedCurrentPhoto(chosen());

        // With no writable files dir the copy fails, and share starts nothing.
        File files = viewer.getFilesDir();
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // delete() only succeeds on an empty directory, hence the loop above; a plain file in its
        // place makes the copy fail.
        assertTrue(files.delete() && files.createNewFile());
        select(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    private void assertSharedCurrentPhoto(Intent send) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiver needs the read grant to open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The FileProvider authority, unlike the grid's share, which uses FileAssetProvider.
        assertEquals("com.mivorio.dev674155.app786963.provider", stream.getAuthority());
        try (InputStream in = viewer.getContentResolver().openInputStream(stream)) {
            // Bytes must match the third photo asset.
            assertArrayEquals(GalleryTest.asset(GalleryTest.FILES[2]), in.readAllBytes());
        }
    }

    @Test
    public void wallpaperFromTheMenuAsksForPermissionThenOffersTheCopy() {
        select(R.id.set_as_wallpaper);
        // Without the grant the first choice only requests WRITE.
        assertArrayEquals(new String[]{GalleryTest.WRITE}, shadowOf(viewer).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryTest.WRITE);
        select(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen().getAction());
        List<String> copies = GalleryTest.insertedPaths();
        // The copy goes into the media store as wallpaper.jpg.
        assertTrue(copies.get(0).endsWith("/wallpaper.jpg"));
    }

    @Test
    public void contextMenuOfThePhotoActsOnTheCurrentPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryTest.WRITE);
        View photo = currentPage().findViewById(R.id.photo);
        // Item 1 is Share and item 0 wallpaper, both acting on the current page's photo.
        chooseFromContextMenu(photo, 1);
        assertSharedCurrentPhoto(chosen());
        chooseFromContextMenu(photo, 0);
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen().getAction());
    }

    private static void chooseFromContextMenu(View view, int item) {
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The photo's context menu has the same two items as the grid's.
        assertEquals(2, shadowOf(menu).getAdapter().getCount());
        shadowOf(menu).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upGoesBackToTheGridWhichHasNoUp() {
        // The grid shows no Up: DISPLAY_HOME_AS_UP is off.
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        ViewGroup toolbar = (ViewGroup) viewer.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                // Clicking the toolbar's ImageButton children presses its navigation button, which
                // triggers Up.
                toolbar.getChildAt(i).performClick();
            }
        }
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery205550.class.getName(), up.getComponent().getClassName());
        // Up starts the grid and finishes the viewer.
        assertTrue(viewer.isFinishing());
    }
}
