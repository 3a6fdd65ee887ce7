/*
 * Declares the read filters for issues and comments. The issue variants take and return an
 * XdQuery, so callers can keep composing the query.
 */
package jetbrains.youtrack.core.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

/**
 * Narrows issues and comments to those a user may read.
 */
interface Permissions {
    fun apply(user: XdUser, issues: XdQuery<XdIssue>): XdQuery<XdIssue>

    fun applyPreserveDraftsAndDeleted(user: XdUser, issues: XdQuery<XdIssue>): XdQuery<XdIssue>

    fun excludeDraftsAndDeleted(issues: XdQuery<XdIssue>): XdQuery<XdIssue>

    /**
     * The caller resolves both comment read rights before the call and passes them in as flags.
     */
    fun apply(user: XdUser, canReadComments: Boolean, canReadHiddenStuff: Boolean, comments: Iterable<Entity>): Iterable<Entity>
}
