package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KMutableProperty1

// the cast only fixes the declared value type of the reference
internal object IssueUpdaterRef : KMutableProperty1<Issue, User?> by (Issue::updater as KMutableProperty1<Issue, User?>)
