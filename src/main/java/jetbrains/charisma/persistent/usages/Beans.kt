/*
 * Getters that look up the two usage caches by bean name on every access, plus a shortcut to an
 * entity's local id.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity

val tagUsagesCache get() = ServiceLocator.getBean("tagUsagesCache") as TagUsagesCache

val userGroupUsagesCache get() = ServiceLocator.getBean("userGroupUsagesCache") as UserGroupUsagesCache

val XdEntity.localId
    get() = this.entityId.localId
