/*
 * Plays Muzei's side toward the app's art source provider through the ContentResolver. It first
 * calls the provider method request_load. It then lists every row the provider's cursor returns,
 * by its first five columns. Last, it opens the data stream of artwork 2, decodes it with
 * BitmapFactory and prints its byte count and pixel size.
 */
package com.galaxyparallax.cflowers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import java.io.InputStream;
import org.robolectric.RuntimeEnvironment;

/** Plays Muzei: asks the art source for a load, prints its artworks and opens one image. */
public class StartMuzei {
    public static void show() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri source = Uri.parse("content://com.galaxyparallax.cflowers.muzei");
        // The method is called before the query; the Bundle it returns is not used.
        resolver.call(source, "request_load", "true", null);
        System.out.println("Muzei source " + source + ":");
        // Column 0 is read as a long and columns 1 to 4 as strings, so the cursor needs at least
        // five columns. try-with-resources closes the cursor.
        try (Cursor c = resolver.query(source, null, null, null, null)) {
            while (c.moveToNext()) {
                System.out.println("  artwork " + c.getLong(0) + ": " + c.getString(1) + " | "
                        + c.getString(2) + " | " + c.getString(3) + " | " + c.getString(4));
            }
        }
        // ContentUris appends 2 as the last path segment of the source URI; the stream is read
        // fully before decoding.
        try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(source, 2))) {
            byte[] jpeg = in.readAllBytes();
            Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            System.out.println("  artwork 2 image: " + jpeg.length + " bytes of JPEG, "
                    + image.getWidth() + "x" + image.getHeight());
        }
    }
}
