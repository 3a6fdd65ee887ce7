package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdMutableQuery
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface XdMentionsProvider {

    /**
     * Mutable queries, so callers can add or remove mentioned issues and users.
     */
    val mentionedIssues: XdMutableQuery<XdIssue>

    val mentionedUsers: XdMutableQuery<XdUser>

    val usesMarkdown: Boolean

}
