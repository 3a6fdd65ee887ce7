/*
 * Registers the asyncUIJobProcessor bean, a local job processor that runs LocalJob instances on
 * AsyncUIJobThreadPool.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.job.AbstractLocalJobProcessor
import jetbrains.youtrack.core.job.LocalJob
import org.springframework.stereotype.Service

@LocalScoped
@Service("asyncUIJobProcessor")
class AsyncUIJobProcessor(threadPool: AsyncUIJobThreadPool) : AbstractLocalJobProcessor<LocalJob>(threadPool)
