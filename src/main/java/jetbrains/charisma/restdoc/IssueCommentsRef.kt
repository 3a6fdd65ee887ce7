package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KMutableProperty1

// the element type of the collection is not needed here
internal object IssueCommentsRef : KMutableProperty1<Issue, Collection<*>> by (Issue::comments as KMutableProperty1<Issue, Collection<*>>)
