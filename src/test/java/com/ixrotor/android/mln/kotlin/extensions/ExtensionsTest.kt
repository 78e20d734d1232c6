package com.ixrotor.android.mln.kotlin.extensions

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExtensionsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test fun helpers() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "hi").build()
        assertEquals("hi", attrs.styledAttributes(ctx, intArrayOf(android.R.attr.text)) { getString(0) })
        val given = Bundle()
        val f = Fragment().setArgs(given) { putString("k", "v") }
        assertSame(given, f.arguments)
        assertEquals("v", Fragment().setArgs { putString("k", "v") }.arguments!!.getString("k"))
        assertNull(guardLet(1, null as String?) { a, b -> "$a$b" })
        assertEquals("1a", guardLet(1, "a") { a, b -> "$a$b" })
        assertNull(guardLet(1, 2, null as Int?) { a, b, c -> a + b + c })
        assertEquals(10, guardLet(1, 2, 3, 4) { a, b, c, d -> a + b + c + d })
        assertNotNull(ctx.findDrawable(R.drawable.outline_button_background))
        val p = Parcel.obtain()
        p.writeBool(true); p.writeBool(false); p.writeInt(2); p.setDataPosition(0)
        assertEquals(listOf(true, false, false), List(3) { p.readBool() })
        p.recycle()
    }

    @Test fun webViewArticleConfig() {
        val act = Robolectric.setupActivity(Activity::class.java)
        val web = WebView(act).apply { articleConfig(File("cache")) }
        val other = EditText(act)
        act.setContentView(LinearLayout(act).apply { addView(other); addView(web) })
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        assertEquals(WebSettings.LOAD_NO_CACHE, web.settings.cacheMode)
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.settings.mixedContentMode)
        assertTrue(web.isFocusableInTouchMode && !web.isVerticalScrollBarEnabled)
        other.requestFocus()
        assertFalse(web.hasFocus())
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertTrue(web.hasFocus())
    }

    @Test fun notificationChecks() {
        val nm = ctx.getSystemService(NotificationManager::class.java)
        nm.createNotificationChannelGroup(NotificationChannelGroup("g", "G"))
        val on = NotificationChannel("on", "On", NotificationManager.IMPORTANCE_LOW)
        val off = NotificationChannel("off", "Off", NotificationManager.IMPORTANCE_NONE)
        nm.createNotificationChannels(listOf(on, off))
        assertEquals("g", nm.getChannelGroup("g")!!.id)
        assertNull(nm.getChannelGroup("x"))
        assertTrue(nm.isChannelEnabled("on") && on.isChannelEnabled)
        assertFalse(nm.isChannelEnabled("off") || off.isChannelEnabled)
    }

    @Test fun rangeEdges() {
        val r = 10..19
        assertTrue(List(200) { r.random() }.all { it in r })
        assertEquals(listOf(10, 10, 15, 19), listOf(-1f, 0f, 0.5f, 0.99f).map { r.valueAt(it) })
        assertEquals(0f, r.ratioOf(10), 0f)
        assertEquals(0.5f, r.ratioOf(15), 0f)
        assertEquals(15, r.valueAt(r.ratioOf(15)))
    }

    @Test @Config(qualifiers = "hdpi") fun dpTruncatesAndLogBounds() {
        assertEquals(1.5f, getDensity(ctx))
        assertEquals(listOf(1, 4, 15), listOf(1, 3, 10).map { ctx.dp(it) })
        assertNull((null as View?).logBounds())
        val v = View(ctx).apply { layout(1, 2, 30, 40) }
        assertEquals("[View@%08x (no-id) 1,2 - 30,40]".format(v.hashCode()), v.logBounds())
        v.id = R.id.outline
        assertEquals("outline", v.resName())
    }

    @Test fun animatorListeners() {
        var starts = 0; var stops = 0
        val anim = ObjectAnimator.ofFloat(View(ctx), "alpha", 0f, 1f).setDuration(10)
        anim.onStart { starts++ }.onStop { stops++ }
        anim.repeatCount = 1
        anim.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(2 to 1, starts to stops)
        anim.start(); anim.cancel()
        assertEquals(3 to 3, starts to stops)
    }
}
