package com.obdaro.mlndata.content;

/**
 * Marks what a list of resolved articles was read for (see kotlin.ResolvedContent).
 */
public interface FeedPathProvider {
}
