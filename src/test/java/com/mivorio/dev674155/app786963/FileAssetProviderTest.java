/*
 * Checks, through the app's ContentResolver, that the asset content provider serves a photo under
 * a URI made of its authority and the asset path: one metadata row, the JPEG type, and the same
 * bytes from both open calls. A missing asset must fail with FileNotFoundException whose message
 * names the URI.
 */
package com.mivorio.dev674155.app786963;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String BASE = "content://com.mivorio.dev674155.app786963.provider.FileAssetProvider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads the descriptor's stream to the end and closes it.
     */
    private static byte[] read(AssetFileDescriptor fd) throws Exception {
        try (InputStream in = fd.createInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void servesAPhotoWithItsNameSizeTypeAndBytes() throws Exception {
        Uri photo = Uri.parse(BASE + GalleryTest.PHOTOS + "photo_green.jpg");
        byte[] bytes = GalleryTest.asset("photo_green.jpg");
        // A null projection returns all columns; the row must carry the file name, byte size, MIME
        // type and a non-null DATA value.
        try (Cursor row = resolver.query(photo, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("photo_green.jpg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, row.getLong(row.getColumnIndex(MediaStore.MediaColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            assertFalse(row.isNull(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
        assertEquals("image/jpeg", resolver.getType(photo));
        assertArrayEquals(bytes, read(resolver.openAssetFileDescriptor(photo, "r")));
        assertArrayEquals(bytes, read(resolver.openTypedAssetFileDescriptor(photo, "image/*", null)));
    }

    @Test
    public void missingAssetThrowsWithTheFormattedMessage() {
        Uri missing = Uri.parse(BASE + GalleryTest.PHOTOS + "none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message is the fixed prefix followed by the full URI string.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }
}
