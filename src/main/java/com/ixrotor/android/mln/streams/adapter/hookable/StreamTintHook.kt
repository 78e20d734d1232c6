package com.ixrotor.android.mln.streams.adapter.hookable

import androidx.annotation.ColorInt

object StreamTintHook {
    /**
     * A stream item that takes the app's theme colour.
     */
    interface Tintable {
        fun setTint(@ColorInt tint: Int)
    }
}
