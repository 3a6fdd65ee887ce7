/*
 * Looks up the project prefix-tree key beans by name from the service locator on every read.
 */
@file:JvmName("ProjectTreeKeyKt")

package jetbrains.charisma.persistent.project

import jetbrains.youtrack.spring.runtime.ServiceLocator

val projectTreeKey get() = ServiceLocator.getBean("projectTreeKey") as ProjectTreeKey

val projectShortNameTreeKey get() = ServiceLocator.getBean("projectShortNameTreeKey") as ProjectShortNameTreeKey
