package com.obdaro.android.mln.app.ui.stream.data

import com.ixrotor.android.mln.streams.adapter.StreamData

/**
 * The alert of the latest live-tile push.
 */
class LiveTileStreamData(remover: StreamData.Remover, id: String) : AlertStreamData(remover, id) {
    override val isLiveTile = true

    override val subtitle: CharSequence? = null
}
