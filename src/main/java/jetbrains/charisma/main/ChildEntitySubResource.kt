/*
 * A child-link REST resource whose nested paths are resolved by the delegate-based getter. doFind
 * returns the given entity unchanged, so each sub-path lookup works directly on that child entity.
 */
package jetbrains.charisma.main

import javax.ws.rs.Path
import javax.ws.rs.PathParam

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.metadata.MetaData

import kotlin.reflect.KMutableProperty1

class ChildEntitySubResource(parent: Entity, property: KMutableProperty1<*, *>, meta: MetaData<*, *>?) :
    ChildLink(parent, property, meta), DelegateBasedSubResourceGetter<Entity> {
    override fun doFind(value: Entity): Entity? = value

    /**
     * Explicitly picks DelegateBasedSubResourceGetter's implementation and binds the {path} URL
     * segment to its argument.
     */
    @Path("{path}")
    override fun getSubResource(@PathParam("path") path: String) =
        super<DelegateBasedSubResourceGetter>.getSubResource(path)
}
