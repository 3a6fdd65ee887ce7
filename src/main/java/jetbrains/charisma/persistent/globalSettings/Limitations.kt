/*
 * Reports disk-space figures to administrators: usable space is read live from the entity store on
 * every access, while the time to exhaust the disk is a stored long field.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.long
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlinx.dnq.XdEntity

class Limitations : DatabaseEntity() {
    override val xdEntity: XdEntity by entityDelegate()

    val usableSpace: Long get() = persistentEntityStore.usableSpace
    val timeToExhaustDisk by long()

    override fun isAccessible() = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)

    /**
     * Deletion is refused for every user, including administrators.
     */
    override fun canDelete(): Boolean = false
}
