/*
 * Moves project references to a user group when that group is merged into another or deleted, and
 * reports whether any project still points at a group. Each method runs separate queries over all
 * projects and rewrites the matching team, default visibility and relevant visibility links one
 * project at a time.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import org.springframework.stereotype.Component

@Component
class ProjectUserGroupMergeHandler : UserGroupMergeHandler {
  override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
    XdProject.filter { it.team eq from }.asSequence().forEach { it.team = to }
    XdProject.filter { it.defaultVisibilityGroup eq from }.asSequence().forEach { it.defaultVisibilityGroup = to }
    // The source group is removed from the project's relevant visibility collection and the target
    // added in its place, so other groups in the collection are kept.
    XdProject.filter { it.relevantVisibilityGroups contains from }.asSequence().forEach {
      it.relevantVisibilityGroups.remove(from)
      it.relevantVisibilityGroups.add(to)
    }
  }

  override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
    XdProject.filter { it.team eq deleted }.asSequence().forEach { it.team = successor }
    // Unlike the team, a default visibility group equal to the deleted group is cleared to null
    // rather than handed to the successor.
    XdProject.filter { it.defaultVisibilityGroup eq deleted }.asSequence().forEach { it.defaultVisibilityGroup = null }
    XdProject.filter { it.relevantVisibilityGroups contains deleted }.asSequence().forEach {
      it.relevantVisibilityGroups.remove(deleted)
    }
  }

  /**
   * Only default and relevant visibility references count as usages, and team links are not
   * checked. The second query runs only when the first finds no project.
   */
  override fun hasUsages(group: XdUserGroup): Boolean {
    return XdProject.filter { it.defaultVisibilityGroup eq group }.isNotEmpty || XdProject.filter {
      it.relevantVisibilityGroups contains group }.isNotEmpty
  }
}
