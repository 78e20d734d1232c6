/*
 * Checks the app's Kotlin extension helpers under Robolectric on the shared application context:
 * styled attributes, fragment arguments, guardLet, parcel booleans, int range helpers, the article
 * WebView setup, notification channel checks, dp conversion, view debug strings and animator
 * listeners. Each test builds its own views and objects.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.animation.ObjectAnimator
import android.app.*
import android.app.NotificationManager.*
import android.os.*
import android.view.*
import android.webkit.*
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExtensionsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test fun helpersAndRangeEdges() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "hi").build()
        assertEquals("hi", attrs.styledAttributes(ctx, intArrayOf(android.R.attr.text)) { getString(0) })
        val args = Bundle()
        assertSame(args, Fragment().setArgs(args) { putString("k", "v") }.arguments)
        assertEquals("v", args.getString("k"))
        // guardLet gives null if any argument is null, otherwise the block's result, here 1+2+3+4
        // = 10.
        assertEquals(null to 10, guardLet(1, 2, null as Int?) { a, b, c -> a + b + c } to
                guardLet(1, 2, 3, 4) { a, b, c, d -> a + b + c + d })
        assertNotNull(ctx.findDrawable(R.drawable.outline_button_background))
        val p = Parcel.obtain()
        p.writeBool(true); p.writeBool(false); p.writeInt(2); p.setDataPosition(0)
        // The plain int 2 written third reads back as false, so readBool does not treat every
        // nonzero int as true.
        assertEquals(listOf(true, false, false), List(3) { p.readBool() })
        val r = 10..19
        // Across 500 draws all ten values 10..19 turn up and nothing outside them does.
        assertEquals(r.toSet(), List(500) { r.random() }.toSet())
        // valueAt maps a fraction onto the range by truncation: -1 clamps to 10, 0.5 gives 10 + 5
        // = 15, and 0.99 gives 19.9, which truncates to 19.
        assertEquals(listOf(10, 10, 15, 19), listOf(-1f, 0f, 0.5f, 0.99f).map { r.valueAt(it) })
        // ratioOf goes the other way: (15 - 10) / 10 = 0.5.
        assertEquals(0f to 0.5f, r.ratioOf(10) to r.ratioOf(15))
    }

    @Test fun webViewArticleConfig() {
        val web = WebView(ctx).apply { articleConfig(File("cache")) }
        val s = web.settings
        assertTrue(s.javaScriptEnabled && s.domStorageEnabled && web.isFocusableInTouchMode)
        assertEquals(WebSettings.LOAD_NO_CACHE to WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                s.cacheMode to s.mixedContentMode)
        // The touch listener returns false, so the WebView still handles the touch itself.
        assertFalse(shadowOf(web).onTouchListener.onTouch(web, MotionEvent.obtain(0, 0, 0, 0f, 0f, 0)))
    }

    @Test fun notificationChecks() {
        val nm = ctx.getSystemService(NotificationManager::class.java)
        nm.createNotificationChannelGroup(NotificationChannelGroup("g", "G"))
        val on = NotificationChannel("on", "On", IMPORTANCE_LOW)
        val off = NotificationChannel("off", "Off", IMPORTANCE_NONE)
        nm.createNotificationChannels(listOf(on, off))
        assertEquals("g" to null, nm.getChannelGroup("g")?.id to nm.getChannelGroup("x"))
        assertTrue(nm.isChannelEnabled("on") && on.isChannelEnabled)
        assertFalse(nm.isChannelEnabled("off") || off.isChannelEnabled)
        // A channel id that was never created counts as enabled.
        assertTrue(nm.isChannelEnabled("not created yet"))
    }

    @Test @Config(qualifiers = "hdpi") fun dpTruncatesAndLogBounds() {
        // hdpi is density 1.5: 1 gives 1.5 and becomes 1, 3 gives 4.5 and becomes 4, and 10 gives
        // 15, so fractions are cut off, not rounded.
        assertEquals(listOf(1, 4, 15), listOf(1, 3, 10).map { ctx.dp(it) })
        assertNull((null as View?).logBounds())
        val v = View(ctx).apply { layout(1, 2, 30, 40) }
        // Format is class name, hash as eight hex digits, "(no-id)" when unset, then left,top -
        // right,bottom.
        assertEquals("[View@%08x (no-id) 1,2 - 30,40]".format(v.hashCode()), v.logBounds())
        v.id = R.id.outline
        assertEquals("outline", v.resName())
    }

    @Test fun animatorRepeatFiresStartAndCancelFiresStopTwice() {
        var starts = 0; var stops = 0
        val anim = ObjectAnimator.ofFloat(View(ctx), "alpha", 0f, 1f).setDuration(10)
        // With one repeat, onStart fires at the start and again on the repeat, and onStop fires
        // once at the end, so the counts are 2 and 1.
        anim.onStart { starts++ }.onStop { stops++ }.repeatCount = 1
        anim.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(2 to 1, starts to stops)
        // Starting adds one more start, and cancelling counts as two stops, moving the counts from
        // 2 and 1 to 3 and 3.
        anim.start(); anim.cancel()
        assertEquals(3 to 3, starts to stops)
    }
}
