package jetbrains.youtrack.markup

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Container for entities that are mentioned inside markdown
 */
data class MentionedEntities(val users: Iterable<XdUser>, val issues: Iterable<XdIssue>)
