/*
 * Spring component: job thread pool named local-scheduling, sized by maxPoolSize (default 4).
 */
package jetbrains.youtrack.scheduling

import jetbrains.youtrack.core.job.AbstractJobThreadPool
import org.springframework.stereotype.Component

@Component
class LocalSchedulingJobThreadPool : AbstractJobThreadPool("local-scheduling", maxPoolSize)
