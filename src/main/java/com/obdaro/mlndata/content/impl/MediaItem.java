/*
 * Pairs a media type (image, video or audio) with an entry holding its URL; Article.getMedia
 * filters on this type.
 */
package com.obdaro.mlndata.content.impl;

import androidx.annotation.Nullable;

public class MediaItem {
    public enum MediaType { IMAGE, VIDEO, AUDIO }

    private final MediaType type;
    private final Entry entry;

    public MediaItem(MediaType type, Entry entry) {
        this.type = type;
        this.entry = entry;
    }

    public MediaType getType() {
        return type;
    }

    /**
     * May be null, so check the entry before reading its URL.
     */
    @Nullable
    public Entry getEntry() {
        return entry;
    }

    public static class Entry {
        private final String url;

        public Entry(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
