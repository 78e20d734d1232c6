package com.obdaro.android.mln.app.ui.stream.data

import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.android.mln.application.MobileLocalNews

/**
 * A wide alert showing the latest push of its kind until the user dismisses it; the dismissed push
 * is remembered under [id], so only a newer one shows again.
 */
abstract class AlertStreamData(val remover: StreamData.Remover, private val id: String) : StreamData {
    override val isWide = true

    protected abstract val isLiveTile: Boolean

    protected abstract val subtitle: CharSequence?

    override fun getViewHolderFactory() = TextItemViewHolder.Factory

    override fun bind(holder: RecyclerView.ViewHolder) {
        holder as TextItemViewHolder
        val prefs = MobileLocalNews.getSharedPreferences(holder.context)
        val dismissedKey = DISMISSED_PREFIX + id
        val message = MobileLocalNews.getPushModule().getLatestMessage(isLiveTile)
                ?.takeIf { it.id != prefs.getString(dismissedKey, null) }
        holder.show(message?.text, subtitle) {
            prefs.edit().putString(dismissedKey, message?.id).apply()
            remover.remove(this)
        }
    }

    companion object {
        private const val DISMISSED_PREFIX = "alert.dismissed."
    }
}
