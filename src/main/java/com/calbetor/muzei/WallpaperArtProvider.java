/*
 * Serves a fixed list of eight artworks to Muzei, each backed by a bundled asset from
 * texture/a0.jpg to texture/a7.jpg. onCreate builds the list once, with the app name as title and
 * a shared byline and web link. onLoadRequested hands the list over only when visible, and
 * openFile opens the asset named by the artwork's persistent URI.
 */
package com.calbetor.muzei;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.quametor.AppConstants;
import com.galaxyparallax.cflowers.R;
import com.google.android.apps.muzei.api.provider.Artwork;
import com.google.android.apps.muzei.api.provider.MuzeiArtProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WallpaperArtProvider extends MuzeiArtProvider {

    private AssetManager assets;
    private List<Artwork> artworks;
    private String packageName;

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // Without a context no fields are set and the provider reports failure.
        if (context == null) {
            return false;
        }

        assets = context.getAssets();
        artworks = new ArrayList<Artwork>();
        packageName = context.getPackageName();

        for (int i = 0; i < 8; i++) {
            artworks.add(new Artwork.Builder()
                    .persistentUri(Uri.parse("texture/a" + i + ".jpg"))
                    .title(context.getString(R.string.app_name))
                    .byline(AppConstants.getAppsByLabel())
                    .webUri(Uri.parse(AppConstants.getDeveloperStoreUrl(packageName)))
                    .build());
        }

        return super.onCreate();
    }

    @Override
    protected void onLoadRequested(boolean visible) {
        if (visible) {
            setArtwork(artworks);
        }
    }

    @Override
    protected InputStream openFile(Artwork artwork) throws IOException {
        InputStream stream = null;
        String filePath = artwork.getPersistentUri().getPath();
        // A null path leaves the stream null, and it is returned as is.
        if (filePath != null) {
            stream = assets.open(filePath);
            // each asset starts with as many leading bytes as the package name is long
            stream.skip(packageName.length());
        }

        return stream;
    }
}
