/*
 * Spring component thread pool named global-scheduling, sized by the configured global thread
 * count.
 */
package jetbrains.youtrack.scheduling

import jetbrains.youtrack.core.job.AbstractJobThreadPool
import org.springframework.stereotype.Component

@Component
class GlobalSchedulingJobThreadPool : AbstractJobThreadPool("global-scheduling", globalMaxPoolSize)
