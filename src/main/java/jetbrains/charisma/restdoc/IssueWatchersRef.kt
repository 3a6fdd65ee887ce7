/*
 * Delegates every KProperty1 member to Issue::watchers, giving read-only access to the nullable
 * IssueWatchers value, with no setter exposed.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.issue.IssueWatchers
import kotlin.reflect.KProperty1

internal object IssueWatchersRef : KProperty1<Issue, IssueWatchers?> by Issue::watchers
