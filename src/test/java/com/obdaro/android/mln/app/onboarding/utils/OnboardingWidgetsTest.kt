package com.obdaro.android.mln.app.onboarding.utils

import android.graphics.*
import android.graphics.drawable.RippleDrawable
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
        val outline = (button.background as RippleDrawable).findDrawableByLayerId(R.id.outline)
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), outline.colorFilter)
    }

    @Test fun circleMaskOfBoundsHeight() {
        val out = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        CircleMaskDrawable(Color.BLUE).apply { setBounds(0, 0, 400, 200) }.draw(Canvas(out))
        // radius-100 circle at (200, 100): clear inside, mask colour outside
        assertEquals(listOf(0, 0, Color.BLUE, Color.BLUE),
                listOf(200 to 100, 110 to 100, 90 to 100, 0 to 0).map { out.getPixel(it.first, it.second) })
    }
}
