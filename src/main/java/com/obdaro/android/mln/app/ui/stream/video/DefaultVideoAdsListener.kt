package com.obdaro.android.mln.app.ui.stream.video

import com.google.android.exoplayer2.source.MediaSourceEventListener

/**
 * Listens to an ads media source; every callback does nothing unless overridden.
 */
interface DefaultVideoAdsListener : MediaSourceEventListener
