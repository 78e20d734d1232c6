package com.ixrotor.android.mln.kotlin.extensions

import android.content.Context
import android.view.View

/** The display density of the [context] (1.0 at mdpi). */
fun getDensity(context: Context): Float = context.resources.displayMetrics.density

/** The entry name of this view's id, or "no-id" when it has none. */
fun View.resName(): String =
        if (id == View.NO_ID) "no-id" else resources.getResourceEntryName(id)
