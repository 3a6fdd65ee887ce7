/*
 * Creates InaccessibleUserProfile entities with the base profile setup applied and with auto-watch
 * on comment, auto-watch on vote and email notifications turned off. The caller's init runs last,
 * so it can override these defaults.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdNaturalEntityType

class XdInaccessibleUserProfile(entity: Entity) : XdUserProfile(entity) {

    companion object : XdNaturalEntityType<XdInaccessibleUserProfile>("InaccessibleUserProfile", TransientStoreContainer) {
        override fun new(init: XdInaccessibleUserProfile.() -> Unit) = super.new {
            XdUserProfile.doInit(this)
            notAutoWatchOnComment = true
            notAutoWatchOnVote = true
            disableEmailNotifications = true
            init()
        }
    }
}
