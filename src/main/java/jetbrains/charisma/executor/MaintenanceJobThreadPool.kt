package jetbrains.charisma.executor

import jetbrains.youtrack.core.job.AbstractJobThreadPool
import jetbrains.youtrack.core.job.autoscale.Autoscalable
import org.springframework.stereotype.Component

/**
 * The starting size comes from maintenanceMaxPoolSize, which defaults to one thread.
 */
@Component
@Autoscalable
class MaintenanceJobThreadPool : AbstractJobThreadPool("user-action", maintenanceMaxPoolSize)
