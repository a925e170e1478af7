// Stands for com.google.android.apps.muzei.api.provider.Artwork of Muzei's API (muzei-api), which no
// registry here serves: one artwork a source publishes, made with Artwork.Builder.
package com.google.android.apps.muzei.api.provider;

import android.net.Uri;

/**
 * This stub carries only a persistent URI, title, byline and web URI, while muzei-api's Artwork
 * also has fields such as token, attribution and metadata.
 */
public class Artwork {
    private final Uri persistentUri;
    private final String title;
    private final String byline;
    private final Uri webUri;

    private Artwork(Builder builder) {
        persistentUri = builder.persistentUri;
        title = builder.title;
        byline = builder.byline;
        webUri = builder.webUri;
    }

    public Uri getPersistentUri() {
        return persistentUri;
    }

    public String getTitle() {
        return title;
    }

    public String getByline() {
        return byline;
    }

    public Uri getWebUri() {
        return webUri;
    }

    public static class Builder {
        private Uri persistentUri;
        private String title;
        private String byline;
        private Uri webUri;

        public Builder persistentUri(Uri persistentUri) {
            this.persistentUri = persistentUri;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder byline(String byline) {
            this.byline = byline;
            return this;
        }

        public Builder webUri(Uri webUri) {
            this.webUri = webUri;
            return this;
        }

        public Artwork build() {
            return new Artwork(this);
        }
    }
}
