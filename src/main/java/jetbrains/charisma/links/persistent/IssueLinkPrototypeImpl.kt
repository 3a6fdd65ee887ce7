package jetbrains.charisma.links.persistent

import jetbrains.charisma.persistent.link.IssueLinkTypeAux
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

/**
 * Link prototypes as store entities.
 */
object IssueLinkPrototypeImpl {
    fun find(name: String): Entity? = XdIssueLinkPrototype.find(name)?.entity

    /**
     * The association that leads from a subtask to its parent; empty when there is no subtask link type.
     */
    fun getSubtaskAssociations(): Set<String> {
        val subtask = XdIssueLinkPrototype.find(IssueLinkTypeAux.SUBTASK) ?: return emptySet()
        return linkAssociationsCache.getAssociationsSet(LinkDirection.INWARD, subtask)
    }
}
