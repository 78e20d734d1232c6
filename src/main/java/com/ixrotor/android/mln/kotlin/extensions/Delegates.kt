package com.ixrotor.android.mln.kotlin.extensions

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate holding its value weakly: reads give null once the value has been collected.
 */
class WeakRef<T>(value: T?) : ReadWriteProperty<Any?, T?> {
    private var reference = WeakReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference(value)
    }
}

/**
 * Read-only delegate holding its value weakly; a read after the value was collected throws.
 */
class CheckedWeakRef<T : Any>(value: T) : ReadOnlyProperty<Any?, T> {
    private val reference = WeakReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = reference.get()
            ?: throw IllegalStateException("${property.name} was garbage collected")
}

val RecyclerView.ViewHolder.context: Context
    get() = itemView.context
