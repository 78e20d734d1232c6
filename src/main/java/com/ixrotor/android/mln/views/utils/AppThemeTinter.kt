package com.ixrotor.android.mln.views.utils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt

/**
 * Applies the app's theme colour [tint] to the text of a view tree; with [tintBackground] the
 * root's background takes it too.
 */
class AppThemeTinter(@ColorInt private val tint: Int, private val tintBackground: Boolean) {

    fun tintForeground(view: View) {
        if (tintBackground) view.setBackgroundColor(tint)
        tintText(view)
    }

    private fun tintText(view: View) {
        when (view) {
            is TextView -> view.setTextColor(tint)
            is ViewGroup -> (0 until view.childCount).forEach { tintText(view.getChildAt(it)) }
        }
    }
}
