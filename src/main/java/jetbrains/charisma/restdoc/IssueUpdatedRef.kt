/*
 * Delegates every KMutableProperty1 member to Issue::updated, so it can read and set the nullable
 * Long.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KMutableProperty1

internal object IssueUpdatedRef : KMutableProperty1<Issue, Long?> by Issue::updated
