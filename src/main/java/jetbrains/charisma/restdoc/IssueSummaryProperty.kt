/*
 * Wraps the issue's nullable summary reference in a delegating mutable-property singleton.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KMutableProperty1

object IssueSummaryProperty : KMutableProperty1<Issue, String?> by Issue::summary
