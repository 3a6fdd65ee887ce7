/*
 * Exposes the cronValidator bean, looked up by name from ServiceLocator on every access.
 */
package jetbrains.charisma.maintenance

import jetbrains.youtrack.scheduling.CronValidator
import jetbrains.youtrack.spring.runtime.ServiceLocator

val cronValidator: CronValidator
    get() = ServiceLocator.getBean("cronValidator") as CronValidator
