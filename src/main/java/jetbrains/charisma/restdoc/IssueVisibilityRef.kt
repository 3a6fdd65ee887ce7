package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.visibility.Visibility
import kotlin.reflect.KMutableProperty1

// the cast only fixes the declared value type of the reference
internal object IssueVisibilityRef : KMutableProperty1<Issue, Visibility?> by (Issue::visibility as KMutableProperty1<Issue, Visibility?>)
