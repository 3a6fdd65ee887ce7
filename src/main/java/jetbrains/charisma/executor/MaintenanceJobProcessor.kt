/*
 * Local job processor that MaintenanceJobContainerImpl submits to; its jobs run on
 * MaintenanceJobThreadPool, which holds them until the application is running.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.job.AbstractLocalJobProcessor
import jetbrains.youtrack.core.job.LocalJob
import org.springframework.stereotype.Component

@LocalScoped
@Component
open class MaintenanceJobProcessor(threadPool: MaintenanceJobThreadPool) : AbstractLocalJobProcessor<LocalJob>(threadPool)
