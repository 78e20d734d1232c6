package com.obdaro.ads.config.data

/** Drops the entries whose value is null (Gson leaves JSON nulls in maps). */
internal fun <K, V> Map<K, V?>.filterNotNullEntries(): Map<K, V> {
  @Suppress("UNCHECKED_CAST")
  return filterValues { it != null } as Map<K, V>
}

internal fun <K, V> Map<K, V?>.filterNotNull(): Map<K, V> = filterNotNullEntries()
