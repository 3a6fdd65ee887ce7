/*
 * Reaction placed on an issue, mirroring the comment variant but linking back to the owning issue.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.helpers.parent_many_wrapper
import jetbrains.youtrack.persistent.XdIssueReaction

import kotlinx.dnq.toXd

open class IssueReaction : Reaction() {
    /**
     * Typed wrapper, converted from the generic entity on each access.
     */
    override val xdEntity: XdIssueReaction get() = entity.toXd()

    // Parent issue, resolved through the issue's reactions collection
    var issue: Issue? by nullableDelegate {
        parent_many_wrapper(Issue::class.java, Issue::reactions)
    }
}
