/*
 * Job processor for LocalJob instances, built on the local scheduling thread pool; callers
 * elsewhere fetch it by its default bean name.
 */
package jetbrains.youtrack.scheduling

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.job.AbstractLocalJobProcessor
import jetbrains.youtrack.core.job.LocalJob
import org.springframework.stereotype.Component

@Component
@LocalScoped
class LocalSchedulingJobProcessor(threadPool: LocalSchedulingJobThreadPool) :
        AbstractLocalJobProcessor<LocalJob>(threadPool)
