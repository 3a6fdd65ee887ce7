/*
 * Maintenance pool thread count from configuration, defaulting to one.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.core.configuration.IntParameter

internal val maintenanceMaxPoolSize: IntParameter
  get() = IntParameter.fromConfig("jetbrains.youtrack.userAction.threads", 1)
