/*
 * Local-scoped job processor running on the user-profile thread pool, whose size comes from config
 * parameter jetbrains.youtrack.userProfile.threads, defaulting to 1.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.configuration.IntParameter
import jetbrains.youtrack.core.job.AbstractLocalJobProcessor
import jetbrains.youtrack.core.job.LocalJob
import org.springframework.stereotype.Component

internal val maxPoolSize: IntParameter
  get() = IntParameter.fromConfig("jetbrains.youtrack.userProfile.threads", 1)

@Component
@LocalScoped
class UserProfileJobProcessor(threadPool: UserProfileJobThreadPool) : AbstractLocalJobProcessor<LocalJob>(threadPool)
