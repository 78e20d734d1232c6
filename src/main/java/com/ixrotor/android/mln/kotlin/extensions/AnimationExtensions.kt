/*
 * Adds chainable ObjectAnimator helpers: each call attaches a new listener and returns the same
 * animator through apply, so onStart and onStop can be chained and every attached callback keeps
 * firing.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

inline fun ObjectAnimator.onStart(crossinline onStart: (Animator?) -> Unit) = apply {

    addListener(object: AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator?) {
            onStart(animation)
        }

        // Each repeat counts as a new start, so onStart runs once per cycle, not just once.
        override fun onAnimationRepeat(animation: Animator?) {
            onStart(animation)
        }
    })
}

inline fun ObjectAnimator.onStop(crossinline onStop: (Animator?) -> Unit) = apply {

    addListener(object: AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            onStop(animation)
        }

        override fun onAnimationCancel(animation: Animator?) {
            onStop(animation)
        }
    })
}
