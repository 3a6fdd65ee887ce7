/*
 * Exposes the hierarchyRootsOrderProvider bean as a top-level property, fetched from the
 * ServiceLocator on every access.
 */
@file:JvmName("HierarhyRootsOrderProviderImplKt")

package jetbrains.charisma.persistent.sortOrder

import jetbrains.youtrack.spring.runtime.ServiceLocator

val hierarchyRootsOrderProvider: jetbrains.charisma.persistent.sortOrder.HierarchyRootsOrderProvider
    get() = ServiceLocator.getBean("hierarchyRootsOrderProvider") as jetbrains.charisma.persistent.sortOrder.HierarchyRootsOrderProvider
