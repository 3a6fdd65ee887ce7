/*
 * Fetches the youtrackConfigurators bean by name on each access, failing if absent.
 */
package jetbrains.charisma.main.config

import jetbrains.youtrack.spring.runtime.ServiceLocator

val youtrackConfigurators: YoutrackConfigurators
  get() {
    return ServiceLocator.getBean("youtrackConfigurators")!! as YoutrackConfigurators
  }
