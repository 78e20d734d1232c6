package com.obdaro.android.mln.push

import android.content.SharedPreferences
import com.obdaro.android.mln.content.data.PushMessage
import rx.Observable
import rx.subjects.PublishSubject

/**
 * The app's push topics (subscribed unless the user opted out, kept in [prefs]) and the pushes received.
 */
class PushModule(private val prefs: SharedPreferences, private val topics: List<String>) {
    private val latest = HashMap<Boolean, PushMessage>()
    private val messageSubject = PublishSubject.create<PushMessage>()
    private val subscriptionSubject = PublishSubject.create<List<String>>()

    /** Emits each push as it arrives. */
    val messages: Observable<PushMessage>
        get() = messageSubject

    /** Emits the subscribed topics after each change. */
    val subscriptionChanges: Observable<List<String>>
        get() = subscriptionSubject

    fun getTopicList(subscribedOnly: Boolean): List<String> =
            if (subscribedOnly) topics.filter { prefs.getBoolean(KEY_PREFIX + it, true) } else topics

    fun setSubscribed(topic: String, subscribed: Boolean) {
        prefs.edit().putBoolean(KEY_PREFIX + topic, subscribed).apply()
        subscriptionSubject.onNext(getTopicList(true))
    }

    /** Where the push service hands each message in. */
    fun onMessageReceived(message: PushMessage) {
        latest[message.isLiveTile] = message
        messageSubject.onNext(message)
    }

    fun getLatestMessage(liveTile: Boolean): PushMessage? = latest[liveTile]

    companion object {
        private const val KEY_PREFIX = "push.subscribed."
    }
}
