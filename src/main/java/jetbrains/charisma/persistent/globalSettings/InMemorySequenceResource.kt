/*
 * Base for JSON sequence resources in which every element resource handed out is the element
 * wrapped in ReadOnlyEntity.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.ReadOnlyEntity

@Produces(MediaType.APPLICATION_JSON)
abstract class InMemorySequenceResource : SequenceGetter<Entity> {
    override fun getElementResource(element: Entity): Any = ReadOnlyEntity(element)
}
