/*
 * Looks up the "updateChecker" bean through ServiceLocator on each access and casts it.
 */
package jetbrains.charisma.maintenance.checkUpdate

import jetbrains.youtrack.api.misc.UpdateChecker
import jetbrains.youtrack.spring.runtime.ServiceLocator

val updateChecker: UpdateChecker
    get() {
        return ServiceLocator.getBean("updateChecker") as UpdateChecker
    }
