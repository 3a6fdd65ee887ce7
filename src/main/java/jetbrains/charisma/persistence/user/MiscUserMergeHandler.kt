/*
 * Moves project leadership, project authorship and project pins from one user to another when a
 * user is deleted or merged. Deletion only reassigns the leader and createdBy fields of projects.
 * A merge first moves pins, unless the target is a guest, and then does the same field
 * reassignment. Whenever the target is a guest, the fields go to the XdDeletedUser placeholder
 * instead.
 */
package jetbrains.charisma.persistence.user

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectPin
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdDeletedUser
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toSet
import org.springframework.stereotype.Component

@Component
class MiscUserMergeHandler : UserMergeHandler {
    override val priority: Int = 10000

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        reassignProjectFields(deleted, successor)
    }

    override fun userMerged(from: XdUser, into: XdUser) {
        // A guest target gets no pins, so the source user's pins stay where they are.
        if (!into.isGuest) {
            processProjectPinMerge(from, into)
        }
        reassignProjectFields(from, into)
    }

    private fun reassignProjectFields(from: XdUser, into: XdUser) {
        // The guest account never becomes a project leader or creator; the deleted-user
        // placeholder takes its place.
        val actualInto = if (into.isGuest) XdDeletedUser.get() else into
        for (project in XdProject.query(XdProject::leader eq from).asIterable()) {
            project.leader = actualInto
        }

        for (project in XdProject.query(XdProject::createdBy eq from).asIterable()) {
            project.createdBy = actualInto
        }
    }

    private fun processProjectPinMerge(from: XdUser, to: XdUser) {
        // The target's pinned projects are collected first so that a project pinned by both users
        // is not pinned twice for the target.
        val projectsPinnedByTargetUser = XdProjectPin.query(XdProjectPin::user eq to).mapDistinct(XdProjectPin::project).toSet()
        val pinsBySourceUser = XdProjectPin.query(XdProjectPin::user eq from)

        // Example: the source pins A and B and the target pins B; only the pin on A moves, and the
        // pin on B stays with the source user.
        pinsBySourceUser.asIterable().filter { !projectsPinnedByTargetUser.contains(it.project) }
                .forEach { it.user = to }
    }
}
