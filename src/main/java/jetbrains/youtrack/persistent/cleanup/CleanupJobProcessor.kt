/*
 * Spring service that runs local jobs on the cleanup thread pool, leaving scheduling and dispatch
 * to the base processor.
 */
package jetbrains.youtrack.persistent.cleanup

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.job.AbstractLocalJobProcessor
import jetbrains.youtrack.core.job.LocalJob

import org.springframework.stereotype.Service

@Service("cleanupJobProcessor")
@LocalScoped
class CleanupJobProcessor(threadPool: CleanupJobThreadPool) :
        AbstractLocalJobProcessor<LocalJob>(threadPool)
