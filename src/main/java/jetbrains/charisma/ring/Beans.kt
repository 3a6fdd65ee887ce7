/*
 * Looks up the "ringDataStore" bean from ServiceLocator on each read.
 */
package jetbrains.charisma.ring

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.ring.RingDataStore

val ringDataStore: RingDataStore
  get() = ServiceLocator.getBean("ringDataStore") as RingDataStore
