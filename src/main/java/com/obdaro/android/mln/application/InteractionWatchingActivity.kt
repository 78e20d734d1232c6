/*
 * Keeps a set of listeners and passes the platform's onUserInteraction callback on to each of
 * them, in the order they were first added.
 */
package com.obdaro.android.mln.application

import androidx.appcompat.app.AppCompatActivity

/**
 * Tells its listeners of every user interaction (touch, key, trackball) with this activity.
 */
open class InteractionWatchingActivity : AppCompatActivity() {

    /**
     * A linked set, so adding the same listener twice registers it once, and calls follow
     * insertion order.
     */
    private val interactionListeners = LinkedHashSet<InteractionListener>()

    fun addInteractionListener(listener: InteractionListener) {
        interactionListeners.add(listener)
    }

    fun removeInteractionListener(listener: InteractionListener) {
        interactionListeners.remove(listener)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        interactionListeners.forEach { it.onUserInteraction() }
    }

    interface InteractionListener {
        fun onUserInteraction()
    }
}
