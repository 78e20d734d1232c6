package com.obdaro.android.mln.app.ui.stream.video

import android.content.Context
import android.view.TextureView
import android.view.ViewGroup
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

/**
 * One player shared by the views that show video: the player (built with the default track
 * selector and bandwidth meter), the TextureView it draws into and its caption state. Only one
 * view holds it at a time.
 */
class PlayerContainer(context: Context, val player: SimpleExoPlayer) {

    val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(context)
    private val trackSelector = player.trackSelector as DefaultTrackSelector
    val textureView = TextureView(context)

    /** Set when the player fails; the view that takes the container resets it. */
    var errored = false

    /** Captions start off; [toggleCC] turns them on and off. */
    var ccOn = false
        private set

    init {
        player.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                errored = true
            }
        })
    }

    /** The view the texture is shown in: setting it moves the texture there, below the view's other children. */
    var textureParent: ViewGroup? = null
        set(value) {
            if (value != field) {
                (textureView.parent as? ViewGroup)?.removeView(textureView)
                value?.addView(textureView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                field = value
            }
        }

    /** The controller showing this player; a new one takes the player from the old one. */
    var controller: PlayerControlView? = null
        set(value) {
            if (value != field) field?.player = null
            field = value
        }

    /** The playback position in ms; setting it seeks. */
    var currentPosition: Long
        get() = player.currentPosition
        set(value) = player.seekTo(value)

    /** The renderer index of the current media's caption track, or -1 without one. */
    val ccIndex: Int
        get() {
            val info = trackSelector.currentMappedTrackInfo ?: return -1
            return (0 until info.rendererCount).firstOrNull {
                info.getRendererType(it) == C.TRACK_TYPE_TEXT && info.getTrackGroups(it).length > 0
            } ?: -1
        }

    /** A view takes the container: the player draws into the texture again. */
    fun viewHolderAttached() {
        player.setVideoTextureView(textureView)
    }

    /** The view gives the container up: the texture leaves it. */
    fun viewHolderDetached() {
        textureParent = null
    }

    fun addListener(listener: Player.EventListener) = player.addListener(listener)

    fun removeListener(listener: Player.EventListener) = player.removeListener(listener)

    fun enableAudio() {
        player.volume = 1f
    }

    fun playing(): Boolean = player.isPlaying

    /** Turns captions on (the caption track's first group) or off. */
    fun toggleCC() {
        val index = ccIndex
        if (index < 0) return
        ccOn = !ccOn
        val groups = trackSelector.currentMappedTrackInfo!!.getTrackGroups(index)
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .setRendererDisabled(index, !ccOn)
                .setSelectionOverride(index, groups, DefaultTrackSelector.SelectionOverride(0, 0)))
    }
}
