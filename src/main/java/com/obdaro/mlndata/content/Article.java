/*
 * Holds one article's title, link, author and media list, and hands out the media filtered by type
 * on each request.
 */
package com.obdaro.mlndata.content;

import com.obdaro.mlndata.content.impl.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class Article {
    private final String title;
    private final String link;
    private final String author;
    /**
     * Kept exactly as passed in and read on every getMedia call, so a null list makes getMedia
     * throw.
     */
    private final List<MediaItem> media;

    public Article(String title, String link, String author, List<MediaItem> media) {
        this.title = title;
        this.link = link;
        this.author = author;
        this.media = media;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * The article's media items of the given type, in their order.
     */
    public List<MediaItem> getMedia(MediaItem.MediaType type) {
        // A fresh list on each call, so callers may change it freely; no match gives an empty
        // list, e.g. asking for IMAGE when only AUDIO items exist.
        List<MediaItem> result = new ArrayList<>();
        for (MediaItem item : media) {
            if (item.getType() == type) {
                result.add(item);
            }
        }
        return result;
    }
}
