/*
 * Looks up the "visibleFieldsProvider" bean again on every read of the property.
 */
package jetbrains.charisma.user

import jetbrains.youtrack.spring.runtime.ServiceLocator

val visibleFieldsProvider: VisibleFieldsProvider
    get() = ServiceLocator.getBean("visibleFieldsProvider") as VisibleFieldsProvider
