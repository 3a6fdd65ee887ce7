/*
 * Stores a user's reaction as a string tied to exactly one author user, under the "Reaction"
 * entity type in the legacy store. The author is set when the entity is created, and a composite
 * index ties each author to their reaction values.
 */
package jetbrains.youtrack.core.persistent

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

open class XdReaction(entity: Entity) : XdEntity(entity) {
  var author by xdLink1(XdUser)
  var reaction by xdStringProp()

  // New reactions belong to the user who is logged in
  override fun constructor() {
    author = loggedInUser.toXd()
  }

  companion object : XdNaturalEntityType<XdReaction>("Reaction", LegacyStoreContainer) {
    /**
     * In Xodus-DNQ, composite indices act as unique keys, so one author can hold a given reaction
     * string only once.
     */
    override val compositeIndices: List<List<KMutableProperty1<XdReaction, *>>> = listOf(
      listOf(XdReaction::author, XdReaction::reaction)
    )
  }
}
