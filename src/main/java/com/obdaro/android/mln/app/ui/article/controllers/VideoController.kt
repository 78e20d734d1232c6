/*
 * Binds one article's video to a card, showing a still image until a shared PlayerContainer plays
 * the first video URL, optionally wrapped with a VAST pre-roll. bind stores the article, the video
 * URL and a fresh ad mediator and loads the still. setActive(true) starts the ad request, and
 * setPlayerContainer wires the player, controller and listeners into this card's views. playMedia
 * builds the content source and prepares the player. The ad callback and playMedia both read and
 * write mediaSource, vastUri and adMediaBits, so whichever of them runs second decides which
 * source the player ends up prepared with; pauseMedia, removePlayer and unbind tear this state
 * down.
 */
package com.obdaro.android.mln.app.ui.article.controllers

import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.ui.stream.video.DefaultVideoAdsListener
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.interfaces.Playable
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.web.ArticleStreamActivity
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.util.Articles
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.squareup.picasso.Picasso

import java.io.IOException
import java.util.Formatter
import java.util.Locale
import java.util.NoSuchElementException

import pl.droidsonroids.gif.GifImageView

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

/**
 * Implements Playable so a stream can hand it a player. Each view is resolved when the controller
 * is built, and a missing view or a view of the wrong type throws IllegalStateException naming the
 * resource entry, so a layout mismatch fails at once and not at first use.
 */
