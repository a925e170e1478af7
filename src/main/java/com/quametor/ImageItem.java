/*
 * Describes one image choice: either a drawable resource id with an index, or a url flagged as
 * url-backed. Each constructor sets only its own fields, leaving the others at their defaults.
 */
package com.quametor;

class ImageItem {
    private int resourceId;
    private int index;
    private String url = "";
    private boolean fromUrl;

    int getResourceId() {
        return resourceId;
    }

    ImageItem(int resourceId, int index) {
        this.resourceId = resourceId;
        this.index = index;
    }

    ImageItem(String url, boolean fromUrl) {
        this.url = url;
        this.fromUrl = fromUrl;
    }

    public boolean isFromUrl() {
        return fromUrl;
    }

    public String getUrl() {
        return url;
    }
}
