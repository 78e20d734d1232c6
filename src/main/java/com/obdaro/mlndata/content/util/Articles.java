package com.obdaro.mlndata.content.util;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.impl.Shareable;

public final class Articles {
    private Articles() {
    }

    /**
     * What sharing an article hands on: its title and link.
     */
    public static Shareable.Share getShareData(Article article) {
        return new Shareable.Share(article.getTitle(), article.getLink());
    }
}
