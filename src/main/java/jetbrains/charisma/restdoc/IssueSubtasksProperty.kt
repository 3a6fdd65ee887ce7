/*
 * Wraps the subtasks reference as a read-only property singleton, so it offers no setter.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.link.IssueLink
import kotlin.reflect.KProperty1

object IssueSubtasksProperty : KProperty1<Issue, IssueLink?> by Issue::subtasks
