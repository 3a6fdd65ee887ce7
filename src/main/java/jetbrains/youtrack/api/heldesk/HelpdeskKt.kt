/*
 * Looks up the reporters provider bean by name on each call.
 */
package jetbrains.youtrack.api.heldesk

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getProjectReportersProvider() = ServiceLocator.getBean("projectReportersProvider") as ProjectReportersProvider
