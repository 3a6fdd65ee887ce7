/*
 * Quartz thread pool that initializes itself when constructed; its size comes from the system
 * property jetbrains.youtrack.quartz.threadCount, default 2.
 */
package jetbrains.youtrack.scheduling

import org.quartz.core.SimpleThreadPool

class QuartzThreadPool : SimpleThreadPool() {
    init {
        val threadCount = Integer.getInteger("jetbrains.youtrack.quartz.threadCount", 2)
        setThreadCount(threadCount)
        setThreadNamePrefix("quartz")
        initialize()
    }
}
