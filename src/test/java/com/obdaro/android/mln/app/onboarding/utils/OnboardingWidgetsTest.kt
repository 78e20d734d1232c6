/*
 * Draws the onboarding widgets into bitmaps under Robolectric's native graphics mode and checks
 * single pixels, so the asserts cover real rendering rather than only properties.
 */
package com.obdaro.android.mln.app.onboarding.utils

import android.graphics.*
import android.graphics.drawable.RippleDrawable
import android.view.View
import com.obdaro.android.mln.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingWidgetsTest {

    @Test fun outlineButtonColour() {
        val button = OutlineButton(RuntimeEnvironment.getApplication())
        button.setColor(Color.RED)
        assertEquals(Color.RED, button.currentTextColor)
        // setColor tints the outline layer of the ripple background with an SRC_IN filter, which
        // keeps the layer's shape but replaces its colour.
        val outline = (button.background as RippleDrawable).findDrawableByLayerId(R.id.outline)
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), outline.colorFilter)
        // Drawn, only the outline takes the colour: inside, off the text, the button stays clear.
        button.text = "Go"
        button.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY))
        button.layout(0, 0, 200, 96)
        val out = Bitmap.createBitmap(200, 96, Bitmap.Config.ARGB_8888)
        button.draw(Canvas(out))
        // The left edge at half height lies on the outline; 20 px in is inside the button, clear
        // of the text.
        assertEquals(listOf(Color.RED, 0), listOf(out.getPixel(0, 48), out.getPixel(20, 48)))
    }

    @Test fun circleMaskOfBoundsHeight() {
        val out = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        val mask = CircleMaskDrawable(Color.BLUE).apply { setBounds(0, 0, 400, 200) }
        mask.draw(Canvas(out))
        // radius-100 circle at (200, 100): clear inside, mask colour outside
        assertEquals(listOf(0, 0, Color.BLUE, Color.BLUE),
                listOf(200 to 100, 110 to 100, 90 to 100, 0 to 0).map { out.getPixel(it.first, it.second) })
        // Cleared, it draws nothing until its bounds change, instead of drawing a recycled bitmap.
        mask.clear()
        // Drawing after clear must simply not throw.
        mask.draw(Canvas(out))
    }
}
