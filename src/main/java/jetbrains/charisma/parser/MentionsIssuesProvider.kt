package jetbrains.charisma.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlin.reflect.KProperty1

/**
 * Finds the issues whose items (the issue itself, or its comments) mention a user in [textProperty].
 */
abstract class MentionsIssuesProvider<T : XdEntity>(val textProperty: KProperty1<T, String?>) {
    abstract fun getAllItemsQuery(): XdQuery<T>

    abstract fun toIssuesQuery(query: XdQuery<*>): XdQuery<*>

    abstract fun isMentioned(issue: XdIssue, user: XdUser): Boolean
}
