/*
 * Delegates every KProperty1 member to Issue::voters, giving read-only access to the nullable
 * IssueVoters value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.issue.IssueVoters
import kotlin.reflect.KProperty1

internal object IssueVotersRef : KProperty1<Issue, IssueVoters?> by Issue::voters
