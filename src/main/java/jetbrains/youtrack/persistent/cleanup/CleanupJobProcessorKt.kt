/*
 * Reads the cleanup thread count from configuration, defaulting to one thread.
 */
@file:JvmName("CleanupJobProcessorKt")

package jetbrains.youtrack.persistent.cleanup

import jetbrains.youtrack.core.configuration.IntParameter

internal fun getMaxPoolSize(): IntParameter =
    IntParameter.fromConfig("jetbrains.youtrack.cleanup.threads", 1)
