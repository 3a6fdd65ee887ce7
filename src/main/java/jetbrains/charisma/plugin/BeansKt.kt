/*
 * Module-level accessors that look up three services by bean name through ServiceLocator on every
 * read; a bean of another type makes the cast throw.
 */
@file:JvmName("BeansKt")

package jetbrains.charisma.plugin

import jetbrains.youtrack.spring.runtime.ServiceLocator

val userListPermissionFilter: UserListPermissionFilter get() { return ServiceLocator.getBean("userListPermissionFilter") as UserListPermissionFilter }

val issueResolvedStatusProvider: IssueResolvedStatusProvider get() { return ServiceLocator.getBean("issueResolvedStatusProvider") as IssueResolvedStatusProvider }

val pluggedDataMergeHandler: PluggedDataMergeHandler get() { return ServiceLocator.getBean("pluggedDataMergeHandler") as PluggedDataMergeHandler }
