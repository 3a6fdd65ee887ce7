/*
 * Local job processor for persistent user-action jobs, running them on PersistentUserJobThreadPool
 * under the bean name other classes look up.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.job.AbstractLocalJobProcessor
import org.springframework.stereotype.Component

@LocalScoped
@Component("persistentUserActionJobProcessor")
open class PersistentUserActionJobProcessor(threadPool: PersistentUserJobThreadPool) : AbstractLocalJobProcessor<PersistentUserActionJob<*>>(threadPool)
