/*
 * Fetches the emailConfigurator bean on each access, failing if absent.
 */
package jetbrains.charisma.main.config

import jetbrains.youtrack.spring.runtime.ServiceLocator

val emailConfigurator: EmailConfigurator
  get() {
    return ServiceLocator.getBean("emailConfigurator")!! as EmailConfigurator
  }
