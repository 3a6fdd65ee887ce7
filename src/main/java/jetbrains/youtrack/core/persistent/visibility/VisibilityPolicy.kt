package jetbrains.youtrack.core.persistent.visibility

import jetbrains.youtrack.core.persistent.XdVisibilityEntity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * The visibility rules of a project: who may change visibility, whether public comments are
 * allowed, and the visibility a new entity gets.
 */
interface VisibilityPolicy {
    fun canAddPublicComment(issue: XdIssue): Boolean

    fun hasUpdateAccessToVisibility(user: XdUser): Boolean

    fun applyVisibility(entity: XdVisibilityEntity)
}
