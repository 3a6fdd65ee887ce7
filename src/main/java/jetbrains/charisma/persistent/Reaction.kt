/*
 * Maps a stored XdReaction to a REST entity that holds the reaction string and its author user.
 * Anyone can read it, but canUpdate is false.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed

open class Reaction : DatabaseEntity() {
    var reaction by string()
    var author by directed(User::class.java)

    override val xdEntity: XdReaction by entityDelegate()

    override fun isAccessible(): Boolean = true
    override fun canUpdate(): Boolean = false
    /**
     * Only the reaction string is copied from another Reaction; the author stays unchanged, and
     * input of any other type is ignored.
     */
    override fun updateFrom(that: Entity) {
        if (that is Reaction) {
            apply(this, that, Reaction::reaction)
        }
    }
}
