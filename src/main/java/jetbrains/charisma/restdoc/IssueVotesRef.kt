/*
 * Delegates every KMutableProperty1 member to Issue::votes, so it can read and set the Int count.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KMutableProperty1

internal object IssueVotesRef : KMutableProperty1<Issue, Int> by Issue::votes
