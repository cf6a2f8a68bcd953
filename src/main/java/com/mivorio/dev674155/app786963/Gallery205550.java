/*
 * Shows a grid of bundled photo thumbnails read from assets and lets the user open, share or set a
 * photo as wallpaper. onCreate sizes square columns from the display and sets up a GridAdapter.
 * Its ThumbnailHolders report taps to openPhoto and build a context menu whose item id is the
 * photo's position. onContextItemSelected sends that position either to sharing, through
 * FileAssetProvider URIs, or to the wallpaper path. The wallpaper path first makes sure
 * storage-write permission is held, resuming in onRequestPermissionsResult through
 * selectedPhotoIndex. It then either streams the asset straight to WallpaperManager, or copies it
 * into public Pictures, registers it with MediaStore and offers an attach-data chooser.
 */
package com.mivorio.dev674155.app786963;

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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery205550 extends MivorioActivity implements  ItemClickListener {
    /**
     * -1 means no theme has been resolved yet; onCreate resolves one only in that case.
     */
    int themeId = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Read by the rationale dialog's listener as its request code, so it is set before the
     * permission check that may show the dialog.
     */
    int pendingRequestCode;
    GridAdapter adapter;


    private final static int FILE_SAVE_PERMISSION_REQUEST = 2;
    /**
     * Remembers which photo a pending permission request is for, because
     * onRequestPermissionsResult receives no position.
     */
    private int selectedPhotoIndex;
    private int pendingIndex = -1;
    /**
     * Set true just before a direct WallpaperManager.setStream so WallpaperReceiver can show a
     * success toast. It is reset on IOException or once the toast has been shown.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
     * lifetime.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * False in the lite build flavor; this hides the wallpaper menu entry and turns every
     * wallpaper method into a no-op.
     */
    private final static boolean canSetWallpaper = !BuildFlavor.isLite();
    private final static boolean canShare = true;
    private static final MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 0 selects a linear list and 1 a spaced grid; any other value falls back to the linear list.
     */
    private int layoutMode = 1;


    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery205550_activity_title);
    }


    @Override
    protected void setContentView()  {
        setContentView(R.layout.photo_index_main);
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (themeId == -1 ) {
            themeId = ThemeHelper.resolveTheme(this);
        }
        setToolbarTitle(R.string.Gallery205550_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            // Column width starts at a third of the shorter screen side. For 1080x1920 that is
            // min(360, 640) = 360, giving 3 columns that stay 360 wide. For 1080x1000 it is
            // min(360, 333) = 333.
            columnWidth = Math.min(screenWidth / 3, screenHeight / 3);

            // Integer division rounds down, so the check below rounds up when there is a
            // remainder. For 1080/333 that is 3, and 3 < 3.24 makes it 4.
            columnCount = screenWidth / columnWidth;
            if (columnCount < (double)screenWidth / columnWidth) {
                columnCount++;
            }
            // Recomputed so the columns share the full width, e.g. 1080 / 4 = 270 pixels per
            // square cell.
            columnWidth = screenWidth / columnCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }


            recyclerView.setLayoutManager(layoutManager);
            // columnWidth is passed as the thumbnail size, so every cell is a square as wide as
            // one column.
            adapter = new GridAdapter(this, columnWidth, this);

            if (layoutMode == 1) {
                // Spacing is added only in grid mode; the linear list has none.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);

        // The same banner is shown again from onDelayedAdLoad.
        AdManager.showBanner(this, adLayout);
    }


    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }


    @Override
    protected boolean isDetailActivity() {
        return false;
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
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.showBanner(this, adLayout);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set by ThumbnailHolder.onCreateContextMenu. -1
        // is RecyclerView.NO_POSITION, so such items go to the superclass.
        int position = item.getItemId();
        if (position == -1) return super.onContextItemSelected(item);

        // Group ids 1 and 3 match those added in onCreateContextMenu. Group 2 is accepted but does
        // nothing, and any other group is passed up.
        switch (item.getGroupId()) {
            case 1:  // Set as wallpaper
                if (canSetWallpaper) {
                    // Both values are stored before branching, so the dialog listener and
                    // onRequestPermissionsResult can find the request code and the photo later.
                    pendingRequestCode = FILE_SAVE_PERMISSION_REQUEST;
                    selectedPhotoIndex = position;
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)
                    {
                        // True after the user has already denied once. The dialog then requests
                        // only on OK, and Cancel drops the action.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            String message = getString(R.string.file_save_permission_request);


                            final DialogInterface.OnClickListener listener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                ActivityCompat.requestPermissions(
                                                        Gallery205550.this,
                                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                            }
                                        }
                                    };

                            new AlertDialog.Builder(this).
                                    setMessage(message).
                                    setPositiveButton(android.R.string.ok, listener).
                                    setNegativeButton(android.R.string.cancel, listener).
                                    create().show();
                        } else {
                            ActivityCompat.requestPermissions(
                                    this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    FILE_SAVE_PERMISSION_REQUEST);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is set at once without a
                        // round trip.
                        setAsWallpaper(selectedPhotoIndex);
                    }
                }
                break;
            case 2:
                break;
            case 3:  // Share
                if (canShare) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("image/jpeg");
                    // An empty path, from a blank array entry, leaves the intent null so no
                    // chooser is started.
                    String path  = getPhotoPath(position);
                    if (!path.isEmpty()) {
                        // Points at FileAssetProvider, which strips the leading slash and serves
                        // the same asset path that getPhotoPath builds.
                        i.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("content://com.mivorio.dev674155.app786963.provider.FileAssetProvider/" + path));
                        i = Intent.createChooser(i, getString(R.string.share_using));
                    } else {
                        i = null;
                    }

                    if (i != null) {
                        startActivity(i);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, counts as a denial.
        boolean isResultOk = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case FILE_SAVE_PERMISSION_REQUEST: {
                if (isResultOk) {
                    // Uses the index saved in onContextItemSelected, since the result carries only
                    // the request code.
                    setAsWallpaper(selectedPhotoIndex);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * The index is an adapter position used directly on R.array.Gallery205550_photo_files. A blank
     * entry yields "", which every caller treats as no photo.
     */
    private String getPhotoPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery205550_photo_files);
        String path = "";
        if (!"".equals(photoFiles[index])) {
            path = "Gallery205550/gallery_2/" +
                    photoFiles[index];
        }
        return path;
    }


    private void setAsWallpaper(int index) {
        if (canSetWallpaper) {
            // On Gingerbread and later, or when the chooser is preferred, the copy-and-chooser
            // path runs. Only older devices without that preference stream the asset directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserPreferred()) {
                setAsImage(index);
            } else  {
                String path = getPhotoPath(index);
                if (!path.isEmpty()) {
                    try {
                        // Set before setStream, because setting the wallpaper sends
                        // ACTION_WALLPAPER_CHANGED and the receiver must see the flag to show its
                        // toast.
                        wallpaperPending = true;
                        AssetManager am = getResources().getAssets();
                        // try-with-resources closes the asset stream even when setStream throws.
                        try (InputStream is = am.open(path)) {
                            WallpaperManager wm = WallpaperManager.getInstance(Gallery205550.this);
                            wm.setStream(is);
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


    private void setAsImage(int index) {
        if (canSetWallpaper) {
            String path = getPhotoPath(index);
            if (!path.isEmpty()) {
                // Copies the asset into public Pictures as a file such as wallpaper.jpg. The
                // chooser needs a MediaStore content URI, which findOrInsertMediaUri derives from
                // that file's path.
                Uri wallpaperUri = buildCopyUri(index, canSetWallpaper);
                File w = new File(wallpaperUri.getPath());
                Uri destinationUri = findOrInsertMediaUri(this, w);

                // Null when no MediaStore row matches and the copied file does not exist, for
                // example after a failed copy deleted it.
                if (destinationUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(destinationUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Lets whichever app is picked read and write the MediaStore item it is
                    // handed.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // Reached when no app handles ACTION_ATTACH_DATA. The code then uses
                        // WallpaperSupport's fallback if there is one, or else streams the asset
                        // directly as setAsWallpaper does on old devices.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.startFallback(this);
                        } else {
                            try {
                                if (!path.isEmpty()) {
                                    wallpaperPending = true;
                                    AssetManager am = getResources().getAssets();
                                    try (InputStream is = am.open(path)) {
                                        WallpaperManager wm = WallpaperManager.getInstance(
                                                Gallery205550.this);
                                        wm.setStream(is);
                                    }
                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException e2) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                            }
                            catch (NullPointerException e1) {}
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the content URI of the MediaStore image whose DATA column equals the file's absolute
     * path, e.g. id 42 gives EXTERNAL_CONTENT_URI/42. If no row matches but the file exists, a new
     * row is inserted. Otherwise it returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();

        // Check if uri already exists
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] { path }, null);
        try {
            // moveToFirst is false for an empty result; only the first matching row is used.
            if(cursor != null && cursor.moveToFirst()){
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
            }
            else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, path);
                // The insert result is returned as it is, so a failed insert also gives null.
                return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            // Runs on every return path, including the insert branch.
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private Uri buildCopyUri(int photoIndex, boolean forWallpaper) {
        String source = getPhotoPath(photoIndex);
        if (!source.isEmpty()) {
            Uri sourceUri = Uri.parse(source);
            if (sourceUri != null) {
                String fileName = sourceUri.getLastPathSegment();
                // For "Gallery205550/gallery_2/sunset.jpg" the last segment is "sunset.jpg" and
                // ext becomes ".jpg".
                String ext = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper copies are always renamed "wallpaper" plus the original extension;
                // other copies keep their own name.
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                File home;
                // getExternalStoragePublicDirectory exists from Froyo on; older devices build the
                // same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    home = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "EXO Lyrics");

                } else {
                    home = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "EXO Lyrics");
                }

                // Creates the folder and any missing parents the first time a copy is made.
                if (!home.exists()) {
                    home.mkdirs();
                }

                String destinationUrl = null;
                String path = home.getAbsolutePath();
                if (path != null) {
                    // Gives a name that is not yet taken in the folder, so earlier copies are
                    // never overwritten.
                    destinationUrl = uniqueFileUrl(path, fileName, ext);
                }
                Uri destinationUri = null;
                File destinationFile = null;
                if (destinationUrl != null) {
                    destinationUri = Uri.parse(destinationUrl);
                    if (destinationUri != null) {
                        destinationFile = new File(destinationUri.getPath());
                    }
                }

                if (destinationFile != null) {
                    try {
                        AssetFileDescriptor inputFd = getResources().getAssets().openFd(source);
                        // copyAsset closes both streams, and on failure it rethrows so the catch
                        // below can clean up.
                        copyAsset(inputFd, destinationFile);
                        Intent scanIntent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Without the whole copy, the media lookup finds no file and offers none.
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // Returned even when the copy failed, in which case the file it names has been
                // deleted.
                return destinationUri;
            }
        }
        return null;
    }


    /**
     * Returns a file uri of the form "file://[directory]/[fileNameRoot][n][extension]", where
     * the optional counter n makes the file name unique within the directory.
     * @param directory the directory for the file. Must be valid.
     * @param fileNameRoot the root filename to use
     * @param extension the extension for the filename, including the dot
     * @return the file url within the specified parameters, unique within the directory
     */
    private static String uniqueFileUrl(String directory, String fileNameRoot, String extension) {
        // The first candidate has no counter, e.g. "wallpaper.jpg".
        String filename = fileNameRoot + extension;
        File f = new File(directory, filename);

        int increment = 0;
        while (f.exists()) {
            increment++;
            filename = fileNameRoot + increment + extension;
            f = new File(directory, filename);
        }
        return "file://" + directory + File.separator + filename;
    }


    /**
     * Copies the bytes of an asset to a file. Closes both streams.
     * @param inputFd the asset to read
     * @param outputFile the file to write
     * @throws IOException on an IO error
     */
    private static void copyAsset(AssetFileDescriptor inputFd, File outputFile)
            throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The asset is copied in 8 KB chunks.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(inputFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            for (;;) {
                int count = in.read(buffer);
                // read returns -1 only at end of stream; any other count, even 0, is written out.
                if (count == -1) {
                    break;
                }
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so buildCopyUri deletes the partial file and shows its failure toast.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered output stream flushes its last buffer; without it, the
                    // tail of the file could be lost.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Opens the detail activity by loading its class by name and passes the position as
     * "index_position". If the class cannot be found, the tap silently does nothing.
     */
    @Override
    public final void openPhoto(int index) {
        Intent intent = null;
        Class<?> cls;
        try {
            cls = Class.forName("com.mivorio.dev674155.app786963.Gallery205550_Content");
            intent = new Intent(this, cls);
            // CLEAR_TOP brings an existing instance of the detail activity forward instead of
            // stacking another on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        }
        catch(ClassNotFoundException e) {}
    }


    /**
     * Creates one square thumbnail cell per entry of R.array.Gallery205550_photo_index_files. A
     * cell's position is also the index that getPhotoPath looks up in the photo_files array.
     */
    public static final class GridAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        String[] photoNames;
        private int thumbnailSize;
        private final LayoutInflater inflater;
        Resources resources;

        int photoFilesArrayId = R.array.Gallery205550_photo_index_files;
        private ItemClickListener clickListener;

        public GridAdapter(Context context, int thumbnailSize,
                           ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Read once in the constructor, so the item count is fixed for the adapter's lifetime.
            photoNames = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the column width, so its ImageView is sized as a square of that
            // many pixels.
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder vh = (ThumbnailHolder)holder;
            if (vh != null && vh.thumbnail != null) {

                // Uses the same asset folder as getPhotoPath, so thumbnails and shared or
                // wallpaper files come from one place.
                final String photoPath =
                        "Gallery205550/gallery_2/" + photoNames[position];

                ImageLoadCallback callback = new ImageLoadCallback(vh.thumbnail, photoPath);
                // The tag records which path this recycled view is waiting for. It is cleared when
                // load returns a drawable at once; otherwise the callback is given the view and
                // the path.
                vh.thumbnail.setTag(photoPath);
                BitmapDrawable d = imageLoader.load(photoPath, callback);
                if (d != null) {
                    vh.thumbnail.setImageDrawable(d);
                    vh.thumbnail.setTag(null);
                }
            }
        }


        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailHolder(View v, int thumbnailSize, ItemClickListener clickListener) {
                super(v);
                this.clickListener = clickListener;
                v.setOnClickListener(this);
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    ViewGroup.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }
            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The current adapter position is passed on, and openPhoto sends it as
                    // "index_position".
                    int index = getAdapterPosition();
                    clickListener.openPhoto(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // The item id is the cell position. Group ids 1 and 3 are the values
                    // onContextItemSelected switches on.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }


    /**
     * An inner class, so it can read and clear the activity's wallpaperPending. A wallpaper change
     * while the flag is false shows no toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
