/*
 * Delegates every KProperty1 member to Issue::wikifiedDescription, giving read-only access to the
 * nullable String.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KProperty1

internal object IssueWikifiedDescriptionRef : KProperty1<Issue, String?> by Issue::wikifiedDescription
