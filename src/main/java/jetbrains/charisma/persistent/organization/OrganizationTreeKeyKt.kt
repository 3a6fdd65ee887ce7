/*
 * Fetches the organizationTreeKey bean from the service locator on every access.
 */
@file:JvmName("OrganizationTreeKeyKt")

package jetbrains.charisma.persistent.organization

import jetbrains.youtrack.spring.runtime.ServiceLocator

val organizationTreeKey get() = ServiceLocator.getBean("organizationTreeKey") as OrganizationTreeKey
