// Stand-in for comScore's Analytics entry point: Maven Central serves comScore only as 6.x, whose
// calls need an Android-only native library. It keeps what it was told (clients, start, foreground
// changes) so a run or test can read it back; nothing is sent.
package com.comscore

import android.content.Context

object Analytics {
    private val configuration = Configuration()

    var startCount = 0
        private set
    var enterForegroundCount = 0
        private set
    var exitForegroundCount = 0
        private set

    val isStarted: Boolean
        get() = startCount > 0

    /** In the foreground while more activities entered it than left it. */
    val isInForeground: Boolean
        get() = enterForegroundCount > exitForegroundCount

    @JvmStatic
    fun getConfiguration() = configuration

    @JvmStatic
    fun start(context: Context) {
        startCount++
    }

    @JvmStatic
    fun notifyEnterForeground() {
        enterForegroundCount++
    }

    @JvmStatic
    fun notifyExitForeground() {
        exitForegroundCount++
    }
}

class Configuration {
    private val clientList = mutableListOf<PublisherConfiguration>()

    val clients: List<PublisherConfiguration>
        get() = clientList

    fun addClient(client: PublisherConfiguration) {
        clientList.add(client)
    }
}
