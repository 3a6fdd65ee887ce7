/*
 * Declares the async-ui thread pool, sized from the asyncUIThreadCount setting with a default of
 * two, which runs AsyncUIJobProcessor's jobs.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.core.configuration.IntParameter
import jetbrains.youtrack.core.job.AbstractJobThreadPool
import org.springframework.stereotype.Component

@Component
class AsyncUIJobThreadPool : AbstractJobThreadPool("async-ui", asyncUIMaxPoolSize)

internal val asyncUIMaxPoolSize: IntParameter
  get() = IntParameter.fromConfig("jetbrains.charisma.persistent.asyncUIThreadCount", 2)