class VideoController(
        nativeView: View
) : NativeController(nativeView), Playable {

    /**
     * Assigned in bind and read by requestVastAd, so the card must be bound before setActive(true)
     * is called, or the lateinit read throws.
     */
    private lateinit var videoAdMediator: AdMediator<AdResponse.Video>
    /**
     * Kept so unbind can cancel a pending ad request before its callback can prepare a player that
     * has already been removed.
     */
    private var adSubscription: Subscription? = null

    /**
     * The safe cast turns both a missing view and a view of another type into null, and the elvis
     * throw catches both.
     */
    private val constraintLayout: ConstraintLayout = nativeView.findViewById<View>(R.id.constraint_layout) as? ConstraintLayout
            ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.constraint_layout)} and type ${ConstraintLayout::class.java.simpleName}")
    private val videoFrame: AspectRatioFrameLayout = nativeView.findViewById<View>(R.id.video_frame) as? AspectRatioFrameLayout
            ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.video_frame)} and type ${AspectRatioFrameLayout::class.java.simpleName}")
    private val subtitleView: SubtitleView = videoFrame.findViewById<View>(R.id.subtitle_view) as? SubtitleView
            ?: throw IllegalStateException("Unable to find view with id ${videoFrame.resources.getResourceEntryName(R.id.subtitle_view)} and type ${SubtitleView::class.java.simpleName}")
    /**
     * Only a null check is needed here because any View type can serve as the shutter.
     */
    private val shutter: View = videoFrame.findViewById<View>(R.id.shutter)
            ?: throw IllegalStateException("Unable to find view with id ${videoFrame.resources.getResourceEntryName(R.id.shutter)} and type ${View::class.java.simpleName}")
    private val errorGroup: Group = nativeView.findViewById<View>(R.id.error_group) as? Group
            ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.error_group)} and type ${Group::class.java.simpleName}")
    private val errorGifView: GifImageView = nativeView.findViewById<View>(R.id.error_gif_surface) as? GifImageView
            ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.error_gif_surface)} and type ${GifImageView::class.java.simpleName}")
    private val errorFace: TextView = nativeView.findViewById<View>(R.id.error_sad_face) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.error_sad_face)} and type ${TextView::class.java.simpleName}")
    private val errorMessage: TextView = nativeView.findViewById<View>(R.id.error_message) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.error_message)} and type ${TextView::class.java.simpleName}")
    private val controllerView: PlayerControlView = nativeView.findViewById<View>(R.id.controller) as? PlayerControlView
            ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.controller)} and type ${PlayerControlView::class.java.simpleName}")
    private val durationView: TextView = controllerView.findViewById<View>(R.id.duration) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${controllerView.resources.getResourceEntryName(R.id.duration)} and type ${TextView::class.java.simpleName}")
    private val ccButton: ImageButton = controllerView.findViewById<View>(R.id.closed_caption) as? ImageButton
            ?: throw IllegalStateException("Unable to find view with id ${controllerView.resources.getResourceEntryName(R.id.closed_caption)} and type ${ImageButton::class.java.simpleName}")
    private val fullscreenButton: ImageView = controllerView.findViewById<View>(R.id.fullscreen_button) as? ImageView
            ?: throw IllegalStateException("Unable to find view with id ${controllerView.resources.getResourceEntryName(R.id.fullscreen_button)} and type ${ImageView::class.java.simpleName}")
    private val nextButton = controllerView.findViewById<View>(R.id.next) as? ImageButton
            ?: throw IllegalStateException("Unable to find view with id ${controllerView.resources.getResourceEntryName(R.id.next)} and type ${ImageButton::class.java.simpleName}")

    /**
     * Kotlin runs init blocks and property initializers in source order, so this block must stay
     * below nextButton; moved above it, the block would read a property that is not yet assigned.
     */
    init {
        nextButton.visibility = View.GONE
    }

    private val prevButton = controllerView.findViewById<View>(R.id.previous) as? ImageButton
            ?: throw IllegalStateException("Unable to find view with id ${controllerView.resources.getResourceEntryName(R.id.previous)} and type ${ImageButton::class.java.simpleName}")

    init {
        prevButton.visibility = View.GONE
    }

    private val playButton: ImageView = controllerView.findViewById<View>(R.id.exo_play) as? ImageView
            ?: throw IllegalStateException("Unable to find view with id ${controllerView.resources.getResourceEntryName(R.id.exo_play)} and type ${ImageView::class.java.simpleName}")
    private val pauseButton: ImageView = controllerView.findViewById<View>(R.id.exo_pause) as? ImageView
            ?: throw IllegalStateException("Unable to find view with id ${controllerView.resources.getResourceEntryName(R.id.exo_pause)} and type ${ImageView::class.java.simpleName}")

    /**
     * The pause icon starts visible; the player listener and showController swap it with the play
     * icon as the state changes.
     */
    init {
        pauseButton.visibility = View.VISIBLE
    }

    /**
     * Passed to every buildAdMediaBits call, and also used by setActive to clear the ad overlay
     * and by onTracksChanged to show or hide it.
     */
    val adViewBits = ExoUtils.AdViewBits(
            nativeView.findViewById<View>(R.id.ad_overlay) as? FrameLayout
                    ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.ad_overlay)} and type ${FrameLayout::class.java.simpleName}"),
            R.id.ad_overlay,
            constraintLayout,
            R.id.video_frame,
            constraintLayout
    )

    private val videoSpinner: ProgressBar = nativeView.findViewById<View>(R.id.video_spinner) as? ProgressBar
            ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.video_spinner)} and type ${ProgressBar::class.java.simpleName}")

    private val stillGroup: Group = nativeView.findViewById<View>(R.id.still_group) as? Group
            ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.still_group)} and type ${Group::class.java.simpleName}")
    private val stillView: ImageView = nativeView.findViewById<View>(R.id.still_image) as? ImageView
            ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.still_image)} and type ${ImageView::class.java.simpleName}")
    private val stillIcon: ImageView = nativeView.findViewById<View>(R.id.still_play_icon) as? ImageView
            ?: throw IllegalStateException("Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.still_play_icon)} and type ${ImageView::class.java.simpleName}")

    /**
     * One buffer and formatter are shared by every duration refresh, and the formatter keeps the
     * locale that was the default when the controller was built.
     */
    private val formatBuilder: StringBuilder = StringBuilder()
    private val formatter: Formatter = Formatter(formatBuilder, Locale.getDefault())

    private var article: Article? = null
    private var subcategory: Subcategory? = null

    private var playerContainer: PlayerContainer? = null

    /**
     * Lets setActive ignore repeated calls with the same value, so a second activation does not
     * send a second ad request.
     */
    private var isActive: Boolean = false

    /**
     * First video URL of the bound article, or null when it has none; playMedia shows the error
     * view in that case.
     */
    private var mediaSourceUrl: String? = null
    /**
     * Set only when an ad response succeeds; requestVastAd skips a new request while it is
     * non-null, and playMedia wraps the content source with it.
     */
    private var vastUri: Uri? = null
    /**
     * Built by playMedia; non-null means playback was started on this card, which resumeMedia and
     * the ad callbacks check before they use it.
     */
    private var mediaSource: MediaSource? = null
    /**
     * Holds the ads loader and the ads-wrapped source; it is released before each replacement and
     * in unbind.
     */
    private var adMediaBits: ExoUtils.AdMediaBits? = null

    /**
     * Stores the article and subcategory for later event recording, builds the ad mediator and
     * loads the still image. It does not touch the player; playback waits for setPlayerContainer
     * and playMedia.
     */
    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)

        this.article = article
        this.subcategory = subcategory

        configureTitle(this.titleView, article.title)

        // The ad size uses the full device screen width from system resources, not this view's
        // width, with a 16:9 height in integer math: 1080 px wide gives 1080 * 9 / 16 = 607.
        val adTargeting = AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation())
        val width = Resources.getSystem().displayMetrics.widthPixels
        val height = width * 9 / 16
        // A new mediator is created on each bind and replaces the one from the previous article.
        videoAdMediator = MobileLocalNews.getAdModule().manager
                .createVideoMediator(ContextId.MEDIA, adTargeting.copy(size = AdTargeting.Size(width, height)))

        val context = nativeView.context
        // The first image media item gives the still; with no image, the default still string
        // resource is used.
        val imageUrl = article
                .getMedia(MediaItem.MediaType.IMAGE)
                .firstOrNull()
                ?.entry
                ?.url
                ?: context.getString(R.string.default_video_still)

        mediaSourceUrl = article
                .getMedia(MediaItem.MediaType.VIDEO)
                .firstOrNull()
                ?.entry
                ?.url

        // Picasso loads in the background and shows the placeholder until then, so bind returns
        // before the still appears.
        Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.image_placeholder)
                .into(stillView)
    }

    /**
     * Returns early when the state does not change. Deactivating clears the ad overlay and pauses,
     * and activating starts the pre-roll request; isActive is updated only after the transition
     * has run.
     */
    override fun setActive(shouldBeActive: Boolean) {
        super.setActive(shouldBeActive)

        if (shouldBeActive == isActive) return

        if (!shouldBeActive) {
            adViewBits.clearOverlay()
            pauseMedia()
        } else {
            requestVastAd()
        }

        isActive = shouldBeActive
    }

    /**
     * The player is detached first, then the ad request is cancelled so its callback cannot
     * prepare a source afterwards, and only then are the source fields cleared and the ads loader
     * released.
     */
    override fun unbind() {
        super.unbind()

        removePlayer()

        adSubscription?.unsubscribe()
        adSubscription = null

        mediaSource = null
        mediaSourceUrl = null
        vastUri = null

        adMediaBits?.release()
        adMediaBits = null
    }

    /**
     * isCardMode and cardModePaddingView come from the base controller. In card mode, taps on the
     * still and on the whole card go to footerListener. Leaving card mode clears only the root
     * listener; the still keeps its listener until setPlayerContainer or removePlayer replaces it.
     */
    override fun setCardMode(shouldBeCard: Boolean, footerListener: View.OnClickListener) {
        if (shouldBeCard == isCardMode) return

        if (shouldBeCard) {
            cardModePaddingView.visibility = View.VISIBLE
            stillView.setOnClickListener(footerListener)
            nativeView.setOnClickListener(footerListener)
        } else {
            cardModePaddingView.visibility = View.GONE
            nativeView.setOnClickListener(null)
        }

        isCardMode = shouldBeCard
    }

    /**
     * A container that differs from the held one replaces it. In both cases the container is then
     * wired to this card: texture, event listener, controller, taps and audio.
     */
    override fun setPlayerContainer(playerContainer: PlayerContainer, autoPlay: Boolean, withAudio: Boolean) {
        Timber.d("Setting playerContainer in ${article?.title}")
        if (this.playerContainer != playerContainer) {
            this.playerContainer = playerContainer
        } else {
            Timber.d("Held playerContainer is the same as the new one.")
            stillView.setOnClickListener {
                resumeMedia(playerContainer)
            }
        }

        // The texture view is placed in videoFrame, and taps on it run controllerListener, which
        // refreshes the CC button and shows the controller.
        playerContainer.viewHolderAttached()
        playerContainer.textureParent = videoFrame
        playerContainer.addListener(playerEventListener)
        playerContainer.controller = controllerView
        playerContainer.textureView.setOnClickListener(controllerListener)
        playerContainer.enableAudio()

        fullscreenButton.setOnClickListener {
            launchFullscreen()
        }

        // The controller view drives the same player instance that the container holds.
        controllerView.player = playerContainer.player

        val player = playerContainer.player
        // videoListener adjusts the frame's aspect ratio and hides the shutter on the first frame,
        // and caption cues are rendered into subtitleView.
        player.addVideoListener(videoListener)
        player.addTextOutput(subtitleView)

        // This replaces any listener set earlier in this method, so a tap on the still always
        // hides it and starts playback.
        stillView.setOnClickListener {
            showStill(false)
            playMedia()
        }

        if (autoPlay) playMedia()
    }

    /**
     * Builds the content source, wraps it with the ad source when a VAST URI is known, prepares
     * the player and starts it. When playWhenReady is already true, it only hides the controller
     * and still, so a repeated call does not restart the video.
     */
    override fun playMedia() {
        if (playerContainer?.player?.playWhenReady == true) {
            showController(false)
            showStill(false)
            Timber.e("called play media but already playing")
            return
        }

        // Local copies of the mutable properties allow smart casts in the null check below.
        val subcategory = subcategory
        val mediaSourceUrl = mediaSourceUrl
        if (subcategory != null && mediaSourceUrl != null) {
            // A view event is recorded only when both the subcategory and a video URL are known,
            // and the title falls back to the URL when no article title exists.
            recordViewEvent(subcategory.parent, subcategory, article?.title ?: mediaSourceUrl, MediaItem.MediaType.VIDEO)
        }

        showController(false)
        // The source is rebuilt from the URL on every call, so each play prepares a fresh source
        // instead of reusing the old one.
        val mediaSource = mediaSourceUrl?.let { ExoUtils.buildMediaSource(titleView.context, it) }
        this.mediaSource = mediaSource
        val vastUri = vastUri

        // The ads source is built only when both the content source and a VAST URI exist.
        // Otherwise playback falls back to the plain content source. A previous ad loader is
        // released before it is replaced.
        adMediaBits?.release()
        adMediaBits = if (mediaSource == null || vastUri == null) null else {
            ExoUtils.buildAdMediaBits(titleView.context, mediaSource, vastUri, adViewBits, playerContainer?.bandwidthMeter, adEventListener)
                    .apply { adsMediaSource.addEventListener(Handler(Looper.getMainLooper()), adsListener) }
        }

        // The ads-wrapped source wins whenever it was built; otherwise the plain content source is
        // used.
        val source = adMediaBits?.adsMediaSource ?: mediaSource
        if (source != null) {
            // The ads loader is given the player before prepare, so the pre-roll can be scheduled
            // against it.
            adMediaBits?.imaAdsLoader?.setPlayer(playerContainer?.player)
            playerContainer?.player?.prepare(source)

            // The CC icon follows the container's shared ccOn flag; when captions are off, the old
            // cues are cleared so no stale text stays on screen.
            if (playerContainer?.ccOn == true) {
                enableCC(true)
            } else {
                subtitleView.setCues(null)
                enableCC(false)
            }
            playerContainer?.player?.playWhenReady = true
            showStill(false)
        } else {
            showStill(false)
            showError(true)
            showVideoSpinner(false)
        }
    }

    /**
     * A null mediaSource means playMedia never ran for this card, so only the controller is
     * hidden. A different container goes through the full setPlayerContainer path; the same
     * container only gets its texture, tap listener, captions and CC button re-attached.
     */
    override fun resumeMedia(playerContainer: PlayerContainer, autoPlay: Boolean) {
        if (mediaSource == null) {
            showController(false)
            return
        }

        if (this.playerContainer != playerContainer) {
            setPlayerContainer(playerContainer, autoPlay, true)
            return
        }

        this.playerContainer = playerContainer

        playerContainer.textureParent = videoFrame
        playerContainer.textureView.setOnClickListener(controllerListener)
        playerContainer.player.addTextOutput(subtitleView)

        configureCCButton()

        // A paused player shows the controller so the user can resume, and a playing one hides
        // both the controller and the still.
        if (!playerContainer.player.playWhenReady) {
            showController(true)
        } else {
            showController(false)
            showStill(false)
        }
    }

    /**
     * Only stops progress and keeps the prepared source, so a later resume continues from the same
     * position; the still covers the frozen video.
     */
    override fun pauseMedia() {
        playerContainer?.player?.playWhenReady = false
        showStill(true)
    }

    /**
     * Stops the player, removes this card's listeners and outputs, and resets the container's
     * error flag, position and controller. It then drops the container and returns the views to
     * their pre-play state: shutter and still shown, error and controller hidden.
     */
    override fun removePlayer() {
        playerContainer?.apply {
            player.stop()
            player.removeVideoListener(videoListener)
            player.clearVideoSurface()
            player.removeTextOutput(subtitleView)
            errored = false
            viewHolderDetached()
            removeListener(playerEventListener)
            currentPosition = 0
            controller = null
        }
        fullscreenButton.setOnClickListener(null)
        ccButton.setOnClickListener(null)
        controllerView.player = null
        stillView.setOnClickListener(null)
        playerContainer = null

        showError(false)
        showController(false)
        showShutter(true)
        showStill(true)
    }

    /**
     * Reports the measured size of the still image view, which is 0 before layout.
     */
    fun getVideoHeight() = stillView.height

    fun getVideoWidth() = stillView.width

    fun getTitle(): String? = article?.title

    /**
     * Null when no article is bound; otherwise the share data is built from the bound article.
     */
    fun getShareData(): Shareable.Share? = article?.run { Articles.getShareData(this) }

    /**
     * Does nothing unless the card is hosted in ArticleStreamActivity.
     */
    private fun launchFullscreen() {
        (nativeView.context as? ArticleStreamActivity)?.launchFullscreen(false)
    }

    /**
     * Ticks the remaining time once per second while the controller is visible. Pending callbacks
     * are removed first so only one tick is queued, and the loop stops when there is no container
     * or the controller is hidden. While playing, the tick lands on the next whole second: at
     * 3,300 ms the delay is 700 ms, and at 3,850 ms it is 150 ms, which is under 200 and so
     * becomes 1,150 ms.
     */
    private fun updateDuration() {
        with(durationView) {
            removeCallbacks(updateDurationAction)
            val playerContainer = playerContainer ?: return
            val player = playerContainer.player
            if (controllerView.visibility != View.VISIBLE) {
                return@with
            }

            val currentPosition = player.currentPosition
            var delayMillis: Long = DateUtils.SECOND_IN_MILLIS
            if (player.playWhenReady && player.playbackState == Player.STATE_READY) {
                delayMillis = DateUtils.SECOND_IN_MILLIS - currentPosition % DateUtils.SECOND_IN_MILLIS
                if (delayMillis < 200L) delayMillis += DateUtils.SECOND_IN_MILLIS
            }
            text = remainingTime(player, currentPosition)
            postDelayed(updateDurationAction, delayMillis)
        }
    }

    /**
     * Formats the duration minus the current position, so the label counts down toward zero.
     */
    private fun remainingTime(player: SimpleExoPlayer, position: Long): String {
        val duration = player.duration
        return Util.getStringForTime(formatBuilder, formatter, duration - position)
    }

    /**
     * A null container or a negative ccIndex hides the CC button. Otherwise the button is shown,
     * and the white icon is set only when captions are already on. The click handler reads the
     * current container at click time, toggles captions and then sets the icon from the new ccOn
     * value.
     */
    private fun configureCCButton() {
        val playerContainer = playerContainer
        if (playerContainer == null || playerContainer.ccIndex < 0) {
            showCC(false)
            return
        }

        showCC(true)
        if (playerContainer.ccOn) {
            enableCC(true)
        }
        ccButton.setOnClickListener {
            this.playerContainer?.toggleCC()
            enableCC(this.playerContainer?.ccOn == true)
        }
    }

    /**
     * Only swaps the icon; turning captions on or off is done by the container's toggleCC.
     */
    private fun enableCC(shouldEnable: Boolean) {
        val ccIconResource = if (shouldEnable) R.drawable.ic_closed_caption_white else R.drawable.ic_closed_caption_grey
        ccButton.setImageResource(ccIconResource)
    }

    private fun showCC(shouldShow: Boolean) {
        setViewVisible(ccButton, shouldShow)
    }

    /**
     * The constraint group and each of its views are set together so that all three always share
     * the same visibility.
     */
    private fun showStill(shouldShow: Boolean) {
        setViewVisible(stillGroup, shouldShow)
        setViewVisible(stillView, shouldShow)
        setViewVisible(stillIcon, shouldShow)
    }

    /**
     * Shows nothing while buffering. It picks the pause or play icon from playing() and requests
     * layout so the swapped icon is measured. isShown is read before show(), so the duration
     * ticker starts only when the controller was hidden before this call.
     */
    fun showController(shouldShow: Boolean) {
        if (shouldShow) {
            val playerState = playerContainer?.player?.playbackState
            if (playerState == Player.STATE_BUFFERING) return
            val controllerVisible = controllerView.isShown

            if (playerContainer?.playing() == true) {
                pauseButton.visibility = View.VISIBLE
                playButton.visibility = View.GONE
                pauseButton.requestLayout()
            } else {
                playButton.visibility = View.VISIBLE
                pauseButton.visibility = View.GONE
                playButton.requestLayout()
            }

            controllerView.show()
            // don't need to do these parts if the controller was already shown
            if (controllerVisible) return
            // listen for positions changes and update the Text view for time.
            updateDuration()
        } else {
            controllerView.hide()
        }
    }

    /**
     * Showing the error sets the error image and hides the still, controller and spinner; hiding
     * it clears any click listener on the image. The four error views then take the requested
     * visibility together.
     */
    private fun showError(shouldShow: Boolean) {
        if (shouldShow) {
            errorGifView.setImageResource(R.drawable.video_error_bg)
            showStill(false)
            showController(false)
            showVideoSpinner(false)
        } else {
            errorGifView.setOnClickListener(null)
        }
        setViewVisible(errorGroup, shouldShow)
        setViewVisible(errorGifView, shouldShow)
        setViewVisible(errorFace, shouldShow)
        setViewVisible(errorMessage, shouldShow)
    }

    private fun showVideoSpinner(shouldShow: Boolean) {
        setViewVisible(videoSpinner, shouldShow)
    }

    private fun showShutter(shouldShow: Boolean) {
        setViewVisible(shutter, shouldShow)
    }

    /**
     * Returns at once when a VAST URI already exists, since that URI is set only on success.
     * RxJava's toSingle turns an empty ad stream into NoSuchElementException, which is logged as
     * no fill. Results arrive on the main thread. If playMedia already built a source, the ad
     * source wraps it and the player is prepared again. Any error, including one thrown inside
     * map, clears the ad state and prepares the plain source again.
     */
    private fun requestVastAd() {
        if (vastUri != null) {
            Timber.w("Controller for ${article?.title} has vast uri. Not requesting again.")
            return
        }
        Timber.d("requesting vast preroll for ${article?.title}")
        val context = nativeView.context
        adSubscription = videoAdMediator.request(context)
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .map { videoAd ->
                    Timber.d("Obtained pre-roll response")
                    mediaSource?.apply {
                        adMediaBits = ExoUtils.buildAdMediaBits(context, this, videoAd.vastTagUri, adViewBits, playerContainer?.bandwidthMeter, adEventListener)
                                .apply { adsMediaSource.addEventListener(Handler(Looper.getMainLooper()), adsListener) }
                        adMediaBits?.imaAdsLoader?.setPlayer(playerContainer?.player)
                        playerContainer?.player?.prepare(adMediaBits!!.adsMediaSource)
                    }
                    vastUri = videoAd.vastTagUri
                }
                .onErrorReturn { throwable ->
                    if (throwable is NoSuchElementException) {
                        Timber.w("No Ad fill found for pre-roll")
                    } else {
                        Timber.e(throwable, "Error when attempting to request pre-roll")
                    }
                    adMediaBits = null
                    vastUri = null
                    mediaSource?.apply { playerContainer?.player?.prepare(this) }
                }
                .subscribe()
    }

    /**
     * Shows the ad overlay only while the player reports an ad playing, and hides it on every
     * other track change.
     */
    private val playerEventListener = object : Player.EventListener {
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            if (playerContainer?.player?.isPlayingAd == true) {
                adViewBits.setOverlayVisibility(View.VISIBLE)
            } else {
                adViewBits.setOverlayVisibility(View.GONE)
            }
        }

        // The spinner shows only while buffering and while no error is shown. While playing, the
        // controller hides after 4 s. A timeout of 0 keeps it up, so when paused, ended or idle it
        // stays until it is dismissed.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            showVideoSpinner(playbackState == Player.STATE_BUFFERING && errorGroup.visibility != View.VISIBLE)
            if (playWhenReady) {
                playButton.visibility = View.GONE
                pauseButton.visibility = View.VISIBLE
                controllerView.showTimeoutMs = 4000
            }
            if (!playWhenReady) {
                pauseButton.visibility = View.GONE
                playButton.visibility = View.VISIBLE
                controllerView.showTimeoutMs = 0
                showController(true)
            }

            if (playbackState == Player.STATE_ENDED) {
                showController(true)
            }

            if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
                controllerView.showTimeoutMs = 0
            }
        }

        // Every player error shows the error view; each type's cause is read only in its own
        // branch, where the accessor matches the type.
        override fun onPlayerError(error: ExoPlaybackException) {
            showError(true)

            when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> Timber.e("TYPE_SOURCE: " + error.sourceException.message)
                ExoPlaybackException.TYPE_RENDERER -> Timber.e("TYPE_RENDERER: " + error.rendererException.message)
                ExoPlaybackException.TYPE_UNEXPECTED -> Timber.e("TYPE_UNEXPECTED: " + error.unexpectedException.message)
                ExoPlaybackException.TYPE_REMOTE -> Timber.e("TYPE_REMOTE: " + error.message)
            }
        }
    }

    /**
     * A zero height gives a ratio of 1 instead of dividing by zero. With a 640x480 video and a
     * pixel ratio of 1, the ratio is 1.33, which is below 16/9 (1.78), so the frame fixes its
     * height. A 1920x1080 video equals 16/9 and is not below it, so the frame fixes its width.
     */
    private val videoListener = object : VideoListener {
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            val intrinsicAspectRatio = if (height == 0) 1f else width * pixelWidthHeightRatio / height
            val resizeMode = if (intrinsicAspectRatio < 16f / 9) AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT else AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            videoFrame.resizeMode = resizeMode
            videoFrame.setAspectRatio(intrinsicAspectRatio)
        }

        // The first drawn frame removes the shutter that covered the texture and hides the
        // controller.
        override fun onRenderedFirstFrame() {
            showController(false)
            showShutter(false)
        }
    }

    /**
     * A tap refreshes the CC button, then shows the controller only when the player is known and
     * not playing an ad; a null player shows nothing.
     */
    private val controllerListener = View.OnClickListener {
        configureCCButton()
        if (playerContainer?.player?.isPlayingAd == false) {
            showController(true)
        }
    }

    /**
     * When IMA logs an event whose type is adPlayError, the container's texture view is attached
     * to the player again.
     */
    private val adEventListener = AdEvent.AdEventListener {
        if (it.type == AdEvent.AdEventType.LOG && it.adData["type"] == "adPlayError") {
            playerContainer?.apply { player.setVideoTextureView(textureView) }
        }
    }

    /**
     * Reacts only to ad load failures: it prepares the player with the plain content source again,
     * so content plays without the ad for this playback.
     */
    private val adsListener = object : DefaultVideoAdsListener {
        override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
            if (error !is AdsMediaSource.AdLoadException) return
            Timber.w("Ad Load Error: ${error.message}")
            val source = mediaSource ?: return
            playerContainer?.player?.prepare(source)
        }
    }

    /**
     * One Runnable instance is reused so that removeCallbacks in updateDuration matches the
     * instance it posted.
     */
    private val updateDurationAction = Runnable { updateDuration() }

    /**
     * GONE rather than INVISIBLE, so hidden views take no layout space.
     */
    private fun setViewVisible(view: View, shouldShow: Boolean) {
        view.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }
}
