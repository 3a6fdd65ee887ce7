/*
 * Persistent-user-action thread pool, sized by persistentMaxPoolSize, backing
 * PersistentUserActionJobProcessor.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.core.job.AbstractJobThreadPool
import org.springframework.stereotype.Component

@Component
class PersistentUserJobThreadPool : AbstractJobThreadPool("persistent-user-action", persistentMaxPoolSize)
