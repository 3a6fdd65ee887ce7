/*
 * Wraps the issue's nullable resolved-time reference in a delegating singleton.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KMutableProperty1

object IssueResolvedProperty : KMutableProperty1<Issue, Long?> by Issue::resolved
