package com.obdaro.mlndata.content.kotlin

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.FeedPathProvider

/**
 * Wrapper data object that contains the resolved list of articles [content] and
 * provides access to the [provider] for those articles.
 */
data class ResolvedContent<PROVIDER: FeedPathProvider>(
        val provider: PROVIDER,
        val content: List<Article>)
