/*
 * Spring component that supplies the thread pool named cleanup, sized by the configured cleanup
 * thread count.
 */
package jetbrains.youtrack.persistent.cleanup

import jetbrains.youtrack.core.job.AbstractJobThreadPool

import org.springframework.stereotype.Component

@Component
class CleanupJobThreadPool :
        AbstractJobThreadPool(
                poolName = "cleanup",
                maxPoolSize = getMaxPoolSize()
        )
