/*
 * Looks up the JabberConfigurator bean by its service name on every access.
 */
@file:JvmName("JabberConfiguratorKt")

package jetbrains.charisma.main.config

import jetbrains.youtrack.spring.runtime.ServiceLocator

val jabberConfigurator: JabberConfigurator
    get() = ServiceLocator.getBean("youtrackJabberConfigurator") as JabberConfigurator
