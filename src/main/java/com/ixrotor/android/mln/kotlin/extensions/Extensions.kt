package com.ixrotor.android.mln.kotlin.extensions

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import java.io.File
import kotlin.ranges.ClosedRange

/**
 * Obtains the value referenced by this attribute set and [style]. The value is parsed
 * by the [parse] body. The [parse] function should already be scoped within the [TypedArray].
 */
inline fun <VALUE> AttributeSet?.styledAttributes(
        context: Context,
        @StyleableRes style: IntArray,
        crossinline parse: TypedArray.() -> VALUE): VALUE =
        context.obtainStyledAttributes(this, style).let {
            // The result is read before recycling; parse must not return the TypedArray or
            // anything still backed by it, since it is invalid after recycle.
            val parsed = parse(it)
            it.recycle()
            parsed
        }

/**
 * Runs the [body] on the [args] (or a new [Bundle] when none are given) and sets them
 * as the arguments of this [Fragment].
 */
fun <T: Fragment> T.setArgs(args: Bundle? = null, body: Bundle.() -> Unit): T {
    // A supplied bundle is changed in place and becomes the fragment's arguments, so callers that
    // keep a reference see the new values.
    val bundle = args ?: Bundle()
    body(bundle)
    arguments = bundle
    return this
}

/**
 * Finds the [PREF] found by the associated the [key].
 */
private inline fun <reified PREF: Preference> PreferenceFragmentCompat.findPref(
        @StringRes key: Int
): PREF {
    // Throws both when the key is missing and when the preference is of another type.
    return findPreference(getString(key)) as? PREF ?: throw IllegalStateException(
            "Unable to find preference for ${resources.getResourceEntryName(key)}")
}

/**
 * Finds the [PREF] found by the associated the [key]. The [body] block will then be run, passing
 * in the resolved [PREF].
 */
private inline fun <reified PREF: Preference> PreferenceFragmentCompat.findPref(
        @StringRes key: Int,
        body: PREF.() -> Unit
) = (findPreference(getString(key)) as? PREF ?: throw IllegalStateException(
        "Unable to find preference for ${resources.getResourceEntryName(key)}"))
    .also {
        body(it)
    }

/**
 * Wraps the [A] and [B] parameters in [guarded] block if neither of them are null.
 */
inline fun <A: Any, B: Any, RETURN> guardLet(
        a: A?,
        b: B?,
        guarded: (A, B) -> RETURN
) = if (a != null && b != null) guarded(a, b) else null

/**
 * Wraps the [A], [B], and [C] parameters in [guarded] block if none of them are null.
 */
inline fun <A: Any, B: Any, C : Any, RETURN> guardLet(
        a: A?,
        b: B?,
        c: C?,
        guarded: (A, B, C) -> RETURN
) = if (a != null && b != null && c != null) guarded(a, b, c) else null

/**
 * Wraps the [A], [B], [C], and [D] parameters in [guarded] block if none of them are null.
 */
inline fun <A: Any, B: Any, C : Any, D: Any, RETURN> guardLet(
        a: A?,
        b: B?,
        c: C?,
        d: D?,
        guarded: (A, B, C, D) -> RETURN
) = if (a != null && b != null && c != null && d != null) guarded(a, b, c, d) else null

/**
 * Alters the [WebView] to follow the standards for article images.
 */
fun WebView.articleConfig(cachePath: File) {
    with(settings) {
        javaScriptEnabled = true

        // Bypass the HTTP cache while enabling web storage and the app cache
        cacheMode = WebSettings.LOAD_NO_CACHE
        domStorageEnabled = true
        databaseEnabled = true

        setAppCacheEnabled(true)
        setAppCachePath(cachePath.absolutePath)

        // Mixed-content mode exists only from Lollipop; older versions keep their default
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        setRenderPriority(WebSettings.RenderPriority.HIGH)
        pluginState = WebSettings.PluginState.ON
    }

    isFocusable = true
    isFocusableInTouchMode = true

    scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
    isHorizontalScrollBarEnabled = false
    isVerticalScrollBarEnabled = false

    // Focus is requested once here, and the touch listener below restores it after it is lost.
    requestFocus(View.FOCUS_DOWN)
    setOnTouchListener { view, event ->
        // Regain focus when touched so the page keeps receiving input
        when (event.action) {
            // Only press and release restore focus; move events are ignored.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> if (!view.hasFocus()) view.requestFocus()
        }
        // Returning false leaves the event for the WebView, so scrolling and taps still work.
        false
    }
}

/**
 * Finds the native [Drawable] for the given [id] or throws an exception.
 */
fun Context.findDrawable(@DrawableRes id: Int): Drawable = ContextCompat.getDrawable(this, id)
    ?: throw IllegalStateException(
            "Unable to find drawable with id ${resources.getResourceName(id) ?: id.toString(16)}")

/**
 * Finds the first matching [android.app.NotificationChannelGroup] for the [groupId] parameter.
 */
fun NotificationManager.getChannelGroup(
        groupId: String): NotificationChannelGroup? =
        when {
            // Channel groups exist only from O; earlier versions always get null.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                notificationChannelGroups.firstOrNull {
                    it.id == groupId
                }
            }
            else -> null
        }

/**
 * Checks if the channel with the given [channelId] is enabled.
 */
fun NotificationManager.isChannelEnabled(channelId: String): Boolean =
        when {
            // Before O there are no channels, so every channel counts as enabled, as does one not
            // created yet, which no user has turned off.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                getNotificationChannel(channelId)?.importance != NotificationManager.IMPORTANCE_NONE
            else -> true
        }

/**
 * Checks if the current [NotificationChannel] is enabled or not.
 */
val NotificationChannel.isChannelEnabled: Boolean
    get() {
        // Same rule as the manager check: below O the channel is always treated as enabled.
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                this.importance != NotificationManager.IMPORTANCE_NONE
            else -> true
        }
    }

/**
 * Randomly generates a value within the range.
 */
fun ClosedRange<Int>.random(): Int =
        start + (Math.random() * (1 + endInclusive - start)).toInt()

/**
 * Generates a percent value within the range.
 */
fun ClosedRange<Int>.valueAt(percent: Float): Int =
        start + ((1 + endInclusive - start) * percent.coerceIn(0f, 1f)).toInt()

/**
 * Generates the value as a percent of this range.
 */
fun ClosedRange<Int>.ratioOf(value: Int): Float =
        (value - start) / (1f + endInclusive - start).toFloat()

/**
 * Pairs with writeBool, which writes only 1 or 0; any other stored int reads as false.
 */
fun Parcel.readBool(): Boolean = readInt() == 1

fun Parcel.writeBool(value: Boolean) = writeInt(if (value) { 1 } else { 0 })

/**
 * The scaled value is truncated, not rounded: size 3 with a factor of 1.5 gives 4, not 5.
 */
fun Context.dp(size: Int): Int = (size * getDensity(this)).toInt()

/**
 * Returns null for a null view; the hash is zero-padded to eight hex digits, such as 0000abcd.
 */
fun View?.logBounds(): String? = this?.run {
    "[${javaClass.simpleName}@${"%08x".format(hashCode())} (${resName()}) $left,$top - $right,$bottom]"
}
