/*
 * Wraps the tags reference in a singleton and casts it so its value is typed as a collection of
 * any elements.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KMutableProperty1

object IssueTagsProperty : KMutableProperty1<Issue, Collection<*>> by (Issue::tags as KMutableProperty1<Issue, Collection<*>>)
