/*
 * Wraps the issue's mutable, nullable reporter reference in a singleton that delegates every call
 * to it.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KMutableProperty1

object IssueReporterProperty : KMutableProperty1<Issue, User?> by Issue::reporter
