/*
 * Drives the photo grid activity in Robolectric as a user would: clicks and long presses on
 * RecyclerView cells, then inspects started intents, dialogs, permission requests and
 * content-resolver inserts. The wallpaper tests cover the full path from context menu through the
 * storage-permission request, including the rationale dialog, to a copy in the media store offered
 * by an ATTACH_DATA chooser. Share must point at the asset content provider rather than a copy.
 * Helpers here are package-visible because ViewerTest reuses PHOTOS, FILES, WRITE, asset and
 * insertedPaths.
 */
package com.mivorio.dev674155.app786963;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    static final String PHOTOS = "Gallery205550/gallery_2/";
    /**
     * The tests take these as the photos at grid positions 0, 1 and 2.
     */
    static final String[] FILES = {"photo_red.jpg", "photo_green.jpg", "photo_blue.jpg"};
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Gallery205550 grid;
    private RecyclerView recycler;

    @Before
    public void startGrid() {
        // setup() runs create, start and resume, so the recycler is laid out and its view holders
        // exist.
        grid = Robolectric.buildActivity(Gallery205550.class).setup().get();
        recycler = (RecyclerView) grid.findViewById(R.id.recycler);
    }

    static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + name)) {
            return in.readAllBytes();
        }
    }

    private ImageView cell(int position) {
        // Only works for a position whose view holder is laid out; otherwise
        // findViewHolderForAdapterPosition returns null and this throws.
        return (ImageView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    /** Long-presses a cell as a user would and returns the context menu it opens. */
    private AlertDialog longPress(int position) {
        recycler.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // Idling the main looper runs any posted work before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsTitleAndOneCellPerIndexEntry() {
        assertEquals("Photos", ((Toolbar) grid.findViewById(R.id.toolbar)).getTitle());
        String[] index = grid.getResources().getStringArray(R.array.Gallery205550_photo_index_files);
        assertEquals(index.length, recycler.getAdapter().getItemCount());
        // Every index entry also has an attached child, so all cells fit on screen.
        assertEquals(index.length, recycler.getChildCount());
        assertNotNull(grid.findViewById(R.id.contentAdLayout));
    }

    @Test
    public void thumbnailsShowTheirOwnPhotoDecodedAsArgb8888() throws Exception {
        int[] colours = {0xC62828, 0x2E7D32, 0x1565C0};
        ImageView[] cells = {cell(0), cell(1), cell(2)};
        Thumbnails.await(cells);
        for (int i = 0; i < cells.length; i++) {
            Bitmap bitmap = ((BitmapDrawable) cells[i].getDrawable()).getBitmap();
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
            int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // A tolerance of 8 per channel absorbs JPEG error; green is not compared.
            assertEquals(Color.red(colours[i]), Color.red(pixel), 8);
            assertEquals(Color.blue(colours[i]), Color.blue(pixel), 8);
        }
        // A decode that arrives for a cell since bound to another photo is dropped.
        BitmapDrawable shown = (BitmapDrawable) cells[0].getDrawable();
        // cells[0] had its tag cleared when its own photo arrived, so a callback for FILES[1]
        // compares its path against null, fails, and leaves the drawable alone.
        new ImageLoadCallback(cells[0], PHOTOS + FILES[1]).onLoaded((BitmapDrawable) cells[1].getDrawable());
        assertSame(shown, cells[0].getDrawable());
    }

    @Test
    public void tapOpensViewerOnThatPhoto() {
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery205550_Content.class.getName(), started.getComponent().getClassName());
        // The viewer learns the tapped position from the index_position extra; -1 would mean it
        // was absent.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        AlertDialog menu = longPress(0);
        assertEquals("Photo", shadowOf(menu).getTitle());
        android.widget.Adapter items = shadowOf(menu).getAdapter();
        assertEquals(2, items.getCount());
        assertEquals("Set as wallpaper", items.getItem(0).toString());
        assertEquals("Share", items.getItem(1).toString());
    }

    @Test
    public void shareSendsTheAssetProviderUri() {
        // Item 1 of the menu on position 2 is Share.
        shadowOf(longPress(2)).clickOnItem(1);
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI is the provider authority plus the asset path, the same shape
        // FileAssetProviderTest reads from.
        assertEquals(Uri.parse("content://com.mivorio.dev674155.app786963.provider.FileAssetProvider/" + PHOTOS + FILES[2]),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperAsksForStoragePermissionFirst() {
        ShadowActivity activity = shadowOf(grid);
        shadowOf(longPress(0)).clickOnItem(0);
        // Without the permission, choosing wallpaper only requests it.
        assertArrayEquals(new String[]{WRITE}, activity.getLastRequestedPermission().requestedPermissions);

        // After a denial the rationale comes first: Cancel only closes it, OK asks again.
        ShadowActivity.PermissionsRequest first = activity.getLastRequestedPermission();
        // With a rationale due, the next choice shows a rationale dialog instead of requesting.
        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(longPress(0)).clickOnItem(0);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel made no new request, so the last one is still the first.
        assertSame(first, activity.getLastRequestedPermission());
        shadowOf(longPress(0)).clickOnItem(0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, activity.getLastRequestedPermission());
        // OK's request uses request code 2, which the result below must repeat.
        assertEquals(2, activity.getLastRequestedPermission().requestCode);

        // The grant carries on with the photo that was pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Delivering the grant by hand resumes with the photo long-pressed at position 0 and
        // starts an ATTACH_DATA chooser.
        grid.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void wallpaperCopiesThePhotoToPicturesAndOffersItsMediaUri() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        shadowOf(longPress(1)).clickOnItem(0);
        // Two sets of the same photo insert two files.
        shadowOf(longPress(1)).clickOnItem(0);

        List<String> copies = insertedPaths();
        assertEquals(2, copies.size());
        assertTrue(copies.get(0).endsWith(File.separator + "wallpaper.jpg"));
        // The second copy gets a numeric suffix instead of overwriting wallpaper.jpg.
        assertTrue(copies.get(1).endsWith(File.separator + "wallpaper1.jpg"));
        for (String copy : copies) {
            // Each copy must hold the asset's bytes unchanged.
            assertArrayEquals(asset(FILES[1]), Files.readAllBytes(new File(copy).toPath()));
        }
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attached data is a MediaStore URI, identified by its media authority.
        assertEquals("media", attach.getData().getAuthority());
    }

    static List<String> insertedPaths() {
        // Collects the DATA path of every insert the shadow resolver recorded, in insert order.
        List<String> paths = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement insert
                : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            paths.add(values.getAsString(android.provider.MediaStore.Images.ImageColumns.DATA));
        }
        return paths;
    }

    @Test
    public void wallpaperChangeFromElsewhereShowsNoToast() {
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        // A receiver must be registered for WALLPAPER_CHANGED, yet a broadcast sent without any
        // wallpaper choice must show no toast.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(changed).isEmpty());
        grid.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }
}
