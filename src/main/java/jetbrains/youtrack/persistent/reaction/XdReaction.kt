/*
 * Persistent reaction entity that links one author user to a reaction string. A new reaction takes
 * the logged-in user as its author.
 */
package jetbrains.youtrack.persistent.reaction

import jetbrains.charisma.persistent.loggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.toXd
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp
import kotlin.reflect.KMutableProperty1

class XdReaction(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdReaction>("Reaction", LegacyStoreContainer) {
        /**
         * Declares the author and reaction pair as one composite index, so that combination is
         * indexed together rather than each property alone.
         */
        override val compositeIndices: List<List<KMutableProperty1<XdReaction, out Any?>>> = listOf(listOf(XdReaction::author, XdReaction::reaction))
    }

    /**
     * xdLink1 makes the author mandatory. Filling it when the entity is created keeps a new
     * reaction valid even if the caller never sets an author.
     */
    override fun constructor() {
        author = loggedInUser.toXd()
    }

    var author by xdLink1(XdUser)
    var reaction by xdStringProp()
}
