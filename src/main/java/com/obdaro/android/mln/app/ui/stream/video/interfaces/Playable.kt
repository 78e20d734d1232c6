package com.obdaro.android.mln.app.ui.stream.video.interfaces

import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer

/**
 * A view that plays its media in a shared [PlayerContainer] it is handed.
 */
interface Playable {
    fun setPlayerContainer(playerContainer: PlayerContainer, autoPlay: Boolean, withAudio: Boolean)

    fun playMedia()

    fun resumeMedia(playerContainer: PlayerContainer, autoPlay: Boolean = false)

    fun pauseMedia()

    /** Stops the player and gives the container up. */
    fun removePlayer()
}
