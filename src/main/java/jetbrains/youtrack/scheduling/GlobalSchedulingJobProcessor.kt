/*
 * Spring component that processes global jobs on the injected global-scheduling thread pool.
 */
package jetbrains.youtrack.scheduling

import jetbrains.youtrack.core.job.AbstractGlobalJobProcessor
import jetbrains.youtrack.core.job.GlobalJob
import org.springframework.stereotype.Component

@Component
class GlobalSchedulingJobProcessor(threadPool: GlobalSchedulingJobThreadPool) : AbstractGlobalJobProcessor<GlobalJob>(threadPool)
