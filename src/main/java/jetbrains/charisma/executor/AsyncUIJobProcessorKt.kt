/*
 * Supplies the async UI thread count, defaulting to two, and looks up the asyncUIJobProcessor bean
 * by name on each access.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.core.configuration.IntParameter
import jetbrains.youtrack.spring.runtime.ServiceLocator

internal val asyncUIMaxPoolSize: IntParameter
  get() = IntParameter.fromConfig("jetbrains.charisma.persistent.asyncUIThreadCount", 2)

val asyncUIJobProcessor: AsyncUIJobProcessor
  get() = ServiceLocator.getBean("asyncUIJobProcessor") as AsyncUIJobProcessor
