/*
 * Top-level accessors fetch Spring beans by name from ServiceLocator on each read and cast them; a
 * bean of another type fails with ClassCastException.
 */
@file:JvmName("BeansKt")

package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.persistent.UserActionJobProcessor
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Its type is inferred from the cast rather than declared.
 */
val templateTextFieldsProvider get() = ServiceLocator.getBean("templateTextFieldsProvider") as TemplateTextFieldsProvider
val issueFieldsPlugin : IssueFieldsPlugin
    get() = ServiceLocator.getBean("issueFieldsPlugin") as IssueFieldsPlugin

val projectFieldsPlugin: ProjectFieldsPlugin
    get() = ServiceLocator.getBean("projectFieldsPlugin") as ProjectFieldsPlugin

val userActionJobProcessor: UserActionJobProcessor
    get() = ServiceLocator.getBean("userActionJobProcessor") as UserActionJobProcessor
