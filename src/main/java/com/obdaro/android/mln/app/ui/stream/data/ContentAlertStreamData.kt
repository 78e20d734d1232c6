package com.obdaro.android.mln.app.ui.stream.data

import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.mlndata.content.uri.MlnUri

/**
 * The alert of the latest content push, leading to [uri].
 */
class ContentAlertStreamData(remover: StreamData.Remover, id: String, val uri: MlnUri) : AlertStreamData(remover, id) {
    override val isLiveTile = false

    override val subtitle: CharSequence
        get() = uri.toString()
}
