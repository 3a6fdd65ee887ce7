/*
 * Each call looks up the "visibilityOptionsProviderFactory" bean by name through ServiceLocator.
 */
package jetbrains.charisma.persistent.security

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getVisibilityOptionsProviderFactory(): VisibilityOptionsProviderFactory =
        ServiceLocator.getBean("visibilityOptionsProviderFactory") as VisibilityOptionsProviderFactory
