package com.obdaro.android.mln.app.onboarding.utils

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.RippleDrawable
import com.obdaro.android.mln.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingWidgetsTest {

    @Test fun outlineButtonTakesColour() {
        val button = OutlineButton(RuntimeEnvironment.getApplication())
        button.setColor(Color.RED)
        assertEquals(Color.RED, button.currentTextColor)
        val outline = (button.background as RippleDrawable).findDrawableByLayerId(R.id.outline)
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), outline.colorFilter)
    }

    @Test fun circleMaskCutsCentredCircleOfBoundsHeight() {
        val mask = CircleMaskDrawable(Color.BLUE).apply { setBounds(0, 0, 400, 200) }
        val out = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        mask.draw(Canvas(out))
        // inside the radius-100 circle at (200, 100): clear; outside it and in the corners: mask
        assertEquals(listOf(0, 0, 255, 255), listOf(200 to 100, 110 to 100, 90 to 100, 0 to 0).map {
            Color.alpha(out.getPixel(it.first, it.second))
        })
        assertEquals(Color.BLUE or 0xFF000000.toInt(), out.getPixel(399, 199))
    }
}
