/*
 * Exposes the defaultSuppliedShortcuts bean, looked up from the service locator on every access.
 */
@file:JvmName("SuppliedShortcutWrapperKt")

package jetbrains.charisma.shortcuts

import jetbrains.youtrack.spring.runtime.ServiceLocator

val defaultSuppliedShortcuts: SuppliedShortcutWrapper
    get() = ServiceLocator.getBean("defaultSuppliedShortcuts") as SuppliedShortcutWrapper
