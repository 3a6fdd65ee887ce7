package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectPin
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdPinBox
import jetbrains.youtrack.persistent.XdWatchFolder
import jetbrains.youtrack.persistent.setPinned
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd

/**
 * The legacy class of the "IssueFolder" entity type: projects, tags and saved searches.
 */
open class IssueFolderImpl {
    /**
     * A project holds its own issues only; other folders take issues of every project.
     */
    open fun queryProjects(folder: Entity): Iterable<Entity> = when (val xd = folder.toXd<XdIssueFolder>()) {
        is XdProject -> listOf(xd.entity)
        else -> XdProject.all().asIterable().map { it.entity }
    }

    /**
     * Whether the user sees the folder pinned: a project by the user's pin of it, another folder by
     * the user's pin box.
     */
    fun isNotUnpinned(user: Entity, folder: Entity): Boolean {
        val xdUser = user.toXd<XdUser>()
        return when (val xd = folder.toXd<XdIssueFolder>()) {
            is XdProject -> XdProjectPin.query((XdProjectPin::user eq xdUser) and (XdProjectPin::project eq xd)).firstOrNull()?.pinned == true
            is XdWatchFolder -> XdPinBox.findOrNew(xdUser).isPinned(xd)
            else -> false
        }
    }

    fun setPinned(user: Entity, value: Boolean, folder: Entity) {
        val xdUser = user.toXd<XdUser>()
        when (val xd = folder.toXd<XdIssueFolder>()) {
            is XdProject -> xd.setPinned(value, xdUser)
            is XdWatchFolder -> XdPinBox.findOrNew(xdUser).setPinned(xd, value)
        }
    }

    fun isAccessible(operation: Operation, user: Entity, folder: Entity): Boolean =
            security.isAccessible(folder.toXd<XdIssueFolder>(), operation, user.toXd<XdUser>())

    companion object {
        /**
         * The name read for a folder that has none.
         */
        fun getNullName(): String = ""
    }
}
