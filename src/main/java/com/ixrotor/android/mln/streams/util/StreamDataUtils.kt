/*
 * Holds an RxJava filter that keeps only the stream items shown wide.
 */
package com.ixrotor.android.mln.streams.util

import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.functions.Func1

object StreamDataUtils {
    @JvmField
    val WIDE_FILTER: Func1<StreamData, Boolean> = Func1 { it.isWide }
}
