/*
 * Opens one video article from intent extras. newIntent flattens the article, its subcategory and
 * its category into string and int extras, and onCreate rebuilds the model objects from them
 * before binding a VideoController. The activity owns the player container: it creates the
 * container in onCreate, hands it to the controller, resumes it on each resume and releases the
 * player in onDestroy. Fullscreen is a local flag, set by launchFullscreen and cleared by the back
 * key.
 */
package com.obdaro.android.mln.articles.web

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.google.android.exoplayer2.SimpleExoPlayer
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.article.controllers.VideoController
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.application.InteractionWatchingActivity
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.MediaItem

/**
 * Shows one video article, given by [newIntent], in the video layout; its [VideoController] plays
 * in one [PlayerContainer] that lives as long as the activity.
 */
class ArticleStreamActivity : InteractionWatchingActivity() {

    /**
     * Readable from outside but assigned only once, in onCreate.
     */
    lateinit var playerContainer: PlayerContainer
        private set
    private lateinit var controller: VideoController
    /**
     * True only between launchFullscreen and the back press that leaves it; this decides whether
     * back exits the activity or just leaves fullscreen.
     */
    private var isFullscreen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_article)
        // Either URL may be missing. listOfNotNull keeps only the extras that are present, so
        // media holds zero, one or two items, with the image before the video.
        val media = listOfNotNull(
                intent.getStringExtra(EXTRA_IMAGE_URL)?.let { MediaItem(MediaItem.MediaType.IMAGE, MediaItem.Entry(it)) },
                intent.getStringExtra(EXTRA_VIDEO_URL)?.let { MediaItem(MediaItem.MediaType.VIDEO, MediaItem.Entry(it)) })
        val article = Article(intent.getStringExtra(EXTRA_TITLE), null, null, media)
        // The subcategory type travels as its enum name. A missing extra fails here at the
        // non-null assertion, and an unknown name fails in valueOf.
        val subcategory = Subcategory(intent.getStringExtra(EXTRA_SUBCATEGORY_ID), intent.getStringExtra(EXTRA_SUBCATEGORY_NAME),
                SubcategoryType.valueOf(intent.getStringExtra(EXTRA_SUBCATEGORY_TYPE)!!))
        // The category takes the subcategory as its child and so becomes its parent.
        Category(intent.getStringExtra(EXTRA_CATEGORY_ID), intent.getStringExtra(EXTRA_CATEGORY_NAME),
                intent.getIntExtra(EXTRA_CATEGORY_TYPE, 0), listOf(subcategory))

        playerContainer = PlayerContainer(this, SimpleExoPlayer.Builder(this).build())
        controller = VideoController(findViewById(R.id.video_article))
        controller.bind(article, subcategory)
        // Autoplay is off and audio is on. onResume then passes the same container to resumeMedia,
        // again without autoplay.
        controller.setPlayerContainer(playerContainer, false, true)
    }

    override fun onResume() {
        super.onResume()
        controller.setActive(true)
        controller.resumeMedia(playerContainer)
    }

    override fun onPause() {
        // Deactivated before the superclass pause, the reverse of onResume, where activation
        // follows the superclass call.
        controller.setActive(false)
        super.onPause()
    }

    override fun onDestroy() {
        controller.unbind()
        playerContainer.player.release()
        super.onDestroy()
    }

    /**
     * Shows the video over the whole screen without the system bars. Unless the user got here by
     * turning the device ([fromRotation]), the screen also turns to landscape. Back leaves it.
     */
    fun launchFullscreen(fromRotation: Boolean) {
        // Only an entry not caused by rotation locks the orientation. Sensor landscape still lets
        // the device switch between the two landscape sides.
        if (!fromRotation) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        setFullscreen(true)
    }

    override fun onBackPressed() {
        // Outside fullscreen, back works as usual; inside fullscreen, it only leaves fullscreen
        // and keeps the activity open.
        if (!isFullscreen) return super.onBackPressed()
        // Unspecified hands orientation back to the system, which undoes any lock set by
        // launchFullscreen.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setFullscreen(false)
    }

    private fun setFullscreen(fullscreen: Boolean) {
        isFullscreen = fullscreen
        if (fullscreen) supportActionBar?.hide() else supportActionBar?.show()
        controller.titleView.visibility = if (fullscreen) View.GONE else View.VISIBLE
        // A value of 0 shows the bars again. The sticky immersive flag lets a swipe reveal the
        // bars briefly without leaving fullscreen.
        window.decorView.systemUiVisibility = if (!fullscreen) 0 else
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_IMAGE_URL = "image_url"
        private const val EXTRA_VIDEO_URL = "video_url"
        private const val EXTRA_CATEGORY_ID = "category_id"
        private const val EXTRA_CATEGORY_NAME = "category_name"
        private const val EXTRA_CATEGORY_TYPE = "category_type"
        private const val EXTRA_SUBCATEGORY_ID = "subcategory_id"
        private const val EXTRA_SUBCATEGORY_NAME = "subcategory_name"
        private const val EXTRA_SUBCATEGORY_TYPE = "subcategory_type"

        /** Opens the video article ([title], still [imageUrl], [videoUrl]) of [subcategory] (which has its category). */
        @JvmStatic
        fun newIntent(context: Context, title: String, imageUrl: String?, videoUrl: String?, subcategory: Subcategory): Intent =
                Intent(context, ArticleStreamActivity::class.java)
                        .putExtra(EXTRA_TITLE, title)
                        .putExtra(EXTRA_IMAGE_URL, imageUrl)
                        .putExtra(EXTRA_VIDEO_URL, videoUrl)
                        .putExtra(EXTRA_CATEGORY_ID, subcategory.parent.id)
                        .putExtra(EXTRA_CATEGORY_NAME, subcategory.parent.name)
                        .putExtra(EXTRA_CATEGORY_TYPE, subcategory.parent.type)
                        .putExtra(EXTRA_SUBCATEGORY_ID, subcategory.id)
                        .putExtra(EXTRA_SUBCATEGORY_NAME, subcategory.name)
                        .putExtra(EXTRA_SUBCATEGORY_TYPE, subcategory.subcategoryType.name)
    }
}
