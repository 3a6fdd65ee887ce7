/*
 * Exposes the EntitySigningService bean from ServiceLocator as a top-level property, with a getter
 * callable from Java.
 */
package jetbrains.youtrack.security

import jetbrains.youtrack.spring.runtime.ServiceLocator

val entitySigningService get() = ServiceLocator.getBean("entitySigningService") as EntitySigningService

@JvmName("entitySigningService")
fun getEntitySigningService() = entitySigningService
