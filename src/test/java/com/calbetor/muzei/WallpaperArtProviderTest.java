/*
 * Drives the art provider behind this content URI through the application's ContentResolver, the
 * way a client would. A provider call asks for a load and passes a visibility flag, a query then
 * lists the artworks, and openInputStream reads one artwork by its row id. The visible case
 * expects eight rows with fixed text columns, and a third artwork that decodes as a 128x128 JPEG.
 * The hidden case expects no rows.
 */
package com.calbetor.muzei;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays Muzei's part: asks the registered source for a load, reads and opens its artworks. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperArtProviderTest {
    private final Uri uri = Uri.parse("content://com.galaxyparallax.cflowers.muzei");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The flag is sent as the string "true" or "false" in the call's arg. The query runs only
     * after the call returns, so it sees what that call published. The caller must close the
     * returned cursor.
     */
    private Cursor load(boolean visible) {
        resolver.call(uri, "request_load", String.valueOf(visible), null);
        return resolver.query(uri, null, null, null, null);
    }

    @Test
    public void visibleLoadPublishesTheEightImages() throws Exception {
        long third;
        try (Cursor c = load(true)) {
            assertEquals(8, c.getCount());
            while (c.moveToNext()) {
                // Column 1 holds the asset path, numbered by cursor position, so row 2 must be
                // texture/a2.jpg.
                assertEquals("texture/a" + c.getPosition() + ".jpg", c.getString(1));
                assertEquals("Crystal Flowers", c.getString(2));
                assertEquals("APPS BY NORTHWIND", c.getString(3));
                assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID_2",
                        c.getString(4));
            }
            // Column 0 is the row id; appending it to the provider URI addresses that one artwork.
            c.moveToPosition(2);
            third = c.getLong(0);
        }
        byte[] jpeg;
        try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(uri, third))) {
            jpeg = in.readAllBytes();
        }
        // The first two bytes, read big-endian, must form the JPEG start-of-image marker FFD8.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(128, image.getWidth());
        assertEquals(128, image.getHeight());
        int pixel = image.getPixel(64, 64);
        // Shifting by 16, 8 and 0 and masking with 0xFF takes the red, green and blue channels of
        // the pixel. The delta of 12 allows for JPEG loss.
        assertEquals(0xE0, pixel >> 16 & 0xFF, 12);
        assertEquals(0xD0, pixel >> 8 & 0xFF, 12);
        assertEquals(0x30, pixel & 0xFF, 12);
    }

    @Test
    public void loadWhileNotVisiblePublishesNothing() {
        try (Cursor c = load(false)) {
            assertEquals(0, c.getCount());
        }
    }
}
