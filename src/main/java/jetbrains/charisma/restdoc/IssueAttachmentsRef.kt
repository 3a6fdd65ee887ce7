package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KMutableProperty1

// the element type of the collection is not needed here
internal object IssueAttachmentsRef : KMutableProperty1<Issue, Collection<*>> by (Issue::attachments as KMutableProperty1<Issue, Collection<*>>)
