// Stands for com.google.android.apps.muzei.api.provider.MuzeiArtProvider of Muzei's API (muzei-api),
// which no registry here serves: the ContentProvider an art source extends. Muzei, another app, talks
// to it through a ContentResolver: call(uri, "request_load", "true" or "false" (visible), null) asks
// for a load, query(uri) reads the published artworks (_id, persistent_uri, title, byline, web_uri)
// and openInputStream(content://authority/<_id>) opens one artwork's image.
package com.google.android.apps.muzei.api.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public abstract class MuzeiArtProvider extends ContentProvider {
    public static final String METHOD_REQUEST_LOAD = "request_load";

    private final List<Artwork> published = new ArrayList<Artwork>();

    @Override
    public boolean onCreate() {
        return true;
    }

    protected abstract void onLoadRequested(boolean visible);

    /** Replaces the published artworks with the given ones. */
    public final void setArtwork(List<Artwork> artwork) {
        synchronized (published) {
            published.clear();
            published.addAll(artwork);
        }
    }

    /** The artwork's image; by default what its persistent uri opens to. */
    protected InputStream openFile(Artwork artwork) throws IOException {
        return getContext().getContentResolver().openInputStream(artwork.getPersistentUri());
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_REQUEST_LOAD.equals(method)) {
            onLoadRequested(Boolean.parseBoolean(arg));
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Projection, selection and sort order are ignored, unlike in the real provider's database
        // query.
        MatrixCursor cursor = new MatrixCursor(
                new String[] {"_id", "persistent_uri", "title", "byline", "web_uri"});
        synchronized (published) {
            for (int i = 0; i < published.size(); i++) {
                Artwork a = published.get(i);
                // _id is the list index, so every setArtwork renumbers the artworks; the real
                // provider keeps them in a database with row ids.
                cursor.addRow(new Object[] {i, a.getPersistentUri(), a.getTitle(), a.getByline(),
                        a.getWebUri()});
            }
        }
        return cursor;
    }

    /** Opens artwork _id (the uri's last segment): its image, copied to a cache file, read-only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int id = (int) ContentUris.parseId(uri);
        Artwork artwork;
        synchronized (published) {
            artwork = published.get(id);
        }
        File file = new File(getContext().getCacheDir(), "muzei_" + id);
        try (InputStream in = openFile(artwork)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("artworks are published with setArtwork");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("artworks are published with setArtwork");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("artworks are published with setArtwork");
    }
}
