package com.obdaro.mlndata.content.uri;

/**
 * An in-app address ("mln://..."); two uris are equal when their text is.
 */
public abstract class MlnUri {
    public static final String SCHEME = "mln";

    private final String text;

    protected MlnUri(String path) {
        this.text = SCHEME + "://" + path;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MlnUri && text.equals(other.toString());
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
