/*
 * Persistent user-action pool thread count from configuration, defaulting to three.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.core.configuration.IntParameter

internal val persistentMaxPoolSize: IntParameter
  get() = IntParameter.fromConfig("jetbrains.youtrack.userAction.persistent.threads", 3)
