/*
 * Warms extra property indices listed in a system property as comma-separated
 * entityTypeId-propertyId pairs.
 */
@file:JvmName("YouTrackWarmUpKt")

package jetbrains.charisma.main

import jetbrains.exodus.entitystore.PersistentStoreTransaction

fun warmupCustomPropertyIndices(txn: PersistentStoreTransaction) {
    System.getProperty("jetbrains.youtrack.warmup.propIndices")?.let {
        for (index in it.split(',')) {
            val ids = index.split('-')
            // For "3-7,5-x,1-2-3" only 3-7 is warmed: "x" parses to -1, and "1-2-3" has three
            // parts and fails the size check. If the property is absent, nothing happens.
            if (ids.size == 2) {
                val entityTypeId = parseInt(ids[0])
                if (entityTypeId >= 0) {
                    val propId = parseInt(ids[1])
                    if (propId >= 0) {
                        WarmupablePropertiesIterable(txn, entityTypeId, propId).warmUp()
                    }
                }
            }
        }
    }
}

private fun parseInt(s: String) = try { s.toInt() } catch (t: Throwable) { -1 }
