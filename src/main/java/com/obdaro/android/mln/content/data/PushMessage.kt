package com.obdaro.android.mln.content.data

/**
 * One received push: a content alert, or a live-tile update when [isLiveTile].
 */
data class PushMessage(val id: String, val text: String, val isLiveTile: Boolean)
