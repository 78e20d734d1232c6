package com.obdaro.mlndata.content.impl;

/**
 * Content that can be shared with other apps.
 */
public interface Shareable {

    /** What a share hands on: a title and a link. */
    class Share {
        private final String title;
        private final String url;

        public Share(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
