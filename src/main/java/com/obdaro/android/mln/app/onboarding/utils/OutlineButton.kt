/*
 * Button with an outline background that setColor tints in one color: the text plus, on Lollipop
 * and later, the ripple and the outline layer, or the whole background on older platforms.
 */
package com.obdaro.android.mln.app.onboarding.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.obdaro.android.mln.R

class OutlineButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    init {
        background = ContextCompat.getDrawable(context, R.drawable.outline_button_background)
    }

    fun setColor(@ColorInt color: Int) {
        setTextColor(color)
        val bg = background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bg is RippleDrawable) {
            bg.setColor(ColorStateList.valueOf(color))
            // SRC_IN keeps the layer's shape and alpha but replaces its pixels with the color, so
            // only the layer with id outline is recolored.
            bg.findDrawableByLayerId(R.id.outline).colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        } else {
            bg.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}
