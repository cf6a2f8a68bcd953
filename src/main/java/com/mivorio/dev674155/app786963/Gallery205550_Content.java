/*
 * Shows the photos of one gallery as swipeable full-screen pages and lets the user toggle
 * captions, share a photo or set it as wallpaper. Each photo is a bundled asset listed in a
 * string-array resource, and the page index doubles as the array index everywhere. onCreate fixes
 * captionsShown and imageLoader before attaching PhotoPagerAdapter, which hands both to each new
 * page fragment and keeps weak references to live pages so the captions toggle can reach them.
 * Sharing copies the asset into internal storage and offers it through a FileProvider URI.
 * Wallpaper requests pass a storage-permission check, then copy the asset into public Pictures and
 * send it to a chooser, or set it directly; the wallpaperPending flag links that direct path to
 * the wallpaper-changed receiver.
 */
package com.mivorio.dev674155.app786963;

import android.Manifest.permission;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery205550_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * One checker is held statically, so every instance of this activity uses the same object.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Only the two unpinned styles are swapped; any other id from the parent passes through
        // unchanged.
        int overrideResId = super.getDetailOverridesResId();
        // Use the pinned variants in place of the unpinned ones
        if (overrideResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overrideResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overrideResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overrideResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overrideResId;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery205550_activity_title);
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" extra.
     */
    private boolean scrollToExtraIndex = true;

    /**
     * False in the lite flavor; it gates the wallpaper menu item, the context-menu entry and both
     * wallpaper-setting methods.
     */
    private boolean wallpaperEnabled = !BuildFlavor.isLite();
    private boolean shareEnabled = true;
    /**
     * Read by the captionsShown field initializer further down, which works because field
     * initializers run in textual order and this one comes first.
     */
    private boolean captionsEnabled = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery205550_activity_title);
        if (savedInstanceState != null) {
            // A saved state without the key falls back to captions shown (true), not to
            // captionsEnabled.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }
        // captionsShown and imageLoader must be set before the adapter is attached, because
        // getItem passes both to every new page fragment.
        imageLoader = ImageLoader.create(this);
        // Listen for wallpaper changes
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay paired.
        registerReceiver(wallpaperReceiver, wallpaperFilter);
	    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
		
	    // Converts 16dp into pixels for the gap between pages; at a display density of 2.0 this
	    // gives 32 px.
	    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (scrollToExtraIndex) {
            Bundle extras = getIntent().getExtras();
            int startIndex = -1;
            if (extras != null) {
                startIndex = extras.getInt("index_position", -1);
            }
            // The -1 default means the extra is absent, so the pager stays on page 0; the jump is
            // made without animation.
            if (startIndex != -1) {
                pager.setCurrentItem(startIndex, false);
            }
        }
        // The same banner call is repeated in onDelayedAdLoad for ads that load later.
        AdManager.showBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.Direction.UP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.showBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.Direction.UP);
    }

    /**
     * Builds an ACTION_SEND intent for the photo at index, or returns null when sharing is off,
     * the index has no photo, or anything in the copy fails. The asset is copied into the app's
     * internal files directory under a millisecond-timestamp name that keeps the extension, e.g.
     * "p1.png" becomes "12345.png", because receiving apps cannot read APK assets and need a
     * content URI.
     */
    private Intent buildShareIntent(int index) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            
            String path = getPhotoPath(index);
            if (!path.isEmpty()) {
                // The extension includes the dot, e.g. ".png".
                String ext = path.substring(path.lastIndexOf(".")); // the file extension
                String fileName = System.currentTimeMillis() + ext; // Timestamp-based file name
                File file = new File(getFilesDir(), fileName);
                
                try (InputStream is = getAssets().open(path);
                     FileOutputStream fos = new FileOutputStream(file)) {
    
                    byte[] buffer = new byte[1024];
                    int bytesRead;
    
                    // Copies in 1 KB chunks until read reports no more bytes.
                    while ((bytesRead = is.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, bytesRead);
                    }
    
                    // The authority is the package name plus ".provider" and has to match the
                    // authority the FileProvider is registered under, or getUriForFile throws and
                    // the method returns null.
                    Uri fileUri = FileProviderWrapper.getUriForFile(
                        this.getApplicationContext(),
                            this.getPackageName() + ".provider", file);
                    // Lets the receiving app open the content URI without its own storage access.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    return shareIntent;
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a system chooser; a null from buildShareIntent passes through, so
     * callers check before startActivity.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(index);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page index to its asset path, e.g. an entry "p1.jpg" at index 0 becomes
     * "Gallery205550/gallery_2/p1.jpg". An out-of-range index or a blank entry gives "", which
     * every caller treats as "no photo".
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        String[] photo_array = getResources().getStringArray(R.array.Gallery205550_photo_files);
        if (index >= 0 && index < photo_array.length) {
            if (!"".equals(photo_array[index])) {
                photoPath = "Gallery205550/gallery_2/" + photo_array[index];
            }
        }
        return photoPath;
    }

    /**
     * instantiateItem returns the fragment already held for that position or creates one, so this
     * works for pages not yet on screen. The bounds check keeps position + 1 from onPageScrolled
     * from going past the last page.
     */
    private void updateFragment(int index, boolean captionMode, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionsShown(captionMode, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While scrolling, both the current page and the one sliding in are kept in the same
        // caption mode.
        updateFragment(position, captionsShown, false);
        updateFragment(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        pager.d = null;
        // Re-syncs the newly selected page with the current caption mode, without animation.
        updateFragment(position, captionsShown, false);
    }

    /**
     * Current caption mode; it is read by getItem for each new page, so pages recreated later
     * follow the latest toggle.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Stays null until onCreate creates it, before the adapter can ask for pages.
     */
    private ImageLoader imageLoader = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is trimmed: captions is removed unless captionsEnabled, and wallpaper
        // is removed when wallpaperEnabled is off. Share is then added as an always-visible icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                // No captions available so remove menu item
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if(shareEnabled){
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Invert captionsShown mode and force the current view to update
                captionsShown = !captionsShown;
                // The current page animates its change and every other live page switches
                // instantly.
                int currItem = pager.getCurrentItem();
                updateFragment(currItem, captionsShown, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // References are cleared in destroyItem and may also be collected, so a null
                    // here is skipped. Pages without a live fragment get the new mode from getItem
                    // when they are rebuilt.
                    WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment page = (PhotoViewerFragment) fragment;
                    if (i != currItem && page != null) {
                        page.setCaptionsShown(captionsShown, false);
                    }
                }
                return true;
            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.set_as_wallpaper:
                // Setting a wallpaper first goes through the storage permission check, which calls
                // setWallpaper once access is available.
                requestStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches the same
     * literal 2.
     */
    private int storagePermissionRequest;

    /**
     * Runs setWallpaper at once if WRITE_EXTERNAL_STORAGE is granted. If the user denied it
     * before, a rationale dialog is shown first and its OK button makes the request. Otherwise the
     * permission is requested directly, and the answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        storagePermissionRequest = 2;
        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                // We've been denied once before.

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancel shares this listener, so only the positive button leads to a
                        // request.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery205550_Content.this,
                                    new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                    storagePermissionRequest);
                        }
                    }
                };

                showPermissionRationale(getString(R.string.file_save_permission_request), listener);
            } else {
                // Request the permission directly
                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // Permission already granted
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Both buttons use the same listener, which tells them apart through the which argument.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
        // Create the Need Permission dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener);
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());

                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Context items are told apart by group id (1 wallpaper, 3 share) because every item
            // id is 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = pager.getCurrentItem();
        if (pos != -1) {
            // Group 2 is consumed without any action; unknown groups fall through to super.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(pos);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Set true just before a direct WallpaperManager call and false again if it throws.
     * WallpaperSetReceiver shows the success toast only while it is true, so wallpaper changes
     * made elsewhere show no toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Takes the chooser path on API 9 and above or whenever WallpaperSupport prefers the chooser.
     * Only older devices set the asset stream directly through WallpaperManager.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserPreferred()) {
                setWallpaperViaIntent(index);
            } else {
                String photoPath = getPhotoPath(index);
                if (!photoPath.isEmpty()) {
                    try {
                        wallpaperPending = true;
                        // try-with-resources closes the asset stream once setStream returns or
                        // throws.
                        try (InputStream image = getResources().getAssets().open(photoPath)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(image);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo into public Pictures, looks up or creates its MediaStore entry, and offers
     * it through an ACTION_ATTACH_DATA chooser. If no media URI comes back, nothing happens. If no
     * activity can handle the chooser, it uses WallpaperSupport's fallback when one exists, or
     * sets the wallpaper directly as setWallpaper does.
     */
    private void setWallpaperViaIntent(int index) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(index);
            if (!photoPath.isEmpty()) {

                Uri imageUri = saveImageToPictures(index, wallpaperEnabled);
                Uri mediaUri = getMediaUri(Gallery205550_Content.this, new File(imageUri.getPath()));
                if (mediaUri != null) {
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(mediaUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // Grants the chosen app read and write access to the media URI.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // No activity to handle the chooser intent.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.startFallback(this);
                        } else {
                            try {
                                // Fall back to setting the wallpaper directly
                                if (!photoPath.isEmpty()) {
                                    try {
                                        wallpaperPending = true;
                                        try (InputStream image = getResources().getAssets().open(photoPath)) {
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(image);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ignore) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
     * content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI plus "/42". With no row but an existing
     * file, it inserts a row holding only DATA and returns the insert's URI. A missing file gives
     * null. The cursor is closed in finally on every path.
     */
    private static Uri getMediaUri(Context c, File image) {
        String path = image.getAbsolutePath();
        ContentResolver resolver = c.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
                if (image.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path);
                    return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Uri saveImageToPictures(int index, boolean useWallpaperNaming) {

        String path = getPhotoPath(index);
        if (!path.isEmpty()) {

            Uri uri = Uri.parse(path);
            if (uri != null) {
                String extension;
                String lastSegment = uri.getLastPathSegment();
                String filename = lastSegment;

                extension = filename.substring(filename.lastIndexOf("."));
                if (useWallpaperNaming) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File pictureDir;
                // DIRECTORY_PICTURES exists only from API 8, so older devices build the same path
                // by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "EXO Lyrics");
                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "EXO Lyrics");
                }
                if (!pictureDir.exists()) {
                    // Creates the folder and any missing parents on first use.
                    pictureDir.mkdirs();
                }
                String pictureUri = pictureDir.getAbsolutePath();
                if (pictureUri != null) {
                    pictureUri = buildUniqueFileUrl(pictureUri, filename, extension);
                }
                Uri fileUri = null;
                File file = null;
                if (pictureUri != null) {
                    fileUri = Uri.parse(pictureUri);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the APK; for a
                        // compressed one it throws an IOException, which is handled below.
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(path);
                        copyAssetToFile(assetFileDescriptor, file);

                        // Notify our media scanner to index the new file
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        // Asks the media scanner to index the new file so it appears in MediaStore
                        // and gallery apps.
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Without the whole copy, the media lookup finds no file and offers none.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUrl(String directory, String filename, String extension) {
        String generatedFilename = filename + extension;
        File file = new File(directory, generatedFilename);
        int count = 0;
        while (file.exists()) {
            count++;
            generatedFilename = filename + count + extension;
            file = new File(directory, generatedFilename);
        }
        return "file://" + directory + File.separator + generatedFilename;
    }

    /**
     * Streams the asset into the file in 8 KB buffered chunks. Both streams are closed in finally,
     * and any IOException is rethrown so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Receives ACTION_WALLPAPER_CHANGED through the filter registered in onCreate, and toasts
     * success only for a change this activity started directly.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * One instance serves both registerReceiver and unregisterReceiver, which need the same
     * object.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under "CaptionState", the key that onCreate and onRestoreInstanceState read
            // back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and true default as onCreate, and runs before the superclass
            // restore.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their saved
     * state. The extra map of weak references lets the activity reach the pages that are still
     * alive without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; cleared references stay in the map as empty entries.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count is the number of photo file entries. The titles and captions arrays
            // are indexed with the same position, so each needs at least as many entries.
            return 	getResources().getStringArray(R.array.Gallery205550_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] photo_files = resources.getStringArray(R.array.Gallery205550_photo_files);
                String[] photo_titles = resources.getStringArray(R.array.Gallery205550_photo_titles);
                String[] photo_captions = resources.getStringArray(R.array.Gallery205550_photo_captions);
                if (photo_files != null && photo_titles != null && photo_captions != null) {
                    // Each page receives the caption mode and image loader as they are at creation
                    // time; later toggles reach it only through setCaptionsShown.
                    return PhotoViewerFragment.newInstance("Gallery205550/gallery_2/" + photo_files[position],
                            photo_titles[position], photo_captions[position], captionsShown, imageLoader);
                }
            }
            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentWeakReference = fragments.get(position);
            if (fragmentWeakReference != null) {
                // Clearing the reference makes the captions loop skip a page that has been
                // destroyed.
                fragmentWeakReference.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already added for this position or creates one
            // through getItem; the map's reference is replaced either way.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> fragmentWeakReference = fragments.get(position);
                if (fragmentWeakReference != null) {
                    fragmentWeakReference.clear();
                }
                fragments.put(position, new WeakReference<>(fragment));
            }
            return object;
        }
    }

}
