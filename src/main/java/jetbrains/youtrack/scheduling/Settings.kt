/*
 * Lazily reads the scheduler's thread count (defaulting to the processor count, at least 2) and
 * job timeout (defaulting to 0) from system properties.
 */
package jetbrains.youtrack.scheduling

import kotlin.math.max

val threadCount by lazy {
    val availableProcessors = Runtime.getRuntime().availableProcessors()
    Integer.getInteger("jetbrains.youtrack.quartz.threadsCount", max(availableProcessors, 2))
}

val jobTimeout by lazy {
    java.lang.Long.getLong("jetbrains.youtrack.quartz.jobTimeout", 0L)
}
